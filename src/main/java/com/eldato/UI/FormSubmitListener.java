/*
 * Click handler that calls openLogo on the login screen and reports the click handled.
 */
package com.eldato.UI;

class FormSubmitListener implements ClickListener {
    final LoginScreen screen;

    FormSubmitListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        this.screen.openLogo();
        return true;
    }
}
