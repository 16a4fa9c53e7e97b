/*
 * Dismiss handler for the low-storage dialog that shuts the app down, whatever result code and
 * message the dialog reports.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class StorageDismissCallback implements ResultCallback {
    final StorageCheckCallback check;

    StorageDismissCallback(StorageCheckCallback storageCheckCallback) {
        this.check = storageCheckCallback;
    }

    @Override
    public void onResult(int res, String msg) {
        App.getInstance().shutdown();
    }
}
