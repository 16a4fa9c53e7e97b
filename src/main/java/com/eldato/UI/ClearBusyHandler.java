/*
 * Click listener that only sets the screen's secondaryView flag to false and reports the click
 * handled.
 */
package com.eldato.UI;

class ClearBusyHandler implements ClickListener {
	final SoulRefineScreen screen;

	ClearBusyHandler(SoulRefineScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {
		this.screen.secondaryView = false;
		return true;
	}
}
