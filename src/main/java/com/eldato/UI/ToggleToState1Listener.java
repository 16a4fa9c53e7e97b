/*
 * Switches the static panel mode from 2 to 1 and gives slotButtonB the pressed tab background. A
 * click in any other mode changes nothing.
 */
package com.eldato.UI;

// Toggle to mode 1
class ToggleToState1Listener implements ClickListener {
    final EquipSoulPanel panel;

    ToggleToState1Listener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        if (EquipSoulPanel.mode == 2) {
            EquipSoulPanel.mode = 1;
            // State 1: swap button labels
            panel.slotButtonB.setNormalBackground(panel.tabPressBg);
            panel.slotButtonA.setNormalBackground(panel.tabNormalBg);
        }
        return true;
    }
}
