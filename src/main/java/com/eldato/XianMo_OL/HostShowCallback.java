/*
 * On any result, calls sendAddRewardTaskTimes on the current CityScene when one exists; code and
 * message are ignored.
 */
package com.eldato.XianMo_OL;

class HostShowCallback implements ResultCallback {
	final GameData owner;

	HostShowCallback(GameData gameData) {
		owner = gameData;
	}

	@Override
	public void onResult(int code, String message) {
		if (CityScene.getInstance() != null)
			CityScene.getInstance().sendAddRewardTaskTimes();
	}
}
