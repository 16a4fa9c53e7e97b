/*
 * On finger release, resets BagScreen's selection to zero, sets needRefresh and flips the static
 * tab. Tab 1 becomes 2 with the dark image; any other value becomes 1 with the light image.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class SwitchTouchListener implements TouchListener {
	final BagScreen owner;
	SwitchTouchListener(BagScreen panel) {
		this.owner = panel;
	}
	@Override
	public boolean onTouch(Widget v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.selIndex = 0;
			owner.selCol = 0;
			owner.selRow = 0;									
			owner.needRefresh = true;
			if (BagScreen.tab == 1) {
				owner.switchTabButton.setImage(owner.bbBgDark);
				BagScreen.tab = 2;
			} else {
				owner.switchTabButton.setImage(owner.bbBgLight);
				BagScreen.tab = 1;
			}
		}
		return true;
	}

}
