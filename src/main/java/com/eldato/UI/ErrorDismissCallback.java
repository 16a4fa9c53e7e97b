/*
 * Dialog result handler for the login screen that shuts the app down, ignoring the result code and
 * message it receives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class ErrorDismissCallback implements ResultCallback {
    final LoginScreen screen;

    ErrorDismissCallback(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public void onResult(int res, String msg) {
        App.getInstance().shutdown();
    }
}
