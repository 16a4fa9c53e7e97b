package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Button listener that clears the copy-ready flag and resets the scene state.
 */
class ResetCopyReadyButtonListener implements ClickListener {
    final CityScene owner;

	ResetCopyReadyButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(Widget view) {
        // Clears the flag and returns the scene to state 0. The click is always consumed.
        owner.copyReady = false;
        owner.state = 0;
        return true;
    }
}
