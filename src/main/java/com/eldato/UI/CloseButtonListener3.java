package com.eldato.UI;

/**
 * Closes the buy panel; returning true marks the click handled.
 */
class CloseButtonListener3 implements ActionListener {
	final BuyMoneyMenu panel;
	CloseButtonListener3(BuyMoneyMenu p) {
		this.panel = p;
	}
	@Override
	public boolean handle(GLView view) {
		panel.close();
		return true;
	}
}
