/*
 * Touch handler for the seal button. The button's pressed state follows ACTION_DOWN (0) and
 * ACTION_UP (1), and on release it checks the selected equip's first soul attribute and asks for
 * confirmation, showing the stone cost.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equip;

class SealTouchListener implements TouchListener {
    final EquipSoulPanel parent;

    SealTouchListener(EquipSoulPanel equipSoulPanel) {
        this.parent = equipSoulPanel;
    }

    public boolean onTouch(Widget view, MotionEvent event) {
        if (event.getAction() == 0) {
             parent.slotOneButton.setPressed(true);
        } else if (event.getAction() == 1) {
             parent.slotOneButton.setPressed(false);
            Equip selectedEquip =  parent.getSelectedEquip();
            if (selectedEquip != null && selectedEquip.getSoulAttrsList() != null
                    && selectedEquip.getSoulAttrsList().length > 0) {
                // Only the first soul attribute row is used. Its value at index 1 is compared with
                // Equip.getMaxQuality(), and equal or higher blocks sealing.
                int[] soulAttrs = selectedEquip.getSoulAttrsList()[0];
                if (soulAttrs != null) {
                    if (soulAttrs[1] >= Equip.getMaxQuality()) {
                    	DialogUtil.showMessage("\u63d0\u793a", "\u8be5\u5c5e\u6027\u5df2\u8fbe\u6700\u9ad8\u7ea7\uff0c\u65e0\u6cd5\u518d\u5370\u9b42", null);
                    } else {
                        // No dialog appears when getSoulStoneAttrs returns null; otherwise cost[1]
                        // is shown and the same array goes to the confirm callback.
                        int[] cost = selectedEquip.getSoulStoneAttrs(soulAttrs[1]);
                        if (cost != null) {
                            DialogUtil.showConfirm("\u5370\u9b42", "\u5370\u9b42\u9700\u8981" + cost[1] + "\u4e2a\u9b42\u77f3|\u662f\u5426\u786e\u5b9a\uff1f",
                                    new SealConfirmCallback(this, cost, selectedEquip), null);
                        }
                    }
                }
            }
        }
        // Every event is consumed, including moves, which leave the pressed state unchanged.
        return true;
    }
}
