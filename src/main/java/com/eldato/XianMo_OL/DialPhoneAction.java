/*
 * A callback that ignores its arguments and starts a direct call to App.servicePhone with a CALL
 * intent on the app's activity. Android requires the CALL_PHONE permission for this.
 */
package com.eldato.XianMo_OL;

import android.content.Intent;
import android.net.Uri;

class DialPhoneAction implements ResultCallback
{
	final App app;
	
	DialPhoneAction(App app)
	{
		this.app = app;
	}

	@Override
	public void onResult(int i, String s)
	{
		Uri uri = Uri.parse("tel:"+App.servicePhone);
		Intent intent = new Intent("android.intent.action.CALL", uri);
		app.activity.startActivity(intent);
	}
}
