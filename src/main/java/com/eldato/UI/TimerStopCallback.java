package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class TimerStopCallback implements ResultCallback {
	final CountdownCallback owner;

	TimerStopCallback(CountdownCallback paramCountdownCallback) {
		this.owner = paramCountdownCallback;
	}

	@Override
	public void onResult(int paramInt, String paramString) {
		// onBattleWin runs first, so reviveSelfTimer is still set while it runs.
		this.owner.owner.onBattleWin();
		TimerManager.getInstance().cancelTimer(this.owner.owner.reviveSelfTimer);
		this.owner.owner.reviveSelfTimer = null;
	}
}
