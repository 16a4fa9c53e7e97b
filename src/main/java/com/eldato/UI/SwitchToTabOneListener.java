/*
 * Sets the panel's phase to 1 and shows the elite tab as on and the daily tab as off, in normal
 * and focus backgrounds.
 */
package com.eldato.UI;

class SwitchToTabOneListener implements ClickListener {
	final FieldBossPanel owner;

	SwitchToTabOneListener(FieldBossPanel fieldBossPanel) {
		owner = fieldBossPanel;
	}

	@Override
	public boolean handle(Widget view) {
		owner.phase = 1;
		owner.dailyTab.setNormalBackground(owner.tabOffImage);
		owner.dailyTab.setFocusBackground(owner.tabOffImage);
		owner.eliteTab.setNormalBackground(owner.tabOnImage);
		owner.eliteTab.setFocusBackground(owner.tabOnImage);
		return true;
	}
}
