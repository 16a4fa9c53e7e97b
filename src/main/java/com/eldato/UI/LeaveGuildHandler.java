/*
 * Click handler for leaving a faction. It blocks leaving between
 * GuildActivityScreen.eventStartTime and FactionFightPanel.awardTime, and during a running
 * activity with id 5. When the leader is the only member it offers to disband; otherwise a
 * non-leader is offered to quit, with sending done by DisbandGuildConfirm or QuitGuildConfirm.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActivityInfo;
import com.eldato.XianMo_OL.GameData;

class LeaveGuildHandler implements ClickListener {
	final FactionPanel panel;

	LeaveGuildHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		ActivityInfo[] activities = GameData.getInstance().roles[GameData.roleIndex].faction.activityList;
		ActivityInfo bossActivity = null;
		// If several entries have id 5, the last one wins; a null list leaves bossActivity null,
		// so the activity check is skipped.
		for (int index = 0; activities != null && index < activities.length; index++) {
			if (activities[index].id == 5) {
				bossActivity = activities[index];
			}
		}
		// Inside this window the later branches are not tried; the message shows only for faction
		// level 2 or above with signupStatus 1.
		if (panel.myFaction != null && panel.myFaction.iconHelp2 && GuildActivityScreen.eventStartTime <= GameData.getServerTime()
				&& GameData.getServerTime() <= FactionFightPanel.awardTime) {
			if (GameData.getInstance().roles[GameData.roleIndex].faction.level >= 2
					&& GameData.getInstance().roles[GameData.roleIndex].faction.signupStatus == 1) {
				DialogUtil.showMessage("提示", "帮战期间不允许退出帮派", null);
			}
		} else if (bossActivity != null && bossActivity.checkCondition() && WorldBossUI.bossStartTime <= GameData.getServerTime()
				&& GameData.getServerTime() <= WorldBossUI.bossEndTime) {
			// Reached when the activity passes checkCondition and the server time lies between
			// WorldBossUI's start and end times.
			DialogUtil.showMessage("提示", "帮派BOSS活动期间不允许退出帮众", null);
		} else if (GameData.getInstance().roles[GameData.roleIndex].factionRole == 2
				&& GameData.getInstance().roles[GameData.roleIndex].faction.members.length == 1) {
			// the leader is the last one left, so leaving disbands the guild
			DialogUtil.showConfirm("解散帮派", "解散帮派|是否确定？", new DisbandGuildConfirm(this), null);
		} else if (GameData.getInstance().roles[GameData.roleIndex].factionRole != 2) {
			// Any factionRole other than 2 may quit; a role of 2 with other members present falls
			// through to the refusal below.
			DialogUtil.showConfirm("退帮", "退出帮派|是否确定？", new QuitGuildConfirm(this), null);
		} else {
			DialogUtil.showMessage("提示", "帮主不可以退帮！", null);
		}
		return true;
	}
}
