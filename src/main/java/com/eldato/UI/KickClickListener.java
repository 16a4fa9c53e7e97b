/*
 * Handles the kick button on a member row. It refuses during an active faction fight or faction
 * boss event, then checks that the viewer outranks the target. Only then does it open a
 * confirmation whose KickConfirmListener sends the kick.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActivityInfo;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class KickClickListener implements ClickListener{

	final MemberRowView2 rowView;
	private final FarmStatus s;
	private final int selectedIndex;

	KickClickListener(MemberRowView2 memberRowView2, FarmStatus s, int index) {
		rowView =memberRowView2;
		this.s = s;
		selectedIndex = index;
	}

	@Override
	public boolean handle(Widget widget) {
		ActivityInfo activityInfo = null;
		ActivityInfo[] activityArray = GameData.getInstance().roles[GameData.roleIndex].faction.activityList;
		// Scans the role's faction activities for id 5; with duplicates the last match wins, and a
		// null list leaves activityInfo null, which skips the boss check below.
		for (int j = 0; activityArray != null && j < activityArray.length; ++j) {
			if (activityArray[j].id == 5) {
				activityInfo = activityArray[j];
			}
		}
		if (GuildActivityScreen.eventStartTime <= GameData.getServerTime()
				&& GameData.getServerTime() <= FactionFightPanel.awardTime && rowView.panel.myFaction != null
				&& rowView.panel.myFaction.iconHelp2 && GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
			DialogUtil.showMessage("提示", "帮战期间不允许剔除帮众", null);
		} else if (activityInfo != null && activityInfo.checkCondition()
				&& WorldBossUI.bossStartTime <= GameData.getServerTime()
				&& GameData.getServerTime() <= WorldBossUI.bossEndTime) {
			DialogUtil.showMessage("提示", "帮派BOSS活动期间不允许剔除帮众", null);
		} else {
			// Strict comparison: a viewer of factionRole 1 may kick a rank 0 member but not
			// another rank 1.
			if (GameData.getInstance().roles[GameData.roleIndex].factionRole > s.rank) {
				final ResultCallback callable = new KickConfirmListener(this, selectedIndex, s);

				DialogUtil.showConfirm("踢出",
						"踢出本派成员“" + s.name + "”|是否确定？",
						callable, null);
			} else {
				DialogUtil.showMessage("提示", "权限不够！", null);
			}

			DebugLog.logDebug(FactionPanel.logTag, "必须要有提示！");
		}
		DebugLog.logDebug(FactionPanel.logTag, "有点击剔除帮众按钮！");
		// The click is always consumed, whichever message was shown.
		return true;
	}
}
