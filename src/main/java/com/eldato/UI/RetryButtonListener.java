/*
 * Click handler that sends the login screen to its forgot-password flow and reports the click
 * handled.
 */
package com.eldato.UI;

class RetryButtonListener implements ClickListener {
	final LoginScreen screen;

	RetryButtonListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public boolean handle(Widget view) {
		screen.goToForgetPassword();
		return true;
	}
}
