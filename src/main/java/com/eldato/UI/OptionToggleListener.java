package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/**
 * Copies the auto-login checkbox into GameData.autoLogin on every toggle.
 */
class OptionToggleListener implements ActionListener {
	final LoginScreen screen;

	OptionToggleListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(GLView view) {
		GameData.autoLogin = screen.autoLoginCheck.isChecked();
		return true;
	}
}
