/*
 * Touch listener for tab 3. The button stays highlighted while pressed or dragged. On release it
 * clears the highlight, unlocks the screen, sets secondaryView and sets hitAreas to null.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class ClosePanelTouch implements TouchListener {
	final SoulRefineScreen owner;

	ClosePanelTouch(SoulRefineScreen owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			owner.tab3Btn.setHighlighted(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			owner.tab3Btn.setHighlighted(false);
			owner.locked = false;
			owner.secondaryView = true;
			owner.hitAreas = null;
		}
		return true;
	}
}
