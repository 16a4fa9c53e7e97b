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
		// Leaving is blocked only when no boss info is loaded; startTimer is cancelled and cleared
		// either way.
		if (GameData.getInstance().bossInfo == null)
		{
			WorldBossUI.canLeave = false;
		}
		TimerManager.getInstance().cancelTimer(WorldBossUI.startTimer);
		WorldBossUI.startTimer = null;
	}

	BossMapRemoveCallback(WorldBossUI panel)
	{
		this.settings = panel;
	}
}
