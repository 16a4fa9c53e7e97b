/*
 * Callback that ignores the result and its message and restarts the login screen with a notice.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.LoginScreen;

class AppListener2 implements ResultCallback {
    final App app;

    AppListener2(App app_) {
        this.app = app_;
    }

    @Override
    public void onResult(int result, String desp) {
        LoginScreen.restartWithNotice(app.appContext);
    }
}
