/*
 * Clears all four display flags that the EnableFlag G to J listeners set, and reports the click as
 * handled.
 */
package com.eldato.UI;

class ResetOrderFlagsListener implements ClickListener {
	ResetOrderFlagsListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		owner.showMyGuess = false;
		owner.showScoreRank = false;
		owner.showMyRecord = false;
		owner.showEventReward = false;

		return true;
	}
}
