/*
 * Receives the replay confirmation dialog's result and keeps the listener that opened the dialog
 * as its owner.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReplayConfirmCallback implements ResultCallback {
	ReplayConfirmCallback(ReplayButtonListener listener) {
		this.owner = listener;
	}

	final ReplayButtonListener owner;

	@Override
	public void onResult(int result, String result_msg) {
	}
}
