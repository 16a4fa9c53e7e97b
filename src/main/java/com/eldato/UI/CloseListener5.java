/*
 * Closes the shared item shop panel when its close button is clicked, and always reports the click
 * handled.
 */
package com.eldato.UI;

class CloseListener5 implements ClickListener {
	final ItemShopPanel owner;
	CloseListener5(ItemShopPanel mallPanel) {
		this.owner = mallPanel;
	}

	@Override
	public boolean handle(Widget view2) {
		ItemShopPanel.instance.close();
		return true;
	}
}
