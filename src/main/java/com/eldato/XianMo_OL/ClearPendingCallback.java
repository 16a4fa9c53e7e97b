/*
 * On any result, with code and message ignored, cancels the world boss revive timer and nulls its
 * static reference.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.WorldBossUI;

class ClearPendingCallback implements ResultCallback {
	final GameData owner;

	ClearPendingCallback(GameData gameData) {
		owner = gameData;
	}

	@Override
	public void onResult(int code, String message) {
		TimerManager.getInstance().cancelTimer(WorldBossUI.reviveTimer);
		WorldBossUI.reviveTimer = null;
	}
}
