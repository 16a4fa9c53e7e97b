/*
 * Handles the seal button for soul attribute index 2, highlighting slotThreeButton while it is
 * pressed. On lift, a selected equip with that attribute below Equip.getMaxQuality() and with a
 * stone cost entry opens a confirm dialog, and its callback sends the request. At maximum quality
 * a notice appears. A null equip, attribute or cost row means nothing happens.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equip;

// Seal attr2 button touch
class SealAttr2TouchListener implements TouchListener {
    final EquipSoulPanel panel;

    SealAttr2TouchListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget tv, MotionEvent me) {
        if (me.getAction() == 0) {
            panel.slotThreeButton.setHighlighted(true);
        } else if (me.getAction() == 1) {
            panel.slotThreeButton.setHighlighted(false);
            Equip item = panel.getSelectedEquip();
            if (item != null) {
                int[][] attrs = item.getSoulAttrsList();
                // Index 2 needs at least three entries, so shorter lists skip the seal entirely.
                if (attrs != null && attrs.length >= 3) {
                    int[] soulAttr = attrs[2];
                    if (soulAttr != null) {
                        int maxQuality = Equip.getMaxQuality();
                        if (soulAttr[1] >= maxQuality) {
                            // DIALOG A: max quality notification, no callback
                            DialogUtil.showMessage("\u63d0\u793a", "\u8be5\u5c5e\u6027\u5df2\u8fbe\u6700\u9ad8\u7ea7\uff0c\u65e0\u6cd5\u518d\u5370\u9b42", null);
                        } else {
                            // The cost row is picked by the attribute's current quality. Its
                            // element 1 is the stone count that the dialog shows and that the
                            // callback checks.
                            int[] stoneAttr = item.getSoulStoneAttrs(soulAttr[1]);
                            if (stoneAttr != null) {
                                // DIALOG B: confirm seal with cost, with callback
                                DialogUtil.showConfirm("\u5370\u9b42", "\u5370\u9b42\u9700\u8981" + stoneAttr[1] + "\u4e2a\u9b42\u77f3|\u662f\u5426\u786e\u5b9a\uff1f", new SealAttr2ConfirmCallback(this, stoneAttr, item), null);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
