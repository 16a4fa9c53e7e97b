/*
 * Click handler that sends the login screen to its register page via goToRegister.
 */
package com.eldato.UI;

class RegisterListener implements ClickListener {
    final LoginScreen screen;

    RegisterListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        this.screen.goToRegister();
        return true;
    }
}
