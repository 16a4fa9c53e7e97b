/*
 * Sets the screen's showEventReward flag on click; ResetOrderFlagsListener clears it again.
 */
package com.eldato.UI;

class EnableFlagJListener implements ClickListener {
	EnableFlagJListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		owner.showEventReward = true;
		return true;
	}
}
