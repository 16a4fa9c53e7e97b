package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class FlagSetCallback implements ResultCallback {
    final LoginHttpListener host;

    FlagSetCallback(LoginHttpListener loginHttpListener) {
        this.host = loginHttpListener;
    }

    @Override
    public void onResult(int res, String msg) {
        // Sets isContactShown to true whatever the dialog result.
        this.host.loginPage.isContactShown = true;
    }
}
