package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;

// Slot 3 right click
class SlotThreeRightClickListener implements ClickListener {
    final EquipSoulPanel panel;

    SlotThreeRightClickListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        // The click has checked this option; the request carries its attribute.
        int slot3 = panel.indexOfAttr(panel.slotThreeRight.getText());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 3; 1 marks the right selector, and the left listener sends 0.
            panel.sendExchangeEquipSoulAttr(item, 3, 1, slot3);
        }
        return true;
    }
}
