package com.eldato.UI;

/**
 * Close button handler. Closing drops the GiftBagUI singleton.
 */
class GiftCloseListener implements ActionListener {
	final GiftBagUI gui;

	GiftCloseListener(GiftBagUI gui) {
		this.gui = gui;
	}
	@Override
	public boolean handle(final GLView view) {
		gui.close();
		return true;
	}
}
