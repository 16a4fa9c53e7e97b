/*
 * When the sign-up timer fires, posts a notice stamped with the server time, flags menu function
 * 57 as new, then cancels SuperBattle.signUpCountdown and nulls it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

/**
 * 大乱斗参赛图标监听
 * 
 */
class BrawlOpenListener implements ResultCallback {

	@Override
	public void onResult(int result, String tag) {

		// 添加提示信息
		NoticeCenter.getInstance().addNotice("大乱斗参赛", "大乱斗可以参赛啦",
				57, GameData.getServerTime());
		FunctionMenu.getInstance().setFunctionNew(
				57, true);

		// 取消活动倒计时
		TimerManager.getInstance().cancelTimer(SuperBattle.signUpCountdown);
		SuperBattle.signUpCountdown = null;
		
		DebugLog.print(SuperBattle.logTag + "大乱斗预报名已开始");
	}

}
