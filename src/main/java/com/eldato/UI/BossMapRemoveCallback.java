package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class BossMapRemoveCallback implements ResultCallback
{
	final WorldBossUI settings;


	@Override
	public void onResult(int statusCode, String messageBody)
	{
		// When the window closes on the map, a loaded boss counts as over, so the result panel shows;
		// startTimer is cancelled and cleared either way.
		if (GameData.getInstance().enemyBox != null)
		{
			WorldBossUI.bossAllowed = true;
		}
		TimerManager.getInstance().cancelTimer(WorldBossUI.startTimer);
		WorldBossUI.startTimer = null;
	}

	BossMapRemoveCallback(WorldBossUI panel)
	{
		this.settings = panel;
	}
}
