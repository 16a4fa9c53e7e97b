/*
 * Click listener that only clears the screen's autoPanelOpen flag and reports the click as
 * handled.
 */
package com.eldato.UI;

class ClearAutoHandler implements ClickListener {
	final SoulRefineScreen screen;

	ClearAutoHandler(SoulRefineScreen screen) {
		this.screen = screen;
	}

	@Override
	public boolean handle(Widget view) {
		this.screen.autoPanelOpen = false;
		return true;
	}
}
