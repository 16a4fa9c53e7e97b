/*
 * When its result arrives, cancels the static worldBossStartTimer shared through WorldBossUI and
 * clears the field; the held panel reference is never read.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class BossHandleRemoveCallback implements ResultCallback
{
	final WorldBossUI settings;


	@Override
	public void onResult(int statusCode, String messageBody)
	{
		TimerManager.getInstance().cancelTimer(WorldBossUI.worldBossStartTimer);
		WorldBossUI.worldBossStartTimer = null;
	}

	BossHandleRemoveCallback(WorldBossUI panel)
	{
		this.settings = panel;
	}
}
