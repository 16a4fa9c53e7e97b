package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;

// Slot 1 right click
class SlotOneRightClickListener implements ClickListener {
    final EquipSoulPanel panel;

    SlotOneRightClickListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        // The click has checked this option; the request carries its attribute.
        int slot1 = panel.indexOfAttr(panel.slotOneRight.getText());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 1; 1 marks the right selector, and the left listener sends 0.
            panel.sendExchangeEquipSoulAttr(item, 1, 1, slot1);
        }
        return true;
    }
}
