/*
 * Click handler that sets the formation screen's state to 2 and consumes the click.
 */
package com.eldato.UI;

class ShowUpgradePanelListener implements ClickListener {
	final FormationScreen gui;

	ShowUpgradePanelListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(Widget view) {
		gui.state = 2;
		return true;
	}
}
