/*
 * Consumes every click without acting on it.
 */
package com.eldato.UI;

class NoOpClickListener implements ClickListener {
    final LoginScreen screen;

    NoOpClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        return true;
    }
}
