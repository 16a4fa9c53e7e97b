/*
 * When text is confirmed, it trims the text, strips its spaces and looks it up in
 * GameData.serverNames. A match selects that entry and restores the saved login options; anything
 * else clears the password field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

class ServerInputListener implements TextConfirmListener {
	final LoginScreen screen;

	ServerInputListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public void onTextConfirmed(GLEditText field) {
		String account = field.getText();
		if (!CommonUtils.isNullOrEmpty(account)) {
			account = LoginScreen.removeSpaces(account.trim());
			field.setText(account);
		}
		// Checked again because an entry of only spaces trims to empty.
		if (!CommonUtils.isNullOrEmpty(account)) {
			int serverIndex = -1;
			for (int i = 0; GameData.serverNames != null && i < GameData.serverNames.length; i++) {
				if (account.equals(GameData.serverNames[i])) {
					serverIndex = i;
					break;
				}
			}
			// The first exact match wins, and a null server list leaves the index at -1.
			if (serverIndex >= 0) {
				LoginScreen.selectUser(screen, serverIndex);
				// A saved password is restored only if it is non-empty; otherwise the field keeps
				// its current text.
				if (GameData.savePassword) {
					if (!CommonUtils.isNullOrEmpty(GameData.savedPassword)) {
						screen.loginPasswordInput.setText(GameData.savedPassword);
					}
				} else {
					screen.loginPasswordInput.setText("");
				}
				screen.savePasswordCheck.setChecked(GameData.savePassword);
				screen.autoLoginCheck.setChecked(GameData.autoLogin);
			} else {
				screen.loginPasswordInput.setText("");
			}
		} else {
			screen.loginPasswordInput.setText("");
		}
	}
}
