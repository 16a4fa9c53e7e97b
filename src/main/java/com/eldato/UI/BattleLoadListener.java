/*
 * Makes the battle view's skip button visible once its load countdown reports back, whatever code
 * or message arrives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class BattleLoadListener implements ResultCallback {
	final FactionBattleView owner;

	BattleLoadListener(FactionBattleView owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int code, String message) {
		if (this.owner.skipButton != null)
			this.owner.skipButton.setVisible(true);
	}
}
