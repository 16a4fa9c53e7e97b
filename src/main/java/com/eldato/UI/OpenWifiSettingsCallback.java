/*
 * Accept choice of the mobile-data confirm: opens system settings for a result under request code
 * 2, which differs from the no-network prompt's code 1, choosing general settings above API 10 and
 * wireless settings otherwise.
 */
package com.eldato.UI;

import android.content.Intent;
import android.os.Build;

import com.eldato.XianMo_OL.MainActivity;
import com.eldato.XianMo_OL.ResultCallback;

class OpenWifiSettingsCallback implements ResultCallback {
	final StartupCheckThread checkThread;

	OpenWifiSettingsCallback(StartupCheckThread stateThread) {
		checkThread = stateThread;
	}

	@Override
	public void onResult(int result, String message) {
		if (Build.VERSION.SDK_INT > 10) {
			MainActivity.instance.startActivityForResult(new Intent("android.settings.SETTINGS"), 2);
		} else {
			MainActivity.instance.startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 2);
		}
	}
}
