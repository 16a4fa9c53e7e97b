/*
 * Click handler that calls exitGame on the login screen and reports the click handled.
 */
package com.eldato.UI;

class ResetPanelListener implements ClickListener {
    final LoginScreen screen;

    ResetPanelListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        this.screen.exitGame();
        return true;
    }
}
