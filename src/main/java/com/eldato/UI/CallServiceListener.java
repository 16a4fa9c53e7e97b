/*
 * Click handler that passes the click to the app singleton's call-service prompt and always
 * reports it as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class CallServiceListener implements ClickListener {
    final LoginScreen screen;

    CallServiceListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        App.getInstance().askCallService();
        return true;
    }
}
