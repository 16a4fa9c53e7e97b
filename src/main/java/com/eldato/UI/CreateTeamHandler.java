/*
 * A click listener for the create button built by BossTeamCreatePanel. It refuses with a message
 * when the role's factionBattle flag is set or its level is below minLevel. Otherwise it records
 * the team number, level and name on the guild screen, then sends the create-team request for that
 * team number.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

final class CreateTeamHandler implements ClickListener {
	CreateTeamHandler(BossTeamCreatePanel panel, String text, int teamNo, int minLevel) {
		this.owner = panel;
		this.bossName = text;
		this.groupNo = teamNo;
		this.minLevel = minLevel;
	}

	@Override
	public boolean handle(Widget widget) {
		DebugLog.logVerbose("帮派活动", 
				"BOSS名称：" + this.bossName + "组队战编号： " + this.groupNo + " 等级要求：" + this.minLevel);
		if (!GameData.getInstance().roles[GameData.roleIndex].factionBattle) {
			// A level equal to the minimum passes. For example, a level-30 role may create a team
			// that needs level 30.
			if (this.minLevel <= GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
				// The three screen fields are set before sendCreateTeam is called.
				this.owner.owner.teamHeadId = this.groupNo;
				this.owner.owner.teamLevel = this.minLevel;
				this.owner.owner.teamName = this.bossName;
				this.owner.owner.sendCreateTeam(this.groupNo);
			} else {
				DialogUtil.showMessage("帮派活动", "创建队伍需 " + this.minLevel + " 级", null);
			}
		} else {
			DialogUtil.showMessage("帮派活动", "今天已进行过降妖除魔", null);
		}
		return true;
	}

	final BossTeamCreatePanel owner;

	private final String bossName;

	private final int groupNo;

	private final int minLevel;
}
