/*
 * Sets the screen's showMyGuess flag on click; ResetOrderFlagsListener clears it again.
 */
package com.eldato.UI;

class EnableFlagGListener implements ClickListener {
	EnableFlagGListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		owner.showMyGuess = true;
		return true;
	}
}
