/*
 * Confirm callback of the advanced refine dialog: whatever button or text it gets, it asks the
 * screen to send refine mode 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class AdvancedRefineConfirm implements ResultCallback {
	final AdvancedRefineOnClick owner;

	AdvancedRefineConfirm(AdvancedRefineOnClick owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int which, String data) {
		owner.owner.sendRefine(1);
	}
}
