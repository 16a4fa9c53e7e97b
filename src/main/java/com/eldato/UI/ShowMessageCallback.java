package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ShowMessageCallback implements ResultCallback {
    final LoginScreen screen;
    private final String apkPath;

    ShowMessageCallback(LoginScreen loginScreen, String apkPath) {
        this.screen = loginScreen;
        this.apkPath = apkPath;
    }

    @Override
    public void onResult(int res, String msg) {
        // isAgreed is set first, so it is already true when installApk runs with the stored
        // apkPath.
        this.screen.isAgreed = true;
        this.screen.installApk(this.apkPath);
    }
}
