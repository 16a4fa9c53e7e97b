/*
 * A click listener that clears the owner's showSignupDialog flag and reports the click as handled.
 */
package com.eldato.UI;

final class HideFirstFlagHandler implements ClickListener {
	HideFirstFlagHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.showSignupDialog = false;
		return true;
	}

	final GuildActivityScreen owner;
}
