/*
 * Result callback for the end of a copy map report replay: it logs the result, then plays the win
 * music and sets autoState to 3 whatever the result.
 */
package com.eldato.XianMo_OL;

/**
 * Callback invoked after the copy map battle report replay ends.
 */
class CopyMapReportEndListener implements ResultCallback {
    final CityScene owner;

	CopyMapReportEndListener(CityScene owner) {
        this.owner = owner;
    }

	@Override
	public void onResult(int result, String replayData) {
        DebugLog.logCall(CityScene.logTag, "loadCopyMapBattleReportBattle", "副本战报战斗结束，结果为" + ((result == 1) ? "胜利" : "失败"));
        App.getInstance().playMusic(GameData.winMusic, 100, false);
        owner.autoState = 3;
    }
}
