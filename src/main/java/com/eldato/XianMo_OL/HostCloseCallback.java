/*
 * On any result, calls sendJjcAwardTimeQuery on the current CityScene when one exists; code and
 * message are ignored.
 */
package com.eldato.XianMo_OL;

class HostCloseCallback implements ResultCallback {
	final GameData owner;

	HostCloseCallback(GameData gameData) {
		owner = gameData;
	}

	@Override
	public void onResult(int code, String message) {
		if (CityScene.getInstance() != null)
			CityScene.getInstance().sendJjcAwardTimeQuery();
	}
}
