/*
 * On click, sets the panel's showingCollect flag to true and reports the click handled.
 */
package com.eldato.UI;

// Sets the overlay flag
class SetFlagTrueListener implements ClickListener {
    final EquipSoulPanel panel;

    SetFlagTrueListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        panel.showingCollect = true;
        return true;
    }
}
