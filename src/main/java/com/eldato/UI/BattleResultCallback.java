/*
 * Result callback run when a boss battle is won: it reports the win to the page, then marks
 * auto-revive done and cancels and drops the auto-revive timer so it cannot fire later.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class BattleResultCallback implements ResultCallback {
    final BossBattlePage owner;

    BattleResultCallback(BossBattlePage bossBattlePage) {
        owner = bossBattlePage;
    }

    @Override
    public void onResult(int code, String data) {
        owner.onBattleWin();
        owner.autoReviveDone = true;
        TimerManager.getInstance().cancelTimer(owner.autoReviveTimer);
        owner.autoReviveTimer = null;
    }
}
