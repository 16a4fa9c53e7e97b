/*
 * Callback that ends a loading wait: it hides the app's loading view, then cancels and clears the
 * page's battle record timer so that timer stops.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ResultClosedCallback implements ResultCallback {
    final BossBattlePage owner;

    ResultClosedCallback(BossBattlePage bossBattlePage) {
        owner = bossBattlePage;
    }

    @Override
    public void onResult(int code, String data) {
        App.getInstance().getLoadView().hide();
        TimerManager.getInstance().cancelTimer(owner.battleRecord);
        owner.battleRecord = null;
    }
}
