package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.GLView;

/**
 * Button listener that clears the changed flag and resets the scene state.
 */
class ResetChangedButtonListener implements ActionListener {
    final CityScene owner;

	ResetChangedButtonListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public boolean handle(GLView view) {
        // Clears the flag and returns the scene to state 0. The click is always consumed.
        owner.changed = false;
        owner.state = 0;
        return true;
    }
}
