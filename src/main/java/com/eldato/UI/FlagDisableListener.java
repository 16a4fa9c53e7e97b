/*
 * Click handler that clears the login screen's isContactShown flag and reports the click handled.
 */
package com.eldato.UI;

class FlagDisableListener implements ClickListener {
    final LoginScreen screen;

    FlagDisableListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        this.screen.isContactShown = false;
        return true;
    }
}
