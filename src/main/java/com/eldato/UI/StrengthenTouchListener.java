/*
 * On finger lift from the last button, it checks in order that money covers the next level cost,
 * that the equip is below Equip.maxLevel, and that equip level plus extra level stays below the
 * current role's level. The first failing check shows a notice. If all pass, the extra level
 * becomes the count from Equip.countAffordableLevels and the panel refreshes.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;

// Strengthen/upgrade touch
class StrengthenTouchListener implements TouchListener {
    final EquipSoulPanel panel;

    StrengthenTouchListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget tv, MotionEvent me) {
        if (me.getAction() == 0) {
            panel.lastButton.setHighlighted(true);
        } else if (me.getAction() == 1) {
            panel.lastButton.setHighlighted(false);
            Equip item = panel.getSelectedEquip();
            int nextLevelCost = item.getNextLevelCost();
            if (GameData.getInstance().getMoney() < nextLevelCost) {
                DialogUtil.showMessage("提示", "铜钱不足，无法强化！", null);
            } else if (item.getLevel2() == Equip.maxLevel) {
                DialogUtil.showMessage("提示", "已升至最高级！", null);
            } else if (item.getLevel2() + panel.extraLevel >= GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
                DialogUtil.showMessage("提示", "主角等级有待提升！", null);
            } else {
                panel.extraLevel = Equip.countAffordableLevels(panel.getSelectedEquip());
                panel.refreshEquipData(item);
            }
        }
        return true;
    }
}
