/*
 * Second callback of the mobile-data confirm in StartupCheckThread; it calls UiUtil.reset whatever
 * result or message arrives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.UiUtil;

class ContinueOnMobileDataCallback implements ResultCallback {
	final StartupCheckThread checkThread;

	ContinueOnMobileDataCallback(StartupCheckThread stateThread) {
		checkThread = stateThread;
	}

	@Override
	public void onResult(int result, String message) {
		UiUtil.reset();
	}
}
