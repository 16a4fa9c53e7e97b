/*
 * Timer callback that clears the new mark on function 74, cancels and nulls
 * GameContext2.towerTimer, and logs that the tower has ended.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class TowerEndCallback implements ResultCallback {

    @Override
    public void onResult(int result, String data) {
        FunctionMenu.getInstance().setFunctionNew(74, false);

        TimerManager.getInstance().cancelTimer(GameContext2.towerTimer);
        GameContext2.towerTimer = null;

        DebugLog.print(GameContext2.logTag + "众生塔一结束");
    }
}
