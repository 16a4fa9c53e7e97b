package com.eldato.XianMo_OL;

import com.eldato.UI.ActionListener;
import com.eldato.UI.GLView;

class MenuClickListener implements ActionListener {
	/**
	 * Forwards the click as result 0 with null data, and consumes it even when no listener is set.
	 */
	@Override
	public boolean handle(GLView ui) {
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
