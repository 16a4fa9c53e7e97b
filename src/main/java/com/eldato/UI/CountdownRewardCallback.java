/*
 * Runs when one reward countdown fires: it re-requests the countdown race info, nulls the
 * GameContext.countdowns slot given at construction, and logs to debug output and a file.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;

// 结果回调
class CountdownRewardCallback implements ResultCallback
{
	private final int index;

    CountdownRewardCallback(int index)
    {
        this.index = index;
    }

    @Override
    public void onResult(int code, String message)
    {
    	GameContext.sendCountdownRaceInfoRequest();
        // The code and message arguments are ignored; only the stored index decides which slot is
        // cleared.
        GameContext.countdowns[index] = null;
        DebugLog.print(GameContext.TAG + "=============" + "myTime_tempG" + "的倒计时的" + " 领奖时间到了:============");
        ActLogger.logToFile("ractiplog", 0, 0, "=============" + "myTime_tempG" + "的倒计时的" + " 领奖时间到了:============", false);
    }
}
