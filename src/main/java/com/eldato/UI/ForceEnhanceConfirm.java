/*
 * Confirm callback of the strong-training dialog: it ignores its arguments and sends type 1
 * training for the role id captured when the dialog opened.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ForceEnhanceConfirm implements ResultCallback {
	private final int roleId;

	final ForceEnhanceHandler owner;

	ForceEnhanceConfirm(ForceEnhanceHandler owner, int roleId) {
		this.owner = owner;
		this.roleId = roleId;
	}

	@Override
	public void onResult(int i, String s) {
		this.owner.owner.sendTrain(this.roleId, 1);
	}
}
