/*
 * Selection listener that sets autoPanelOpen and releases the refine button, but only while no
 * request is pending and no refine is running; it always reports the event as handled.
 */
package com.eldato.UI;

class PanelHideListener implements SelectionListener {
	final SoulRefineScreen owner;

	PanelHideListener(SoulRefineScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget view) {
		if (!owner.awaitingServer && !owner.refining) {
			owner.autoPanelOpen = true;
			owner.refineBtn.setPressed(false);
		}
		return true;
	}
}
