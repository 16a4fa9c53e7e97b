/*
 * Runs once the revive dialog is confirmed, and sends the revive request through the panel held by
 * its touch listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReviveConfirmCallback2 implements ResultCallback
{
	final ReviveTouchListener settings;
	
	@Override
	public void onResult(int statusCode, String messageBody)
	{
		settings.settings.sendReviveBoss();
	}

	ReviveConfirmCallback2(ReviveTouchListener listener)
	{
		this.settings = listener;
	}
}
