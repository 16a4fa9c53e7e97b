package com.eldato.UI;

/**
 * Passes the static selectedLineup, which this handler does not null-check.
 */
class UpgradeListener implements ActionListener {
	final FormationScreen gui;

	UpgradeListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(GLView view) {
		gui.upgradeFormation(FormationScreen.selectedLineup);
		return true;
	}
}
