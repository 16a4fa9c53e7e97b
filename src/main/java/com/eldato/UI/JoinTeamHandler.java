/*
 * A click listener for the join button on JoinTeamPanel. If the role's level reaches the team's
 * yieldMin, it stores the team as the screen's currentTeam and sends a join request with its
 * cropId. Otherwise it shows a level message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PlotInfo;

final class JoinTeamHandler implements ClickListener {
	JoinTeamHandler(JoinTeamPanel panel, PlotInfo mission) {
		this.owner = panel;
		this.team = mission;
	}

	@Override
	public boolean handle(Widget widget) {
		if (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= this.team.yieldMin) {
			// currentTeam is assigned first, and the request then reads cropId back from it.
			this.owner.owner.currentTeam = this.team;
			this.owner.owner.sendJoinTeam(this.owner.owner.currentTeam.cropId);
		} else {
			DialogUtil.showMessage("", "等级不满足加入条件，无法加入", null);
		}
		return true;
	}

	final JoinTeamPanel owner;

	private final PlotInfo team;
}
