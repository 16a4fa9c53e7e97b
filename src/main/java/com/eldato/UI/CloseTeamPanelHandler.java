/*
 * A click listener that force-ends the owner's battle, if there is one, and passes the stored
 * battleResult to the owner's request callback. The skip button is hidden in every case.
 */
package com.eldato.UI;

final class CloseTeamPanelHandler implements ClickListener {
	CloseTeamPanelHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		if (this.owner.battle != null) {
			this.owner.battle.forceEnd();
			this.owner.requestCallback.onResult(this.owner.battleResult, "");
		}
		this.owner.skipButton.setVisible(false);
		return true;
	}

	final GuildActivityScreen owner;
}
