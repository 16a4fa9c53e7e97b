/*
 * Click handler that sends the elite boss at the panel's selectedIndex to CityScene when canEnter
 * allows it; the click is always consumed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class PurchaseListener implements ClickListener {
	final FieldBossPanel owner;

	PurchaseListener(FieldBossPanel fieldBossPanel) {
		owner = fieldBossPanel;
	}

	@Override
	public boolean handle(Widget view) {
		if (owner.canEnter(FieldBossPanel.eliteBosses[owner.selectedIndex])) {
			CityScene.getInstance().setListener(FieldBossPanel.eliteBosses[owner.selectedIndex]);
		}
		return true;
	}
}
