/*
 * Dialog result handler that asks the login page to fetch the server list again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReloginCallback implements ResultCallback {
    final LoginHttpListener host;

    ReloginCallback(LoginHttpListener loginHttpListener) {
        this.host = loginHttpListener;
    }

    @Override
    public void onResult(int res, String msg) {
        this.host.loginPage.sendGetServerList();
    }
}
