/*
 * Any reported result, whatever its code or data, shuts down the App instance returned by
 * App.getInstance().
 */
package com.eldato.XianMo_OL;

class AppListener implements ResultCallback
{
	final App app;

	AppListener(App app)
	{
		this.app = app;
	}

	@Override
	public void onResult(int code, String data)
	{
		App.getInstance().shutdown();
	}
}
