/*
 * Accepts every combo-box selection as handled without acting on it.
 */
package com.eldato.UI;

class NoOpChoiceListener implements ComboSelectListener {
    final LoginScreen screen;

    NoOpChoiceListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ComboSelectListener
    public boolean onItemSelected(ComboBox comboBox, int i2) {
        return true;
    }
}
