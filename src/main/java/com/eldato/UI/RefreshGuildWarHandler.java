/*
 * A click listener that has the owner screen send the view-signup request and reports the click as
 * handled.
 */
package com.eldato.UI;

final class RefreshGuildWarHandler implements ClickListener {
	RefreshGuildWarHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.sendViewSignup();
		return true;
	}

	final GuildActivityScreen owner;
}
