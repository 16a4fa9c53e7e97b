/*
 * On click, asks the panel to strengthen the selected equip by its extra level when the equip
 * allows that level, otherwise shows the notice text held in Equip.message; with no selected equip
 * nothing happens.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;

// Apply the chosen strengthen level
class ApplyLevelListener implements ClickListener {
    final EquipSoulPanel panel;

    ApplyLevelListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        Equip item = panel.getSelectedEquip();
        if (item != null) {
            if (item.canStrengthen(panel.extraLevel)) {
                // Determine target equip cell index; the current role uses 0
                int targetCell = panel.selectedSoulItem.role.roleId;
                if (GameData.getInstance().roles[GameData.roleIndex].roleId == targetCell) {
                    targetCell = 0;
                }
                panel.sendOpenEquipSoul(item, panel.extraLevel, targetCell);
            } else {
                DialogUtil.showMessage("提示", Equip.message, null);
            }
        }
        // Always reports the click as handled, whether or not a request went out.
        return true;
    }
}
