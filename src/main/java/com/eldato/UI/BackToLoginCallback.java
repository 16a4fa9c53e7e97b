package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

/**
 * The server no longer knows the account (尚未登录帐号): closing the prompt returns to the
 * account/password panel.
 */
class BackToLoginCallback implements ResultCallback {
    final LoginHttpListener host;

    BackToLoginCallback(LoginHttpListener loginHttpListener) {
        this.host = loginHttpListener;
    }

    @Override
    public void onResult(int res, String msg) {
        LoginScreen.isLoggedIn = false;
        this.host.loginPage.exitGame();
    }
}
