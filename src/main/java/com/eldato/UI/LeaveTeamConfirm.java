package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class LeaveTeamConfirm implements ResultCallback {
	final LeaveTeamHandler this$1;

	LeaveTeamConfirm(LeaveTeamHandler leaveteamhandler) {
		this.this$1 = leaveteamhandler;
	}

	@Override
	public void onResult(int i, String s) {
		// This runs for every result code. pendingAction is cleared before the request goes out
		// with action byte 0.
		this.this$1.this$0.costType = 0;
		this.this$1.this$0.sendLeaveTeam(
				this.this$1.this$0.currentRole.getRoleId(), (byte) 0);
	}
}
