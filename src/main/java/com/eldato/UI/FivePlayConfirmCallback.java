/*
 * Records the dialog answer in a static flag: result 1 clears confirmFivePlay, and any other value
 * sets it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class FivePlayConfirmCallback implements ResultCallback {
	final TreasureHuntScreen owner;

	FivePlayConfirmCallback(TreasureHuntScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int flag, String msg) {
		if(flag == 1) {
			TreasureHuntScreen.confirmFivePlay = false;
		} else {
			TreasureHuntScreen.confirmFivePlay = true;
		}
	}
}
