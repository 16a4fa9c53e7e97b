/*
 * Passes a click on an entry's button to that entry's callback as result 0 with null data, and
 * always consumes the click.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ClickListener;
import com.eldato.UI.Widget;

class MenuClickListener implements ClickListener {
	@Override
	public boolean handle(Widget ui) {
		if (owner.listener != null) {
			owner.listener.onResult(0, null);
		}
		return true;
	}

	final MenuEntry owner;

	MenuClickListener(MenuEntry owner) {
		this.owner = owner;
	}
}
