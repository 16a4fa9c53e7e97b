package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

/**
 * Dialog callback that asks the guard view to start the escort, whatever result code the dialog
 * passes.
 */
class StartEscortConfirmCallback implements ResultCallback {

	final StartEscortTouchListener owner;
	
	StartEscortConfirmCallback(StartEscortTouchListener o) {
		owner = o;
	}
	
	@Override
	public void onResult(int result, String text) {
		owner.owner.requestStartEscort();
	}

}
