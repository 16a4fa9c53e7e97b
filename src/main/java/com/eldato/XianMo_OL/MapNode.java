/*
 * Base for touchable map buttons carrying a city id and the pixel point the cursor travels to.
 */
package com.eldato.XianMo_OL;

import android.content.Context;

import com.eldato.UI.HelpButton;

abstract class MapNode extends HelpButton {
	public int cityId;
	public int pixelX;
	public int pixelY;
	final WorldMap map;

	public MapNode(WorldMap map, Context context) {
		super(context);
		this.map = map;
	}
}
