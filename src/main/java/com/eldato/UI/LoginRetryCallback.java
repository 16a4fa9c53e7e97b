package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

/**
 * Dialog result handler that sends the login request again from the login page, with the app's
 * current extra info.
 */
class LoginRetryCallback implements ResultCallback {
    final LoginHttpListener host;

    LoginRetryCallback(LoginHttpListener loginHttpListener) {
        this.host = loginHttpListener;
    }

    @Override
    public void onResult(int res, String msg) {
        this.host.loginPage.sendLogin(App.getExtraInfo());
    }
}
