package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class FlagSetCallback implements ResultCallback {
    final LoginHttpListener host;

    FlagSetCallback(LoginHttpListener loginHttpListener) {
        this.host = loginHttpListener;
    }

    @Override
    public void onResult(int res, String msg) {
        // The account is now activated: go on to the server list as after a login, with the
        // contact panel (forum, website) shown over it as the message suggests.
        this.host.loginPage.isContactShown = true;
        this.host.loginPage.isReady = true;
        this.host.loginPage.sendGetServerList();
    }
}
