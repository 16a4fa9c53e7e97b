/*
 * When confirmCountdown ends, resets the panel after battle, sets confirmLocked, and cancels and
 * nulls the countdown, so the exit button stops refusing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class BossTimerClearCallback implements ResultCallback
{
	final WorldBossUI settings;


	@Override
	public void onResult(int statusCode, String messageBody)
	{
		this.settings.resetAfterBattle();
		this.settings.confirmLocked = true;
		TimerManager.getInstance().cancelTimer(this.settings.confirmCountdown);
		this.settings.confirmCountdown = null;
	}

	BossTimerClearCallback(WorldBossUI panel)
	{
		this.settings = panel;
	}
}
