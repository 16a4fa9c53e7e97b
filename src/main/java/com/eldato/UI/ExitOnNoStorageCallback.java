/*
 * Shuts the app down when the missing-storage message raised by StartupCheckThread is answered,
 * ignoring the result code and message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class ExitOnNoStorageCallback implements ResultCallback {
	final StartupCheckThread checkThread;

	ExitOnNoStorageCallback(StartupCheckThread stateThread) {
		checkThread = stateThread;
	}

	@Override
	public void onResult(int result, String message) {
		App.getInstance().shutdown();
	}
}
