/*
 * Click handler that closes its FieldBossPanel and always reports the click as handled.
 */
package com.eldato.UI;

class CloseButtonListener2 implements ClickListener {
	final FieldBossPanel owner;

	CloseButtonListener2(FieldBossPanel fieldBossPanel) {
		owner = fieldBossPanel;
	}

	@Override
	public boolean handle(Widget view) {
		owner.close();
		return true;
	}
}
