/*
 * A click listener that clears the owner's showInfoDialog flag and reports the click as handled.
 */
package com.eldato.UI;

final class HideSecondFlagHandler implements ClickListener {
	HideSecondFlagHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.showInfoDialog = false;
		return true;
	}

	final GuildActivityScreen owner;
}
