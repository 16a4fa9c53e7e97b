/*
 * Click handler that exits the game through its login screen and reports the click handled.
 */
package com.eldato.UI;

class BackButtonListener2 implements ClickListener {
	final LoginScreen screen;

	BackButtonListener2(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(Widget view) {
		screen.exitGame();
		return true;
	}
}
