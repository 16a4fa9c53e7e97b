package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

// Buys the matching equip for the selected role
class ToggleSelectListener implements ClickListener {
    final EquipSoulPanel panel;

    ToggleSelectListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        // Same cell mapping as the craft button, compared against role 0 rather than the current
        // role.
        int cellIndex = panel.selectedSoulItem.item.qualityAttrs;
        // When roles is null, the cell value is sent unchanged.
        if (GameData.getInstance().roles != null &&
            GameData.getInstance().roles[0].qualityAttrs == cellIndex) {
            cellIndex = 0;
        }
        int itemIdx = panel.findMatchingEquip();
        panel.sendBuyEquip(itemIdx, cellIndex);
        return true;
    }
}
