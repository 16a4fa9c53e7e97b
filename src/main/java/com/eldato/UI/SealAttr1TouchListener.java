/*
 * Handles the seal button for soul attribute index 1. On finger lift it requires a selected equip
 * that has that attribute, a quality in soulAttr[1] below Equip.getMaxQuality(), and a stone cost
 * entry for that quality. It then opens a confirm dialog whose callback sends the request. At
 * maximum quality a notice is shown instead; any other missing piece leaves the touch without
 * effect.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equip;

// 印魂属性1按钮触摸
class SealAttr1TouchListener implements TouchListener {
    final EquipSoulPanel panel;
    SealAttr1TouchListener(EquipSoulPanel panel) {
        this.panel = panel;
    }
    @Override
    public boolean onTouch(Widget tv, MotionEvent me) {
        // 手指按下时显示按下状态，抬起时处理印魂
        if (me.getAction() == 0) {
            panel.slotTwoButton.setHighlighted(true);
        } else if (me.getAction() == 1) {
            panel.slotTwoButton.setHighlighted(false);
            Equip item = panel.getSelectedEquip();
            if (item != null) {
                int[][] attrs = item.getSoulAttrsList();
                // The length check guards the attrs[1] read, since index 1 needs at least two
                // entries.
                if (attrs != null && attrs.length >= 2) {
                    int[] soulAttr = attrs[1];
                    if (soulAttr != null) {
                        int maxQuality = Equip.getMaxQuality();
                        if (soulAttr[1] >= maxQuality) {
                            // DIALOG A: max quality notification, no callback
                            DialogUtil.showMessage("\u63d0\u793a", "\u8be5\u5c5e\u6027\u5df2\u8fbe\u6700\u9ad8\u7ea7\uff0c\u65e0\u6cd5\u518d\u5370\u9b42", null);
                        } else {
                            // The cost row is chosen by the attribute's current quality. Its
                            // element 1 is the stone count that the dialog shows and that the
                            // callback checks again.
                            int[] stoneAttr = item.getSoulStoneAttrs(soulAttr[1]);
                            if (stoneAttr != null) {
                                // DIALOG B: confirm seal with cost, with callback
                                DialogUtil.showConfirm("\u5370\u9b42", "\u5370\u9b42\u9700\u8981" + stoneAttr[1] + "\u4e2a\u9b42\u77f3|\u662f\u5426\u786e\u5b9a\uff1f", new SealAttr1ConfirmCallback(this, stoneAttr, item), null);
                            }
                        }
                    }
                }
            }
        }
        return true;
    }
}
