package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;

// Slot 1 left click
class SlotOneLeftClickListener implements ClickListener {
    final EquipSoulPanel panel;

    SlotOneLeftClickListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        // The selector advances before it is read, so the request carries the newly shown choice.
        panel.slotOneLeft.next();
        int slot1 = panel.toSlotIndex(panel.slotOneLeft.getValue());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 1; 0 marks the left selector, and the right listener sends 1.
            panel.sendExchangeEquipSoulAttr2(item, 1, 0, slot1);
        }
        return true;
    }
}
