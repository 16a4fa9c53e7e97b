/*
 * A click listener that sends the disband-team request and then sets lastState to -10, the same
 * value the leave handlers set.
 */
package com.eldato.UI;

final class ResetStateHandler implements ClickListener {
	ResetStateHandler(GuildActivityScreen screen) {
		this.owner = screen;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.sendDisbandTeam();
		this.owner.lastState = -10;
		return true;
	}

	final GuildActivityScreen owner;
}
