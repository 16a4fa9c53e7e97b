/*
 * Dialog result handler for the login screen that shuts the app down, ignoring the result code and
 * message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class DismissCallback implements ResultCallback {
    final LoginScreen screen;

    DismissCallback(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public void onResult(int res, String msg) {
        App.getInstance().shutdown();
    }
}
