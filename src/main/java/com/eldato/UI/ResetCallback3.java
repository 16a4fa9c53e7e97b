/*
 * Timer callback that cancels GameData2.pendingTimer, marks function 67 as new in the menu, and
 * clears pendingTimer under the GameData2.instance lock.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ResetCallback3 implements ResultCallback {

    @Override
    public void onResult(int result, String resultString) {
        TimerManager.getInstance().cancelTimer(GameData2.pendingTimer);
        FunctionMenu.getInstance().setFunctionNew(67, true);
        synchronized (GameData2.instance) {
            GameData2.pendingTimer = null;
        }
    }
}
