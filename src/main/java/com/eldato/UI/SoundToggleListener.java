/*
 * Copies the save-password check box state into GameData.savePassword on each click, always
 * reporting the click handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class SoundToggleListener implements ClickListener {
	final LoginScreen screen;

	SoundToggleListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(Widget view) {
		GameData.savePassword = screen.savePasswordCheck.isChecked();
		return true;
	}
}
