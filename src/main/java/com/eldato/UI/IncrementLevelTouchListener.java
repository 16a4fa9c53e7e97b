/*
 * On finger lift from the next button, raises the extra level by one when the selected equip
 * accepts the higher count, then refreshes the panel. Otherwise it shows Equip.message with an
 * exclamation mark added.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equip;

// Increment upgrade level
class IncrementLevelTouchListener implements TouchListener {
    final EquipSoulPanel panel;

    IncrementLevelTouchListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget tv, MotionEvent me) {
        if (me.getAction() == 0) {
            panel.nextButton.setHighlighted(true);
        } else if (me.getAction() == 1) {
            panel.nextButton.setHighlighted(false);
            Equip item = panel.getSelectedEquip();
            // The check uses the would-be value, so the field changes only after the check passes.
            if (item.canStrengthen(panel.extraLevel + 1)) {
                panel.extraLevel++;
                panel.refreshEquipData(item);
            } else {
                DialogUtil.showMessage("提示", new StringBuilder(String.valueOf(Equip.message)).append("!").toString(), null);
            }
        }
        return true;
    }
}
