/*
 * Click handler that passes the current formation to sendLineupSelect and consumes the click.
 */
package com.eldato.UI;

class UpgradeListener implements ClickListener {
	final FormationScreen gui;

	UpgradeListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(Widget view) {
		gui.sendLineupSelect(FormationScreen.currentFormation);
		return true;
	}
}
