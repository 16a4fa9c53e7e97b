/*
 * A click listener for leaving a team, with the same effects as LeaveChatRoomHandler except its
 * log line. A positive selectedTeamId closes the screen. Otherwise panelState returns to 1,
 * lastState is set to -10, and the battle, boxes, current team and load step are reset. After
 * either path the city music plays and the role's own team is removed from teamBattles.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

final class LeaveTeamHandler2 implements ClickListener {
	LeaveTeamHandler2(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		if (this.owner.selectedTeamId > 0) {
			this.owner.close();
		} else {
			this.owner.panelState = 1;
			this.owner.battle = null;
			this.owner.selfBoxes = null;
			this.owner.currentTeam = null;
			this.owner.lastState = -10;
			GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = this.owner
					.removeSelfTeam(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles);
			this.owner.loadStep = -1;
		}
		App.getInstance().playMusic(CityScene.getInstance().cityInfo.getScriptFile(), 100, true);
		// This removal runs after the branch, so it applies when the screen was closed as well.
		GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles = this.owner
				.removeSelfTeam(GameData.getInstance().roles[GameData.roleIndex].faction.teamBattles);
		return true;
	}

	final GuildActivityScreen owner;
}
