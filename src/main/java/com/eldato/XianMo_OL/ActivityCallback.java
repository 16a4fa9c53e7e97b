/*
 * Ignores the result values and has the login screen install the file named by its second
 * new-version entry.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.LoginScreen;

class ActivityCallback
        implements ResultCallback {
    ActivityCallback(MainActivity activity) {
    }

    @Override
    public void onResult(int code, String message) {
        LoginScreen.getInstance().installApk(LoginScreen.getInstance().newVersionNames[1]);
    }
}
