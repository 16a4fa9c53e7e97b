/*
 * Unpresses the upgrade close button and returns to state 1, but reports the click as not
 * consumed.
 */
package com.eldato.UI;

class HideSubPanelListener implements ClickListener {
	final FormationScreen gui;

	HideSubPanelListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(Widget view) {
		gui.upgradeCloseButton.setPressed(false);
		gui.state = 1;
		return false;
	}
}
