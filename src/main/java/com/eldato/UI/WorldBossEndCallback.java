/*
 * When endTimerA fires, sets bossAllowed again outside scene 47, clears function 47's new flag,
 * and cancels and nulls the timer. It then logs a message under logTag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class WorldBossEndCallback implements ResultCallback
{
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		if (FunctionMenu.sceneId != 47)
		{
			WorldBossUI.bossAllowed = true;
		}
		FunctionMenu.getInstance().setFunctionNew(47, false);
		TimerManager.getInstance().cancelTimer(WorldBossUI.endTimerA);
		WorldBossUI.endTimerA = null;
		DebugLog.print(WorldBossUI.logTag + "\u4e16\u754cBOSS\u4e00\u7ed3\u675f");
	}
}
