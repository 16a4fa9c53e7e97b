/*
 * Close-button listener that closes the mount sub-panel it was created for.
 */
package com.eldato.UI;

class MountPanelCloseListener implements ClickListener {
	final MountPanel2 owner;

	MountPanelCloseListener(MountPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget w) {
		this.owner.close();
		return true;
	}
}
