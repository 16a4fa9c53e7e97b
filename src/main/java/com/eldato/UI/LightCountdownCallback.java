/*
 * Runs when the light countdown ends: it resets stake info, marks function 22 as new, cancels and
 * nulls GameContext.lightCountdown, re-requests the countdown race info and logs.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

// 结果回调
class LightCountdownCallback implements ResultCallback
{
    @Override
    public void onResult(int code, String message)
    {
    	GameContext.resetStakeInfo();
        FunctionMenu.getInstance().setFunctionNew(22, true);
        TimerManager.getInstance().cancelTimer(GameContext.lightCountdown);
        // The shared field is nulled after cancelling so it no longer refers to the finished
        // timer.
        GameContext.lightCountdown = null;
        GameContext.sendCountdownRaceInfoRequest();
        DebugLog.print(GameContext.TAG + "=============" + "myTime_temp" + "的倒计时间到了" + "============");
        ActLogger.logToFile("ractiplog", 0, 0, "光圈变亮了=============" + "myTime_temp" + "的倒计时间到了" + "============", false);
    }
}
