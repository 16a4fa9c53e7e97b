/*
 * Confirms leaving the guild boss map: enters scene 0 directly, then closes the panel held by the
 * touch listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.ResultCallback;

class MapLeaveConfirmCallback implements ResultCallback
{
	final MapLeaveTouchListener settings;
	
	
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		CityScene.getInstance().enterScene(0);
		this.settings.settings.close();
	}

	MapLeaveConfirmCallback(MapLeaveTouchListener par)
	{
		settings = par;
	}
}
