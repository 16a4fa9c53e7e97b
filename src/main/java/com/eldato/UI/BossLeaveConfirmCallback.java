/*
 * Result callback for the leave-boss confirmation that ignores code and message and asks the
 * BossBattlePage to send a leave request for the current battle's id, so currentBattle must be
 * non-null when it runs.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class BossLeaveConfirmCallback implements ResultCallback {
	final BossLeaveTouchListener owner;

	BossLeaveConfirmCallback(BossLeaveTouchListener owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int code, String message) {
		this.owner.owner.sendLeaveBoss(BossBattlePage.currentBattle.id);
	}
}
