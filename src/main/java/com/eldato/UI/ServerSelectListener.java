/*
 * Picking a combo entry selects that user, then refills the password from GameData.savedPassword
 * when saving is on and it is non-empty, clears it when saving is off, and syncs both check boxes.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

class ServerSelectListener implements ComboSelectListener {
	final LoginScreen screen;

	ServerSelectListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean onItemSelected(ComboBox combo, int index) {
		LoginScreen.selectUser(screen, index);
		if (GameData.savePassword) {
			if (!CommonUtils.isNullOrEmpty(GameData.savedPassword)) {
				screen.loginPasswordInput.setText(GameData.savedPassword);
			}
		} else {
			screen.loginPasswordInput.setText("");
		}
		screen.savePasswordCheck.setChecked(GameData.savePassword);
		screen.autoLoginCheck.setChecked(GameData.autoLogin);
		return true;
	}
}
