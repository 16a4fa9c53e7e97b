/*
 * Starts the world boss when warnTimerA fires. It takes the name at index BOSS_TYPE_1 - 1, or the
 * default name when bossNames is null. It posts a notice and marks function 47 as new only when
 * that function has no sub-ids. It then clears bossAllowed, zeroes bossScore, cancels and nulls
 * warnTimerA, and logs a message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class WorldBossStartCallback implements ResultCallback
{
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		String bossName = "BOSS";
		if ((GameData.getInstance().bossNames != null))
		{
			bossName = GameData.getInstance().bossNames[WorldBossUI.BOSS_TYPE_1 - 1];
		}

		if (FunctionMenu.getInstance().getFunctionSubIds(47) == null)
		{
			NoticeCenter.getInstance().addNotice("\u4e16\u754cBOSS\u5f00\u59cb\u4e86", "<0xffffff00>" + bossName + "</>\u4fb5\u5165\u4ed9\u9b54\u5927\u9646\uff0c\u8bf7\u505a\u597d\u8fce\u6218\u51c6\u5907\u3002", 47, GameData.getServerTime());
			FunctionMenu.getInstance().setFunctionNew(47, true);
		}

		WorldBossUI.bossAllowed = false;
		GameData.getInstance().bossScore = 0;
		TimerManager.getInstance().cancelTimer(WorldBossUI.warnTimerA);
		WorldBossUI.warnTimerA = null;
		DebugLog.print(WorldBossUI.logTag + "\u4e16\u754cBOSS\u4e00\u7ed3\u675f");
	}
}
