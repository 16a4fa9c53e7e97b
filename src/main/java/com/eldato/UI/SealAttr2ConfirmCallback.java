/*
 * Runs when the player confirms the seal for soul attribute index 2. If the count of soul stuff
 * type 1 is at least attrs[1], it sends the seal request through the panel with index 3; otherwise
 * it shows a notice.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

// Seal confirm callback for attr2
class SealAttr2ConfirmCallback implements ResultCallback {
    final SealAttr2TouchListener parent;

    private final int[] attrs;

    private final Equip item;

    SealAttr2ConfirmCallback(SealAttr2TouchListener parent, int[] attrs, Equip item) {
        this.parent = parent;
        this.attrs = attrs;
        this.item = item;
    }

    @Override
    public void onResult(int s, String p) {
        int stoneCount = GameData.getInstance().getEquipSoulStuffCount(1);
        if (stoneCount >= attrs[1]) {
            // The stock is read at confirm time, so it reflects any change made while the dialog
            // was open.
            parent.panel.sendEquipSoul(item, 3);
        } else {
            // DIALOG A: soul stones insufficient, no callback
            DialogUtil.showMessage("\u63d0\u793a", "\u9b42\u77f3\u4e0d\u8db3\uff0c\u65e0\u6cd5\u5370\u9b42！", null);
        }
    }
}
