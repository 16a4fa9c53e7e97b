/*
 * On touch down, shows the history tab image and sets the menu's state to 1 so the step list
 * draws.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class HistoryOpenListener implements TouchListener {
	final HistoryMenu owner;
	HistoryOpenListener(HistoryMenu owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onTouch(Widget view, MotionEvent event) {
		
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			owner.menuPanel.setImage(owner.menuBg31);
			owner.state = 1;
		}
		
		return true;
	}
}
