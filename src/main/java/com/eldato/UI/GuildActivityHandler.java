/*
 * A click listener that dispatches on the screen's selected activity. It does nothing when no
 * activity is selected or when checkActivityAvailable rejects it. Otherwise it picks one action
 * from the activity's first condition and its id: sending a request, opening a panel and setting
 * panelState or lastState, or showing a message. An id not handled by any branch does nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

final class GuildActivityHandler implements ClickListener {
	GuildActivityHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		DebugLog.logVerbose("战力",
				new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].getPower()))
						.toString());

		if (this.owner.selectedActivity == null) {
			return true;
		}
		if (!GuildActivityScreen.checkActivityAvailable(this.owner.selectedActivity.id, true)) {
			return true;
		}
		DebugLog.logVerbose("帮派活动", 
				"当前活动：" + this.owner.selectedActivity.title + " 获取活动信息");
		// This test runs before any id test, so an activity whose first condition is 1 always
		// takes the team-battle path, whatever its id.
		if ((this.owner.selectedActivity.conditions != null) && 
				(this.owner.selectedActivity.conditions[0] == 1)) {
			this.owner.sendTeamBattle(0);
		} else if (this.owner.selectedActivity.id == 1) {
			this.owner.lastState = 12;
			this.owner.sendTeamList();
		} else if (this.owner.selectedActivity.id == 4) {
			DebugLog.print("============================");
			IncenseOfferingPanel.getOrCreate(this.owner.getContext());
			this.owner.panelState = 4;
		} else if (this.owner.selectedActivity.id == 2) {
			// For id 2, a role that has already collected the welfare gets a message; otherwise
			// only the showReward flag is set.
			if (GameData.getInstance().roles[GameData.roleIndex].factionWelfare) {
				DialogUtil.showMessage("提示", "已领取", null);
			} else {
				this.owner.showReward = true;
			}
		} else if (this.owner.selectedActivity.id == 3) {
			FactionCleanDialog.show(this.owner.getContext());
			this.owner.lastState = 15;
		} else if (this.owner.selectedActivity.id == 7) {
			FactionTurnView.open(this.owner.getContext());
			this.owner.panelState = 6;
		} else if (this.owner.selectedActivity.id == 6) {
			// For id 6, the server time chooses the panel. From signUpEndTime up to lastRewardTime
			// it opens the battle panel with state 8. From lastRewardTime up to participateEndTime
			// it opens the fight panel with state 7. Outside both ranges the fight panel still
			// opens when getCurrentWeekDay returns 1; otherwise a message names the weekday taken
			// from pendingTabState.
			if ((GameData.getServerTime() >= GuildActivityScreen.signUpEndTime)
					&& (GameData.getServerTime() < GuildActivityScreen.lastRewardTime)) {
				FactionBattlePanel.open(this.owner.getContext());
				this.owner.panelState = 8;
			} else if ((GameData.getServerTime() >= GuildActivityScreen.lastRewardTime)
					&& (GameData.getServerTime() < GuildActivityScreen.participateEndTime)) {
				FactionFightPanel.getOrCreate(this.owner.getContext());
				this.owner.panelState = 7;
			} else {
				if (FactionFightPanel.getCurrentWeekDay() == 1) {
					FactionFightPanel.getOrCreate(this.owner.getContext());
					this.owner.panelState = 7;
					return true;
				}
				DialogUtil.showMessage("提示", 
						"帮派战" + this.owner.weekdayName(GuildActivityScreen.pendingTabState) + "22点开始进入!", null);
			}
		} else if (this.owner.selectedActivity.id == 5) {
			DebugLog.logVerbose(GuildActivityScreen.logTag, " ===================== ");
			// This is the time elapsed since the start of the current GMT+8 day, in the server
			// clock's units.
			long nowSec = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
			// The boss is treated as open from THREE_MINUTES_MS before guildBossTime through
			// guildBossEnd. Outside that range the not-started message is shown.
			if ((WorldBossUI.THREE_MINUTES_MS + nowSec < WorldBossUI.guildBossTime)
					|| (nowSec > WorldBossUI.guildBossEnd)) {
				DialogUtil.showMessage("提示", "帮派boss未开始！", null);
			} else {
				
				// Inside the window, a true bossAllowed shows the ended message. A false
				// bossAllowed enters the city scene and closes this screen.
				if (WorldBossUI.bossAllowed) {
					DialogUtil.showMessage("提示", "帮派BOSS已结束！", null);
				} else {
					CityScene.getInstance().onEnter();
					this.owner.close();
				}
			}
		}
		return true;
	}

	final GuildActivityScreen owner;
}
