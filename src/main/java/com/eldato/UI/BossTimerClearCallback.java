package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class BossTimerClearCallback implements ResultCallback
{
	final WorldBossUI settings;


	@Override
	public void onResult(int statusCode, String messageBody)
	{
		// When the exit delay ends, resets the battle, flags needsReturn, and clears
		// exitDelayTimer to unblock the exit button.
		this.settings.resetAfterBattle();
		this.settings.needsReturn = true;
		TimerManager.getInstance().cancelTimer(this.settings.exitDelayTimer);
		this.settings.exitDelayTimer = null;
	}

	BossTimerClearCallback(WorldBossUI panel)
	{
		this.settings = panel;
	}
}
