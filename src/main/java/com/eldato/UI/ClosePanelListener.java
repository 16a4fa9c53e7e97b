/*
 * Closes the owning TournamentBetScreen on click and reports the click as handled.
 */
package com.eldato.UI;

class ClosePanelListener implements ClickListener {
	ClosePanelListener(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		owner.close();
		return true;
	}
}
