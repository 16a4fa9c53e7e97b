/*
 * Click handler that sets the login screen's isContactShown flag and reports the click handled.
 */
package com.eldato.UI;

class FlagEnableListener implements ClickListener {
    final LoginScreen screen;

    FlagEnableListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        this.screen.isContactShown = true;
        return true;
    }
}
