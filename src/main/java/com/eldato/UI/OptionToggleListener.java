/*
 * Copies the auto-login check box state into GameData.autoLogin whenever the control is clicked,
 * always reporting it handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class OptionToggleListener implements ClickListener {
	final LoginScreen screen;

	OptionToggleListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(Widget view) {
		GameData.autoLogin = screen.autoLoginCheck.isChecked();
		return true;
	}
}
