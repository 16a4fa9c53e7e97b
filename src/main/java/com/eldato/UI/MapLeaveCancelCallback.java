/*
 * Confirms leaving the world boss map by asking the panel, reached through its touch listener, to
 * send the leave request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class MapLeaveCancelCallback implements ResultCallback
{
	final MapLeaveTouchListener settings;
	
	
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		settings.settings.sendLeaveWorldBoss();
	}

	MapLeaveCancelCallback(MapLeaveTouchListener listener)
	{
		settings = listener;
	}
}
