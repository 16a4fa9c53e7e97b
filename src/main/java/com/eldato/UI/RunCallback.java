/*
 * Dialog result handler that moves the login page into its resource-check phase through
 * setCheckResPhase.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RunCallback implements ResultCallback {
    final LoginHttpListener host;

    RunCallback(LoginHttpListener loginHttpListener) {
        this.host = loginHttpListener;
    }

    @Override
    public void onResult(int res, String msg) {
        this.host.loginPage.setCheckResPhase();
    }
}
