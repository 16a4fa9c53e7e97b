/*
 * On finger lift from the previous button, lowers the panel's extra level by one and refreshes the
 * selected equip's data. Finger down only highlights the button.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equip;

// Decrement upgrade level
class DecrementLevelTouchListener implements TouchListener {
    final EquipSoulPanel panel;

    DecrementLevelTouchListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget tv, MotionEvent me) {
        if (me.getAction() == 0) {
            panel.prevButton.setHighlighted(true);
        } else if (me.getAction() == 1) {
            panel.prevButton.setHighlighted(false);
            Equip item = panel.getSelectedEquip();
            // The floor is 1, so a level of 2 drops to 1, but a level of 1 stays and shows a
            // notice.
            if (panel.extraLevel > 1) {
                panel.extraLevel--;
                panel.refreshEquipData(item);
            } else {
                DialogUtil.showMessage("提示", "强化次数不能低于一级", null);
            }
        }
        return true;
    }
}
