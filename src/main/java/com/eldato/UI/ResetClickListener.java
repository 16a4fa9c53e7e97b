/*
 * On click, moves the login screen to its agreement view and consumes the click.
 */
package com.eldato.UI;

class ResetClickListener implements ClickListener {
    final LoginScreen screen;

    ResetClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        this.screen.goToAgreement();
        return true;
    }
}
