/*
 * Takes the same steps as WorldBossPresenceCallback: outside scene 47 bossAllowed becomes true,
 * and guildEndTimer is cancelled and cleared in every case.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class WorldBossPresenceCallbackAlt implements ResultCallback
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
