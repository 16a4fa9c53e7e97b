/*
 * Confirmation callback that, whatever the result, asks the game to send a harvest-all request for
 * owner.self.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class CollectConfirm implements ResultCallback {

    final ExplorePanel owner;

    CollectConfirm(ExplorePanel ep) {
        owner = ep;
    }

    @Override
    public void onResult(int result, String resultString) {
        owner.game.sendHarvestAll(owner.self);
    }
}
