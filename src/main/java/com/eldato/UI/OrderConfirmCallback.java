/*
 * Called when the bet confirmation dialog returns; it sets betPlaced on the screen reached through
 * the confirming listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class OrderConfirmCallback implements ResultCallback {
	OrderConfirmCallback(ConfirmOrderListener listener) {
		this.owner = listener;
	}

	final ConfirmOrderListener owner;

	@Override
	public void onResult(int result, String result_msg) {
		owner.owner.betPlaced = true;
	}
}
