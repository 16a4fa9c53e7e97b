/*
 * Posts the participation-time offline notice when the callback fires, but only if
 * hasGuildLeader() is true and the faction's signupStatus is 1. The callback's arguments are
 * ignored.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.ResultCallback;

class FactionWarHelpTimeNotice implements ResultCallback {
	@Override
	public void onResult(int resultCode, String jsonStr) {
		if (!GameData.getInstance().hasGuildLeader())
			return;
		if (GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus != 1)//报名状态
			return;
		//离线通知
		NoticeCenter.getInstance().addNotice("帮战参与", "现在是帮派战参与时间，请前往帮派活动报名参与此次帮派战。", 46, GameData.getServerTime(), 6);
	}
}
