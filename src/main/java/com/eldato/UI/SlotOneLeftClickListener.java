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
        // The click has checked this option; the request carries its attribute.
        int slot1 = panel.indexOfAttr(panel.slotOneLeft.getText());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 1; 0 marks the left selector, and the right listener sends 1.
            panel.sendExchangeEquipSoulAttr(item, 1, 0, slot1);
        }
        return true;
    }
}
