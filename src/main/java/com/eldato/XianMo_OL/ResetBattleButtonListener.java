package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Button listener that clears the city-ready flag and resets the scene state.
 */
class ResetBattleButtonListener implements ClickListener {
    final CityScene owner;

	ResetBattleButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(Widget view) {
        // Clears the flag and returns the scene to state 0. The click is always consumed.
        owner.cityReady = false;
        owner.state = 0;
        return true;
    }
}
