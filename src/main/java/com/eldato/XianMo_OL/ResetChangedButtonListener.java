package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

/**
 * Button listener that clears the changed flag and resets the scene state.
 */
class ResetChangedButtonListener implements ClickListener {
    final CityScene owner;

	ResetChangedButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(Widget view) {
        // Clears the flag and returns the scene to state 0. The click is always consumed.
        owner.changed = false;
        owner.state = 0;
        return true;
    }
}
