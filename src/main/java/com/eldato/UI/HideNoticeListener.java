/*
 * Click handler that hides the notice panel by clearing the login screen's isNoticeShown flag.
 */
package com.eldato.UI;

class HideNoticeListener implements ClickListener {
    final LoginScreen screen;

    HideNoticeListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        this.screen.isNoticeShown = false;
        return true;
    }
}
