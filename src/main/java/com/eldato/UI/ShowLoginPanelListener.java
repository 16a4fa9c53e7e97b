/*
 * Records the switch-account state as previousState before moving to server selection, then
 * reports the click handled.
 */
package com.eldato.UI;

class ShowLoginPanelListener implements ClickListener {
	final LoginScreen screen;

	ShowLoginPanelListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(Widget view) {
		LoginScreen.previousState = LoginScreen.STATE_SWITCH_ACCOUNT;
		screen.goToServerSelect();
		return true;
	}
}
