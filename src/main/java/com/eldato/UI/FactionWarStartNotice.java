/*
 * Posts the war-start offline notice when the callback fires, but only if hasGuildLeader() is true
 * and the faction's signupStatus is 1. The callback's arguments are unused.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

class FactionWarStartNotice implements ResultCallback{
	@Override
	public void onResult(int resultCode, String jsonStr) {
		if (!GameData.getInstance().hasGuildLeader())
			return;
		if (GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus != 1)
			return;
		//离线通知
		NoticeCenter.getInstance().addNotice("帮战开始", "帮派战已经正式打响，请进入帮派活动查看本次帮战结果。", 46, GameData.getServerTime(), 6);
	}
}
