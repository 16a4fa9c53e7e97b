/*
 * Click handler that cancels an upgrade: it shows a notice only when the current formation is
 * below its level cap, then always puts the screen in state 1.
 */
package com.eldato.UI;

class CancelUpgradeListener implements ClickListener {
	final FormationScreen gui;

	CancelUpgradeListener(FormationScreen gui) {
		this.gui = gui;
	}

	@Override
	public boolean handle(Widget view) {
		if(FormationScreen.currentFormation != null && FormationScreen.currentFormation.getLevelCap()> FormationScreen.currentFormation.getLevel())
			DialogUtil.showMessage("提示", FormationScreen.currentFormation.getName()+
					" 升级取消", null);
		gui.state = 1;
		return true;
	}
}
