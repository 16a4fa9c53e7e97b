/*
 * Click handler that unpresses the close button before closing the formation screen.
 */
package com.eldato.UI;

class CloseListener implements ClickListener {
	final FormationScreen gui;

	CloseListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(Widget view) {
		gui.closeButton.setPressed(false);
		gui.close();
		return true;
	}
}
