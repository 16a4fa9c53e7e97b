/*
 * Touch listener for tab 2 that toggles the screen between mode 1 and mode 2. Press or drag
 * highlights the button. On release it calls refreshSelection, swaps the tab image to tab3Icon
 * when entering mode 2 and back to tab2Icon otherwise, clears screenActive only when entering mode
 * 2, and sets hitAreas to null.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class SwapTabTouch implements TouchListener {
	final SoulRefineScreen owner;

	SwapTabTouch(SoulRefineScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			owner.tab2Btn.setHighlighted(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.tab2Btn.setHighlighted(false);
			// Any mode other than 1 returns to mode 1.
			if (owner.screenMode == 1) {
				owner.refreshSelection();
				owner.tab2Btn.setImage(owner.tab3Icon);
				owner.screenActive = false;
				owner.screenMode = 2;
			} else {
				owner.refreshSelection();
				owner.tab2Btn.setImage(owner.tab2Icon);
				owner.screenMode = 1;
			}
			owner.hitAreas = null;
		}
		return true;
	}
}
