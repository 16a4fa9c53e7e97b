/*
 * Shuts the app down through App once the no-network notice from ExitPromptOnNoNetworkCallback is
 * answered, whatever result is passed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class ExitOnNoNetworkConfirmCallback implements ResultCallback {
	final ExitPromptOnNoNetworkCallback exitPrompt;

	ExitOnNoNetworkConfirmCallback(ExitPromptOnNoNetworkCallback promptCallback) {
		exitPrompt = promptCallback;
	}

	@Override
	public void onResult(int result, String message) {
		App.getInstance().shutdown();
	}
}
