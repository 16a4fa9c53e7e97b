/*
 * Confirm callback of the one-key level-up dialog: it sends the captured role id with the
 * expAmount that HeroMenu holds at the moment of confirming.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class OneKeyLevelUpConfirm implements ResultCallback {
	private final int roleId;

	final OneKeyLevelUpHandler owner;

	OneKeyLevelUpConfirm(OneKeyLevelUpHandler owner, int roleId) {
		this.owner = owner;
		this.roleId = roleId;
	}

	@Override
	public void onResult(int i, String s) {
		this.owner.owner.sendAssignExp(this.roleId, this.owner.owner.expAmount);
	}
}
