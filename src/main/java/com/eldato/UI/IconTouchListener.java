/*
 * Highlights a function icon and its frame while a finger is down or moving on it (MotionEvent
 * actions 0 and 2). On release (action 1) it clears the highlight, asks the city scene to open the
 * function, and refreshes the menu.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;

class IconTouchListener implements TouchListener {
	final IconButton button;
	private final int id;

	IconTouchListener(IconButton button, final int id) {
		this.button = button;
		this.id = id;
	}

	@Override
	public boolean onTouch(Widget w, MotionEvent event) {
		if ((event.getAction() == 0) || (event.getAction() == 2)) {
			button.iconWidget.setHighlighted(true);
			button.hintWidget.setHighlighted(true);
		} else if (event.getAction() == 1) {
			button.iconWidget.setHighlighted(false);
			button.hintWidget.setHighlighted(false);
			// While the scene is in state 53, the request passes 53 instead of 0.
			if (CityScene.getInstance().state == 53) {
				CityScene.getInstance().isAvailable(id, 53);
			} else {
				CityScene.getInstance().isAvailable(id, 0);
			}
			button.owner.refreshFunctions();
		}
		return true;
	}
}
