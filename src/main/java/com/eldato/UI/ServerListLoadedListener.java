/*
 * Logs into the first server of LoginScreen.serverList: its id, name and column-8 tag go into
 * GameData, the whole row is kept as pendingLines, and the login request is sent.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;

class ServerListLoadedListener implements ClickListener {
	final LoginScreen screen;

	ServerListLoadedListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(Widget view) {
		// the first server entry needs at least 9 columns
		if (LoginScreen.serverList == null || LoginScreen.serverList[0] == null || LoginScreen.serverList[0].length < 9) {
			// A missing or short list still reports the click handled.
			return true;
		}
		int serverId = Tools.parseInt(LoginScreen.serverList[0][0]);
		GameData.serverId = serverId;
		GameData.serverName = LoginScreen.serverList[0][1];
		GameData.serverTag = LoginScreen.serverList[0][8];
		screen.pendingLines = LoginScreen.serverList[0];
		LoginScreen.sendLoginServer(screen, serverId);
		return true;
	}
}
