/*
 * Cancels pending network tasks and clears socket listeners before sending the logout, so the
 * logout starts with no earlier listeners registered.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketConnection;

class ReloginButtonListener implements ClickListener {
	final LoginScreen screen;

	ReloginButtonListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(Widget view) {
		App.getInstance().cancelNetworkTasks();
		SocketConnection.getInstance().clearListeners();
		LoginScreen.sendLogOut();
		return true;
	}
}
