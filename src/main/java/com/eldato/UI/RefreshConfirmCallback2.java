/*
 * Asks the guard view to refresh with its current stepValue, ignoring the dialog's result code.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RefreshConfirmCallback2 implements ResultCallback {

	final RefreshTouchListener2 owner;
	
	RefreshConfirmCallback2(RefreshTouchListener2 o) {
		owner = o;
	}
	
	@Override
	public void onResult(int result, String text) {
		owner.owner.requestRefresh(
				owner.owner.stepValue);
	}

}
