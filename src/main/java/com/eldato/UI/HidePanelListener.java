/*
 * Click handler that unpresses the help close button and returns the formation screen to state 1.
 */
package com.eldato.UI;

class HidePanelListener implements ClickListener {
	final FormationScreen gui;

	HidePanelListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(Widget view) {
		gui.helpCloseButton.setPressed(false);
		gui.state = 1;
		return true;
	}
}
