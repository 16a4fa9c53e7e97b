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
        // The click has checked this option; the request carries its attribute.
        int slot2 = panel.indexOfAttr(panel.slotTwoLeft.getText());
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            // Slot 2; 0 marks the left selector, and the right listener sends 1.
            panel.sendExchangeEquipSoulAttr(item, 2, 0, slot2);
        }
        return true;
    }
}
