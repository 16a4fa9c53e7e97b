/*
 * Click handler that confirms an upgrade: if upgrade(true) on the current formation fails, it
 * shows Formation.lastMessage; if it succeeds, it sends the upgrade request for that formation's
 * id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Formation;

class ConfirmUpgradeListener implements ClickListener {
	final FormationScreen gui;

	ConfirmUpgradeListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(Widget view) {
		if(!FormationScreen.currentFormation.upgrade(true)) {
			DialogUtil.showMessage("提示", Formation.lastMessage, null);
		} else {
			gui.sendUpgradeTask(FormationScreen.currentFormation.getFormationId());
		}
		return true;
	}
}
