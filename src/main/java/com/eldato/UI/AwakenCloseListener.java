/*
 * Closes the bound equipment awakening panel on click and always reports the click handled.
 */
package com.eldato.UI;

class AwakenCloseListener implements ClickListener {
	final EquipAwakenPanel panel;

	AwakenCloseListener(EquipAwakenPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget element) {
		panel.close();
		return true;
	}

}
