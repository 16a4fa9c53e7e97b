/*
 * Click handler that starts the app singleton's SDK setup and then reports the click as handled by
 * returning true.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class AppUpdateListener implements ClickListener {
    final LoginScreen screen;

    AppUpdateListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        App.getInstance().initSdk();
        return true;
    }
}
