/*
 * Runs when a countdown ends: it logs to a file and to debug output and re-requests the countdown
 * race info. Unlike the reward callback, it holds no index and clears no slot.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

// 结果回调
class CountdownTCallback implements ResultCallback
{
    @Override
    public void onResult(int code, String message)
    {
    	ActLogger.logToFile("ractiplog", 0, 0, "=============" + "myTime_tempT" + "的倒计时间到了" + "============", false);
    	GameContext.sendCountdownRaceInfoRequest();
    	DebugLog.print(GameContext.TAG + "=============" + "myTime_tempT" + "的倒计时间到了" + "============");
    }
}
