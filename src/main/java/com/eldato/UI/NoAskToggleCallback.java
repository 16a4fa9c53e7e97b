/*
 * Callback for the refresh dialog's no-ask option: result 1 clears GuardFlowerView.firstOpen so
 * later paid refreshes skip the prompt; other results set it again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class NoAskToggleCallback implements ResultCallback {

	final RefreshTouchListener2 owner;
	
	NoAskToggleCallback(RefreshTouchListener2 o) {
		owner = o;
	}
	
	@Override
	public void onResult(int result, String text) {
		if (result == 1)
			GuardFlowerView.firstOpen = false;
		else
			GuardFlowerView.firstOpen = true;
	}

}
