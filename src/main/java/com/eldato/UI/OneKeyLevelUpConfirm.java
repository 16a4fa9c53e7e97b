package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class OneKeyLevelUpConfirm implements ResultCallback {
	private final int roleId;

	final OneKeyLevelUpHandler this$0;

	OneKeyLevelUpConfirm(OneKeyLevelUpHandler onekeylevelup, int i) {
		this.this$0 = onekeylevelup;
		this.roleId = i;
	}

	@Override
	public void onResult(int i, String s) {
		// expAmount is read from the menu at confirm time, while roleId was captured when the
		// dialog opened.
		this.this$0.this$0.sendAssignExp(this.roleId, this.this$0.this$0.expAmount);
	}
}
