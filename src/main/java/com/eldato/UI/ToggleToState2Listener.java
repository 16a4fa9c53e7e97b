/*
 * Switches the static mode from 1 to 2, hides the soul slots, refreshes the panel with the
 * selected slot's equip and marks slotButtonA as the pressed tab. Other modes are left unchanged.
 */
package com.eldato.UI;

// Toggle to state 2
class ToggleToState2Listener implements ClickListener {
    final EquipSoulPanel panel;

    ToggleToState2Listener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        if (EquipSoulPanel.mode == 1) {
            EquipSoulPanel.mode = 2;
            panel.hideSoulSlots();
            panel.refreshEquipData(panel.selectedEquipItem.item);
            // State 2: swap button labels
            panel.slotButtonA.setNormalBackground(panel.tabPressBg);
            panel.slotButtonB.setNormalBackground(panel.tabNormalBg);
        }
        return true;
    }
}
