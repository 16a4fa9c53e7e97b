/*
 * A click listener that has the owner screen send the faction-welfare request and reports the
 * click as handled.
 */
package com.eldato.UI;

final class RefreshPanelHandler implements ClickListener {
	RefreshPanelHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.sendGetFactionWeal();
		return true;
	}

	final GuildActivityScreen owner;
}
