package com.eldato.XianMo_OL;

import com.eldato.UI.GLGameView;

/**
 * Callback that puts the game view back into the active mode and resets the scene loading state.
 */
class BattleResetListener implements ResultCallback {
    final CityScene owner;

	BattleResetListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public void onResult(int result, String feedback) {
        // Any result returns the view to active mode and restarts loadStep at 0, so the next
        // frames run loadGameData from its first step.
        GLGameView.mode = GLGameView.stateActive;
        owner.battleOverCode = -3;
        owner.loadStep = 0;
        owner.busyFlag = true;

    }
}
