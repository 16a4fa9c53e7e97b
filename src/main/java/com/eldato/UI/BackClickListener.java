/*
 * On click, switches the login screen to its registration view and consumes the click.
 */
package com.eldato.UI;

class BackClickListener implements ClickListener {
    final LoginScreen screen;

    BackClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        this.screen.goToRegister();
        return true;
    }
}
