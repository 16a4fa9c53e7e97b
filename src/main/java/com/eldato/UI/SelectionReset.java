/*
 * Dialog callback that, whatever the choice, has the panel's owner send a take-pill request for
 * the selected item, aimed at the current role.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class SelectionReset implements ResultCallback {
    final DanyaoPanel outer;

    SelectionReset(DanyaoPanel outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(int i, String text) {
        int targetId = outer.owner.currentRole.getId();
        // the player's own role is addressed as target 0
        if (targetId == outer.owner.mainRole.getId()) {
            targetId = 0;
        }
        outer.owner.sendTakePill(targetId, outer.owner.selectedItem.getId());
    }
}
