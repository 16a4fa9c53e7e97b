/*
 * A click listener bound to a fixed index at construction. On click it clears descriptionList and
 * makes activities[index] the owner's selected activity.
 */
package com.eldato.UI;

final class SelectActivityHandler implements ClickListener {
	SelectActivityHandler(GuildActivityScreen screen, int i) {
		this.owner = screen;
		this.index = i;
	}

	@Override
	public boolean handle(Widget widget) {
		this.owner.descriptionList = null;
		this.owner.selectedActivity = this.owner.activities[this.index];
		return true;
	}

	final GuildActivityScreen owner;

	private final int index;
}
