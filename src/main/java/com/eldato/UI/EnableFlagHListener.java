/*
 * Sets the screen's showMyRecord flag on click; ResetOrderFlagsListener clears it again.
 */
package com.eldato.UI;

class EnableFlagHListener implements ClickListener {
	EnableFlagHListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		owner.showMyRecord = true;
		return true;
	}
}
