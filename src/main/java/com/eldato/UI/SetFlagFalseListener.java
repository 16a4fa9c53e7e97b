/*
 * On click, sets the panel's showingCollect flag to false and reports the click handled.
 */
package com.eldato.UI;

// Clears the overlay flag
class SetFlagFalseListener implements ClickListener {
    final EquipSoulPanel panel;

    SetFlagFalseListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        panel.showingCollect = false;
        return true;
    }
}
