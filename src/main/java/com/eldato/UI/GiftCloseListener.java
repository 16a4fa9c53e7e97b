/*
 * Close-button handler that closes the gift dialog and reports the click consumed.
 */
package com.eldato.UI;

class GiftCloseListener implements ClickListener {
	final GiftBagUI gui;

	GiftCloseListener(GiftBagUI gui) {
		this.gui = gui;
	}
	@Override
	public boolean handle(final Widget view) {
		gui.close();
		return true;
	}
}
