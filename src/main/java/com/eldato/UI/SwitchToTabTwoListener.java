/*
 * Sets the panel's phase to 2 and shows the daily tab as on and the elite tab as off, in normal
 * and focus backgrounds.
 */
package com.eldato.UI;

class SwitchToTabTwoListener implements ClickListener {
	final FieldBossPanel owner;

	SwitchToTabTwoListener(FieldBossPanel fieldBossPanel) {
		owner = fieldBossPanel;
	}

	@Override
	public boolean handle(Widget view) {
		owner.phase = 2;
		owner.dailyTab.setNormalBackground(owner.tabOnImage);
		owner.dailyTab.setFocusBackground(owner.tabOnImage);
		owner.eliteTab.setNormalBackground(owner.tabOffImage);
		owner.eliteTab.setFocusBackground(owner.tabOffImage);
		return true;
	}
}
