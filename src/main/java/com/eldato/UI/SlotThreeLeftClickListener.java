package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;

// Slot 3 left click
class SlotThreeLeftClickListener implements ClickListener {
    final EquipSoulPanel panel;

    SlotThreeLeftClickListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        // The click has checked this option; the request carries its attribute.
        int slot3 = panel.indexOfAttr(panel.slotThreeLeft.getText());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 3; 0 marks the left selector, and the right listener sends 1.
            panel.sendExchangeEquipSoulAttr(item, 3, 0, slot3);
        }
        return true;
    }
}
