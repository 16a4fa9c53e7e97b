/*
 * When the brawl end timer fires, clears the new flag on menu function 57, then cancels the static
 * end countdown and nulls it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

/**
 * 大乱斗活动图标监听
 *
 */
class BrawlEndListener implements ResultCallback {

	@Override
	public void onResult(int result, String tag) {

		// 取消活动图标
		FunctionMenu.getInstance().setFunctionNew(
				57, false);

		// 取消活动倒计时
		TimerManager.getInstance().cancelTimer(SuperBattle.endCountdown);
		SuperBattle.endCountdown = null;
		
		DebugLog.print(SuperBattle.logTag + "大乱斗一结束");
	}

}
