/*
 * A click listener that closes the owning guild activity screen and reports the click as handled.
 */
package com.eldato.UI;

final class ClosePanelHandler implements ClickListener {
	ClosePanelHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.close();
		return true;
	}

	final GuildActivityScreen owner;
}
