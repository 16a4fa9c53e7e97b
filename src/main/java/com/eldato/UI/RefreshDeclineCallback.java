/*
 * Runs the same refresh request as RefreshConfirmCallback2, passing stepValue whatever the dialog
 * result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RefreshDeclineCallback implements ResultCallback {

	final RefreshTouchListener2 owner;
	
	RefreshDeclineCallback(RefreshTouchListener2 o) {
		owner = o;
	}
	
	@Override
	public void onResult(int result, String text) {
		owner.owner.requestRefresh(
				owner.owner.stepValue);
	}

}
