/*
 * Stores the dialog answer statically: flag 1 turns confirmSinglePlay off, and any other flag
 * turns it on for every screen.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class SinglePlayConfirmCallback implements ResultCallback {
	final TreasureHuntScreen owner;

	SinglePlayConfirmCallback(TreasureHuntScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int flag, String msg) {
		if(flag == 1) {
			TreasureHuntScreen.confirmSinglePlay = false;
		} else {
			TreasureHuntScreen.confirmSinglePlay = true;
		}
	}
}
