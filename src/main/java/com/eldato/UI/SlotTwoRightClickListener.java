package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;

// Slot 2 right click
class SlotTwoRightClickListener implements ClickListener {
    final EquipSoulPanel panel;

    SlotTwoRightClickListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        // The click has checked this option; the request carries its attribute.
        int slot2 = panel.indexOfAttr(panel.slotTwoRight.getText());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 2; 1 marks the right selector, and the left listener sends 0.
            panel.sendExchangeEquipSoulAttr(item, 2, 1, slot2);
        }
        return true;
    }
}
