package com.eldato.UI;

/**
 * Back leaves the game from this screen.
 */
class BackButtonListener2 implements ActionListener {
	final LoginScreen screen;

	BackButtonListener2(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(GLView view) {
		screen.exitGame();
		return true;
	}
}
