/*
 * Fires when the auto-fight delay ends: resets the panel reached through the owning
 * BossStateCallback, then cancels and clears bossTimer so it runs once.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class BossTimerCancelCallback implements ResultCallback
{
	final BossStateCallback settings;
	
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		settings.settings.resetAfterBattle();
		TimerManager.getInstance().cancelTimer(settings.settings.bossTimer);
		settings.settings.bossTimer = null;
	}

	BossTimerCancelCallback(BossStateCallback par)
	{
		settings = par;
	}
}
