/*
 * Callback passed to the reviveSelfTimer that CountdownCallback creates: it calls onBattleWin on
 * the page, then cancels that timer and clears the field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class TimerStopCallback implements ResultCallback {
	final CountdownCallback owner;

	TimerStopCallback(CountdownCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int code, String message) {
		this.owner.owner.onBattleWin();
		TimerManager.getInstance().cancelTimer(this.owner.owner.reviveSelfTimer);
		this.owner.owner.reviveSelfTimer = null;
	}
}
