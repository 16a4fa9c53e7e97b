/*
 * Runs when the player confirms the seal for soul attribute index 1. If the stock of soul stuff
 * type 1 covers the count in attrs[1], it asks the panel to send the seal request with index 2;
 * otherwise it shows a notice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

// Seal confirm callback for attr1
class SealAttr1ConfirmCallback implements ResultCallback {
    final SealAttr1TouchListener parent;
    private final int[] attrs;
    private final Equip item;

    SealAttr1ConfirmCallback(SealAttr1TouchListener parent, int[] attrs, Equip item) {
        this.parent = parent;
        this.attrs = attrs;
        this.item = item;
    }

    @Override
    public void onResult(int s, String p) {
        int stoneCount = GameData.getInstance().getEquipSoulStuffCount(1);
        if (stoneCount >= attrs[1]) {
            // The stock is read when the player confirms, not when the dialog opened.
            parent.panel.sendEquipSoul(item, 2);
        } else {
            // DIALOG A: soul stones insufficient, no callback
            DialogUtil.showMessage("\u63d0\u793a", "\u9b42\u77f3\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5370\u9b42！", null);
        }
    }
}
