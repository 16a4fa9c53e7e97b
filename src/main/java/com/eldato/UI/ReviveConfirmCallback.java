package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReviveConfirmCallback implements ResultCallback {
    final ReviveTouchListener owner;

    ReviveConfirmCallback(ReviveTouchListener reviveTouchListener) {
        owner = reviveTouchListener;
    }

    @Override
    public void onResult(int code, String data) {
        // Runs for any result code and sends a new join request for the current boss.
        owner.owner.sendJoinBattle(BossBattlePage.currentBattle.bossId);
    }
}
