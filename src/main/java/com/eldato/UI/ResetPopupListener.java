/*
 * Callback that acts only while the item still has a startTimer: it marks function 72 as new, sets
 * the item unavailable and not running, then cancels and clears that timer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ResetPopupListener implements ResultCallback {
	private final TreasureItem item;

	ResetPopupListener(TreasureItem treasureItem) {
		item = treasureItem;
	}

	@Override
	public void onResult(int resultCode, String message) {
		if (item.startTimer != null) {
			FunctionMenu.getInstance().setFunctionNew(72, true);
			item.available = false;
			item.timerRunning = false;
			TimerManager.getInstance().cancelTimer(item.startTimer);
			item.startTimer = null;
		}
	}
}
