/*
 * When guildEndTimer fires, sets bossAllowed again unless scene 47 is current, then cancels and
 * clears the static guildEndTimer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class WorldBossPresenceCallback implements ResultCallback
{
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		if (FunctionMenu.sceneId != 47)
		{
			WorldBossUI.bossAllowed = true;
		}
		TimerManager.getInstance().cancelTimer(WorldBossUI.guildEndTimer);
		WorldBossUI.guildEndTimer = null;
	}
}
