/*
 * Dismiss handler for the connect-failure dialog: whatever result the dialog reports, it shuts the
 * app down.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class ConnectErrorDismissCallback implements ResultCallback {
    final ConnectCallback callback;

    ConnectErrorDismissCallback(ConnectCallback connectCallback) {
        this.callback = connectCallback;
    }

    @Override
    public void onResult(int res, String msg) {
        App.getInstance().shutdown();
    }
}
