/*
 * Confirm callback for the copper-cost inheritance dialog from InheritClickHandler; it reaches
 * HeroMenu through owner.owner.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

// Copper coin inheritance requires confirmation callback
class CopperConfirmCallback implements ResultCallback {
    final InheritClickHandler owner;

    CopperConfirmCallback(InheritClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int i, String s) {
        // This is the only copper check on this path, since InheritClickHandler shows the dialog
        // without checking money; i and s are unused.
        if (GameData.getInstance().getMoney() < owner.owner.inheritCost) {
            DialogUtil.showMessage("\u63d0\u793a", "\u94dc\u94b1\u4e0d\u8db3\uff01", null);
        } else {
            owner.owner.sendInherit(owner.owner.currentRole.getRoleId(), owner.owner.inheritCandidate.getRoleId(), owner.owner.inheritType);
        }
    }
}
