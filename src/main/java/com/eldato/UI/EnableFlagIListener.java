/*
 * Sets the screen's showScoreRank flag on click; ResetOrderFlagsListener clears it again.
 */
package com.eldato.UI;

class EnableFlagIListener implements ClickListener {
	EnableFlagIListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		owner.showScoreRank = true;
		return true;
	}
}
