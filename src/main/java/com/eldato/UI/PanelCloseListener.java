/*
 * Close-button listener that closes its owning mount panel and consumes the click.
 */
package com.eldato.UI;

class PanelCloseListener implements ClickListener {
	final MountPanel owner;

	PanelCloseListener(MountPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget btn) {
		this.owner.close();
		return true;
	}
}
