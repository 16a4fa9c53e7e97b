package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ForceEnhanceConfirm implements ResultCallback {
	private final int roleId;

	final ForceEnhanceHandler this$0;

	ForceEnhanceConfirm(ForceEnhanceHandler forceenhancehandler, int i) {
		this.this$0 = forceenhancehandler;
		this.roleId = i;
	}

	@Override
	public void onResult(int i, String s) {
		// roleId was captured when the dialog opened, so the request uses that id even if
		// currentRole changes afterwards.
		this.this$0.this$0.sendTrain(this.roleId, 1);
	}
}
