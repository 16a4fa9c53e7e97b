/*
 * Callback that marks a TreasureItem's timer as running and clears its pending flag. For the item
 * whose id equals minRewardLevel it also replaces the shared static countdownTimer with a new 5000
 * countdown that ends in TimerExpiredListener. It then cancels the item's endTimer and sets the
 * new-mark of function 72 from getAvailableType.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

import java.util.Objects;

class TimerStartListener implements ResultCallback {
	private final TreasureItem item;

	TimerStartListener(TreasureItem treasureItem) {
		item = treasureItem;
	}

	@Override
	public void onResult(int resultCode, String message) {
		item.timerRunning = true;
		// The boss page is told to leave when the time of its current battle is over.
		if (BossBattlePage.getInstance() != null && BossBattlePage.currentBattle != null
				&& BossBattlePage.currentBattle.timerRunning) {
			BossBattlePage.getInstance().leaving = true;
		}
		item.pending = false;
		if (item.id == FieldBossPanel.minRewardLevel) {
			GameData.getInstance().timerFlag = false;
			// Any earlier countdown is cancelled first, so only one shared countdown stays
			// registered with TimerManager.
			if (FieldBossPanel.countdownTimer != null) {
				TimerManager.getInstance().cancelTimer(FieldBossPanel.countdownTimer);
				FieldBossPanel.countdownTimer = null;
			}
			FieldBossPanel.countdownTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),
					5000L, new TimerExpiredListener(this));
			TimerManager.getInstance().addTimer(FieldBossPanel.countdownTimer);
		}
		if (item.endTimer != null) {
			TimerManager.getInstance().cancelTimer(item.endTimer);
			item.endTimer = null;
		}
		FunctionMenu.getInstance().setFunctionNew(72, FieldBossPanel.getAvailableType() != 0);
	}
}
