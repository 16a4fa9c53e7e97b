/*
 * On its result, hides the app's loading view and cancels the panel's battleTimer, then nulls the
 * field so later code sees no timer running.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class BossExitCallback implements ResultCallback
{
	final WorldBossUI settings;
	
	@Override
	public void onResult(int statusCode, String responseData)
	{
		App.getInstance().getLoadView().hide();
		TimerManager.getInstance().cancelTimer(this.settings.battleTimer);
		this.settings.battleTimer = null;
	}

	BossExitCallback(WorldBossUI ui)
	{
		settings = ui;
	}
}
