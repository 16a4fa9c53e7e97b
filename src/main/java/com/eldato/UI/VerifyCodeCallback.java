package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class VerifyCodeCallback implements ResultCallback {
	final AccountBindForm owner;

	VerifyCodeCallback(AccountBindForm owner) {
		this.owner = owner;
	}

	// the countdown has ended: allow submitting again and drop the timer
	@Override
	public void onResult(int status, String data) {
		owner.sendStatus = owner.statusIdle;

		TimerManager.getInstance().cancelTimer(owner.countdownTimer);
		// Clearing the field lets startCountdown create a new timer, since a set timer blocks it.
		owner.countdownTimer = null;
	}
}
