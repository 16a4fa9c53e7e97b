/*
 * Dismiss handler for the storage-space dialog that shuts the app down, whatever result code and
 * message the dialog reports.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class StorageSpaceDismissCallback implements ResultCallback {
    final StorageSpaceCallback check;

    StorageSpaceDismissCallback(StorageSpaceCallback storageSpaceCallback) {
        this.check = storageSpaceCallback;
    }

    @Override
    public void onResult(int res, String msg) {
        App.getInstance().shutdown();
    }
}
