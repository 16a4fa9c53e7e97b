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
        // The selector advances before it is read, so the request carries the newly shown choice.
        panel.slotThreeRight.next();
        int slot3 = panel.toSlotIndex(panel.slotThreeRight.getValue());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 3; 1 marks the right selector, and the left listener sends 0.
            panel.sendExchangeEquipSoulAttr2(item, 3, 1, slot3);
        }
        return true;
    }
}
