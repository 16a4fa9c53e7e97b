/*
 * On click, sends a wear request for the equip that findMatchingEquip returns. The target cell is
 * 0 when the selected role is GameData's first role, otherwise that role's roleId.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;

// Puts the matching bag equip on the selected role
class ToggleSelectListener implements ClickListener {
    final EquipSoulPanel panel;

    ToggleSelectListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        int cellIndex = panel.selectedSoulItem.role.roleId;
        if (GameData.getInstance().roles != null &&
            GameData.getInstance().roles[0].roleId == cellIndex) {
            cellIndex = 0;
        }
        Equip item = panel.findMatchingEquip();
        panel.sendWearEquip(item, cellIndex);
        return true;
    }
}
