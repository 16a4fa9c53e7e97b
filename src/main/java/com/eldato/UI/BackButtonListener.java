package com.eldato.UI;

/**
 * Back leaves the game from this screen.
 */
class BackButtonListener implements ActionListener {
	final LoginScreen screen;

	BackButtonListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(GLView view) {
		screen.exitGame();
		return true;
	}
}
