/*
 * Refresh-button listener that sends request 1604 through its mount panel.
 */
package com.eldato.UI;

class RefreshListener implements ClickListener {
	final MountPanel owner;

	RefreshListener(MountPanel owner) {
		this.owner = owner;
	}

	@Override
	public boolean handle(Widget w) {
		this.owner.sendRequest1604();
		return true;
	}
}
