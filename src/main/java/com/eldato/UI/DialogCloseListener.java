/*
 * Callback that, whatever the result code or message, cancels the panel's startTimer through
 * TimerManager and then sets that field to null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class DialogCloseListener implements ResultCallback {
	final FieldBossPanel owner;

	DialogCloseListener(FieldBossPanel fieldBossPanel) {
		owner = fieldBossPanel;
	}

	@Override
	public void onResult(int resultCode, String message) {
		TimerManager.getInstance().cancelTimer(owner.startTimer);
		owner.startTimer = null;
	}
}
