/*
 * Dialog result handler that sets the login page's isAgreed flag before calling installApk with
 * the string given at construction.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class MessageRetryCallback implements ResultCallback {
    final LoginHttpListener host;
    private final String message;

    MessageRetryCallback(LoginHttpListener loginHttpListener, String str) {
        this.host = loginHttpListener;
        this.message = str;
    }

    @Override
    public void onResult(int res, String msg) {
        this.host.loginPage.isAgreed = true;
        this.host.loginPage.installApk(this.message);
    }
}
