/*
 * Starts a replay for a record row: the panel goes to state 2 and asks for that battle's log by
 * its id, whatever code the callback receives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReplayConfirmListener2 implements ResultCallback {
	final ReplayClickListener parent;

	ReplayConfirmListener2(ReplayClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(int code, String message) {
		this.parent.view.owner.state = 2;
		this.parent.view.owner.requestBattleLog(
				this.parent.view.battleId);
	}
}
