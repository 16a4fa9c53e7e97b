/*
 * Clears createDialogOpen, the flag that CreateGuildTouchHandler sets to show the create-faction
 * dialog.
 */
package com.eldato.UI;

class CloseCreateGuildHandler implements ClickListener {
	final FactionPanel panel;

	CloseCreateGuildHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean handle(Widget widget) {
		panel.createDialogOpen = false;
		return true;
	}
}
