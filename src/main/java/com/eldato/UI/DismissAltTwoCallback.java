/*
 * Dialog result handler built by the login HTTP listener that shuts the app down, whatever result
 * code and message it receives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class DismissAltTwoCallback implements ResultCallback {
    final LoginHttpListener host;

    DismissAltTwoCallback(LoginHttpListener loginHttpListener) {
        this.host = loginHttpListener;
    }

    @Override
    public void onResult(int res, String msg) {
        App.getInstance().shutdown();
    }
}
