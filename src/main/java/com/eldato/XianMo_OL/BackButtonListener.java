/*
 * Reports the map's home city id through the map's result callback when a touch is released on the
 * map's back button; every event is consumed.
 */
package com.eldato.XianMo_OL;

import android.view.MotionEvent;

import com.eldato.UI.Widget;
import com.eldato.UI.TouchListener;

class BackButtonListener implements TouchListener {
	final WorldMap map;

	BackButtonListener(WorldMap map) {
		this.map = map;
	}

	@Override
	public boolean onTouch(Widget v, MotionEvent event) {
		if ((event.getAction() == 1) && (v.equals(this.map.backButton))) {
			this.map.listener.onResult(this.map.homeCityId, null);
		}
		return true;
	}
}
