/*
 * Callback run when the 5000 countdown created by TimerStartListener ends: it asks CityScene for
 * field boss star data, then cancels and clears the shared static countdownTimer if one is still
 * set.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class TimerExpiredListener implements ResultCallback {
	final TimerStartListener parent;

	TimerExpiredListener(TimerStartListener parent2) {
		parent = parent2;
	}

	@Override
	public void onResult(int resultCode, String message) {
		CityScene.getInstance().sendFieldBossStarQuery();
		if (FieldBossPanel.countdownTimer != null) {
			TimerManager.getInstance().cancelTimer(FieldBossPanel.countdownTimer);
			FieldBossPanel.countdownTimer = null;
		}
	}
}
