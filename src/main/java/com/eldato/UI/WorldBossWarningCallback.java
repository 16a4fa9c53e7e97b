/*
 * Posts a notice for the boss at index BOSS_TYPE_2 - 1 when warnTimerB fires, using the default
 * name unless bossNames has more than one entry. The notice and function 47's new flag are set
 * only when that function has no sub-ids. bossAllowed is then cleared, bossScore zeroed, and
 * warnTimerB cancelled and nulled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class WorldBossWarningCallback implements ResultCallback
{
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		String bossName = "BOSS";
		if ((GameData.getInstance().bossNames != null) && (GameData.getInstance().bossNames.length > 1))
		{
			bossName = GameData.getInstance().bossNames[WorldBossUI.BOSS_TYPE_2 - 1];
		}

		if (FunctionMenu.getInstance().getFunctionSubIds(47) == null)
		{
			NoticeCenter.getInstance().addNotice("\u4e16\u754cBOSS\u5f00\u59cb\u4e86", "<0xffffff00>" + bossName + "</>\u5373\u5c06\u4fb5\u5165\u4ed9\u9b54\u5927\u9646\uff0c\u8bf7\u505a\u597d\u8fce\u6218\u51c6\u5907\u3002", 47, GameData.getServerTime());
			FunctionMenu.getInstance().setFunctionNew(47, true);
		}

		WorldBossUI.bossAllowed = false;
		GameData.getInstance().bossScore = 0;
		TimerManager.getInstance().cancelTimer(WorldBossUI.warnTimerB);
		WorldBossUI.warnTimerB = null;
	}
}
