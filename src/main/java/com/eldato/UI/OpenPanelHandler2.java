package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class OpenPanelHandler2 implements ResultCallback {
	final TowerTeamHandler screen;

	OpenPanelHandler2(TowerTeamHandler handler) {

		screen = handler;
	}

	@Override
	public void onResult(int result, String text) {
		// Replaces the team panel with a new invite panel, sets panelState to 3 and drops
		// activePanel.
		screen.owner.noTeamInfo = new TeamInvitePanel(
				screen.owner, screen.owner.getContext());
		screen.owner.state = 3;
		screen.owner.teamScene = null;

	}

}
