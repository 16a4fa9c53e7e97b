package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;

// Slot 2 left click
class SlotTwoLeftClickListener implements ClickListener {
    final EquipSoulPanel panel;

    SlotTwoLeftClickListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        // The selector advances before it is read, so the request carries the newly shown choice.
        panel.slotTwoLeft.next();
        int slot2 = panel.toSlotIndex(panel.slotTwoLeft.getValue());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 2; 0 marks the left selector, and the right listener sends 1.
            panel.sendExchangeEquipSoulAttr2(item, 2, 0, slot2);
        }
        return true;
    }
}
