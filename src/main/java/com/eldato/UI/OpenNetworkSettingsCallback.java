/*
 * Accept choice of the no-network confirm: opens system settings for a result with request code 1,
 * using the general settings screen above API 10 and wireless settings on older versions.
 */
package com.eldato.UI;

import android.content.Intent;
import android.os.Build;

import com.eldato.XianMo_OL.MainActivity;
import com.eldato.XianMo_OL.ResultCallback;

class OpenNetworkSettingsCallback implements ResultCallback {
	final StartupCheckThread checkThread;

	OpenNetworkSettingsCallback(StartupCheckThread stateThread) {
		checkThread = stateThread;
	}

	@Override
	public void onResult(int result, String message) {
		if (Build.VERSION.SDK_INT > 10) {
			MainActivity.instance.startActivityForResult(new Intent("android.settings.SETTINGS"), 1);
		} else {
			MainActivity.instance.startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 1);
		}
	}
}
