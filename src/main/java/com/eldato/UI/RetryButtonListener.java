package com.eldato.UI;

/**
 * Leads to the forgotten-password screen.
 */
class RetryButtonListener implements ActionListener {
	final LoginScreen screen;

	RetryButtonListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(GLView view) {
		screen.goToForgetPassword();
		return true;
	}
}
