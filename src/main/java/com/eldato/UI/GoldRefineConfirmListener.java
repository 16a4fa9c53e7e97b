/*
 * Runs when the player accepts the gold-refine prompt. It sets the dialog's refine mode to 3 and
 * sends the refine request for the current scroll.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

// ResultCallback：确认金锭炼丹
class GoldRefineConfirmListener implements ResultCallback {
    final GoldRefineListener owner;

    GoldRefineConfirmListener(GoldRefineListener goldRefineListener) {
        this.owner = goldRefineListener;
    }

    @Override
    public void onResult(int result, String msg) {
        owner.owner.refineMode = 3;
        owner.owner.sendRefineRequest(owner.owner.refineItem.getId(), owner.owner.refineMode);
    }
}
