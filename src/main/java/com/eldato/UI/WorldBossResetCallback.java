/*
 * When endTimerB fires, sets bossAllowed again unless scene 47 is current, clears function 47's
 * new flag, then cancels and clears endTimerB.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class WorldBossResetCallback implements ResultCallback
{
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		if (FunctionMenu.sceneId != 47)
		{
			WorldBossUI.bossAllowed = true;
		}
		FunctionMenu.getInstance().setFunctionNew(47, false);
		TimerManager.getInstance().cancelTimer(WorldBossUI.endTimerB);
		WorldBossUI.endTimerB = null;
	}
}
