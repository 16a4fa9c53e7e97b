/*
 * Callback run when the tower's entry opens: posts a notice stamped with server time, marks menu
 * function 74 as new and stops the shared signup timer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class BeautyTowerEntryCallback implements ResultCallback {

	@Override
	public void onResult(int result, String text) {
		NoticeCenter.getInstance().addNotice("众生塔参赛",
				"众生塔可以参赛啦",
				74, GameData.getServerTime());
		FunctionMenu.getInstance().setFunctionNew(74, true);
		TimerManager.getInstance().cancelTimer(GameContext2.signupTimer);
		// Cleared after cancelling so the static field no longer holds the stopped timer.
		GameContext2.signupTimer = null;
		DebugLog.print(GameContext2.signupRound + "众生塔预报名已开始");
	}
}
