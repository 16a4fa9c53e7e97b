package com.eldato.UI;

class SwitchToTabTwoListener implements ActionListener {
	final FieldBossPanel owner;

	SwitchToTabTwoListener(FieldBossPanel fieldBossPanel) {
		owner = fieldBossPanel;
	}

	@Override
	public boolean handle(GLView view) {
		owner.phase = 2;
		owner.dailyTab.setNormalBackground(owner.tabOnImage);
		owner.dailyTab.setFocusBackground(owner.tabOnImage);
		owner.eliteTab.setNormalBackground(owner.tabOffImage);
		owner.eliteTab.setFocusBackground(owner.tabOffImage);
		return true;
	}
}
