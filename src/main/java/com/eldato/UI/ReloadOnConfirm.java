/*
 * Confirmation callback that calls requestTower on the battle scene's game, ignoring both result
 * arguments.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReloadOnConfirm implements ResultCallback{
	final BattleScene screen;

	ReloadOnConfirm(BattleScene listScreen) {
		screen = listScreen;
	}

	@Override
	public void onResult(int actionId, String notes) {
		screen.game.requestTower();
	}
}
