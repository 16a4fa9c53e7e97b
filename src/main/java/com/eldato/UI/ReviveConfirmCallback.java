/*
 * Confirm-dialog callback for a revive: when the player accepts, the page sends a new join request
 * for the current battle.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReviveConfirmCallback implements ResultCallback {
    final AutoFightBoxHandler owner;

    ReviveConfirmCallback(AutoFightBoxHandler reviveTouchListener) {
        owner = reviveTouchListener;
    }

    @Override
    public void onResult(int code, String data) {
        owner.owner.sendJoinBattle(BossBattlePage.currentBattle.id);
    }
}
