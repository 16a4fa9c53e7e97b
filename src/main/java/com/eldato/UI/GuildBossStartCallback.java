/*
 * Announces the guild boss start through the notice centre under category 46. It uses the name at
 * index BOSS_TYPE_3 - 1 when bossNames has more than one entry, and the default name otherwise. It
 * then clears bossAllowed and cancels and nulls guildWarnTimer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class GuildBossStartCallback implements ResultCallback
{
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		String bossName = "BOSS";
		if ((GameData.getInstance().bossNames != null) && (GameData.getInstance().bossNames.length > 1))
		{
			bossName = GameData.getInstance().bossNames[WorldBossUI.BOSS_TYPE_3 - 1];
		}

		NoticeCenter.getInstance().addNotice("\u5e2e\u6d3eBOSS\u5f00\u59cb\u4e86", "<0xffffff00>" + bossName + "</>\u4fb5\u5165\u672c\u5e2e\uff0c\u8bf7\u505a\u597d\u8fce\u6218\u51c6\u5907\u3002", 46, GameData.getServerTime());
		WorldBossUI.bossAllowed = false;
		TimerManager.getInstance().cancelTimer(WorldBossUI.guildWarnTimer);
		WorldBossUI.guildWarnTimer = null;
	}
}
