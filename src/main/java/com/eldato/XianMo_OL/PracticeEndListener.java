package com.eldato.XianMo_OL;

/**
 * Called when the meditation countdown runs out: a role still sitting is stood up, which sends
 * the stop request (335) whose reply grants the sitting bonus.
 */
class PracticeEndListener implements ResultCallback {
	final CityScene owner;

	PracticeEndListener(CityScene owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(int code, String message) {
		if (GameData.getInstance().prState == 1) {
			DebugLog.logCall(CityScene.logTag, "PracticeEndListener", "打坐时间已满，结束打坐");
			owner.sendStopSit();
			GameData.getInstance().prState = -3;
		}
	}
}
