/*
 * Decline choice of the no-network confirm: it shows a notice that the game will exit, chained to
 * ExitOnNoNetworkConfirmCallback for the shutdown.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ExitPromptOnNoNetworkCallback implements ResultCallback {
	final StartupCheckThread checkThread;

	ExitPromptOnNoNetworkCallback(StartupCheckThread stateThread) {
		checkThread = stateThread;
	}

	@Override
	public void onResult(int result, String message) {
		DialogUtil.showMessage("提示", "无网络连接，游戏退出", new ExitOnNoNetworkConfirmCallback(this));
	}
}
