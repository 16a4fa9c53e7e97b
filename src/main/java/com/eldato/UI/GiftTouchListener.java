/*
 * Touch handler for the gift dialog's detail label that tracks a press in GiftBagUI.touchDown and
 * consumes every event.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class GiftTouchListener implements TouchListener {
	final GiftBagUI gui;

	GiftTouchListener(GiftBagUI gui) {
		this.gui = gui;
	}

	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			gui.touchDown = true;
		}
		if(event.getAction()==MotionEvent.ACTION_UP && gui.touchDown){
			gui.touchDown = false;
		}
		return true;
	}
}
