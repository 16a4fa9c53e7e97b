/*
 * Takes the same steps as WorldBossResetCallback on endTimerB: bossAllowed is set outside scene
 * 47, function 47's new flag is cleared, and the timer is cancelled and nulled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class WorldBossResetCallbackAlt implements ResultCallback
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
