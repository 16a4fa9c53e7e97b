/*
 * Dialog result handler that calls exitGame on the login page, ignoring the result code and
 * message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ResetCallback implements ResultCallback {
    final LoginHttpListener host;

    ResetCallback(LoginHttpListener loginHttpListener) {
        this.host = loginHttpListener;
    }

    @Override
    public void onResult(int res, String msg) {
        this.host.loginPage.exitGame();
    }
}
