/*
 * Confirm callback of the leave-team dialog: it resets costType to 0, then sends the leave request
 * for the current role with byte 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class LeaveTeamConfirm implements ResultCallback {
	final LeaveTeamHandler owner;

	LeaveTeamConfirm(LeaveTeamHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int i, String s) {
		this.owner.owner.costType = 0;
		this.owner.owner.sendLeaveTeam(
				this.owner.owner.currentRole.getRoleId(), (byte) 0);
	}
}
