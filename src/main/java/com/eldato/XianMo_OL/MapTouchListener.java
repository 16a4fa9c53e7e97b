/*
 * On touch release, sends the touched node's city id and pixel position to the map as the new
 * cursor target; every event is consumed.
 */
package com.eldato.XianMo_OL;

import android.view.MotionEvent;

import com.eldato.UI.Widget;
import com.eldato.UI.TouchListener;

class MapTouchListener implements TouchListener {
	final WorldMap map;

	MapTouchListener(WorldMap map) {
		this.map = map;
	}

	@Override
	public boolean onTouch(Widget v, MotionEvent event) {
		if (event.getAction() == 1) {
			// Every widget given this listener must be a MapNode, or this cast throws.
			MapNode point = (MapNode) v;
			this.map.setTarget(point.cityId, point.pixelX, point.pixelY);
		}
		return true;
	}
}
