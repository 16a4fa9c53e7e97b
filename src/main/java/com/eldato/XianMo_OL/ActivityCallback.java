package com.eldato.XianMo_OL;

import com.eldato.UI.LoginScreen;

class ActivityCallback
        implements ResultCallback {
    ActivityCallback(MainActivity paramMainActivity) {
    }

    @Override
    public void onResult(int paramInt, String paramString) {
        LoginScreen.getInstance().installApk(LoginScreen.getInstance().newVersionNames[1]);
    }
}
