/*
 * A callback that ignores its arguments and opens App.websiteUrl with a VIEW intent on the app's
 * activity, so the system picks a handler for the address.
 */
package com.eldato.XianMo_OL;

import android.content.Intent;
import android.net.Uri;

class OpenUrlAction implements ResultCallback
{
	final App app;
	
	OpenUrlAction(App app)
	{
		this.app = app;
	}

	@Override
	public void onResult(int i, String s)
	{
		Uri uri = Uri.parse(App.websiteUrl);
		Intent intent = new Intent("android.intent.action.VIEW", uri);
		app.activity.startActivity(intent);
	}
}
