/*
 * Takes every click and reports it handled, leaving the held screen unchanged.
 */
package com.eldato.UI;

class IdleClickListenerT implements ClickListener {
	IdleClickListenerT(TournamentBetScreen panel) {
		this.owner = panel;
	}

	final TournamentBetScreen owner;

	@Override
	public boolean handle(Widget widget) {
		return true;
	}
}
