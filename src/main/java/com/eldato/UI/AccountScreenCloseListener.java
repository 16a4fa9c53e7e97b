/*
 * Click listener that closes its AccountScreen and reports every click as handled.
 */
package com.eldato.UI;

class AccountScreenCloseListener implements ClickListener {
	final AccountScreen screen;

	AccountScreenCloseListener(AccountScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean handle(Widget source) {
		screen.close();

		return true;
	}
}
