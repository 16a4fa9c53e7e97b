package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ShowMessageCallback implements ResultCallback {
    final LoginScreen screen;
    private final String message;

    ShowMessageCallback(LoginScreen loginScreen, String str) {
        this.screen = loginScreen;
        this.message = str;
    }

    @Override
    public void onResult(int res, String msg) {
        // isAgreed is set first, so it is already true when installApk runs with the stored
        // message.
        this.screen.isAgreed = true;
        this.screen.installApk(this.message);
    }
}
