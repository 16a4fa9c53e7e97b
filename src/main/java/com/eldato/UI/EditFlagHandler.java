/*
 * Opens the edit popup by setting applyPopupOpen, which SaveNoticeHandler clears, and sets the
 * panel's textsDirty flag.
 */
package com.eldato.UI;

class EditFlagHandler implements ClickListener {
	final FactionPanel panel;

	EditFlagHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		panel.applyPopupOpen = true;
		panel.textsDirty = true;
		return true;
	}
}
