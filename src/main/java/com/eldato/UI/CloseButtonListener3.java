/*
 * Closes the buy panel it was built with and always reports the click as handled.
 */
package com.eldato.UI;

class CloseButtonListener3 implements ClickListener {
	final BuyMoneyMenu panel;
	CloseButtonListener3(BuyMoneyMenu p) {
		this.panel = p;
	}
	@Override
	public boolean handle(Widget view) {
		panel.close();
		return true;
	}
}
