/*
 * Callback from CancelApplyHandler's at-limit path; it sends a cancel request for
 * panel.pendingPlayId as read when the dialog is answered.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class CancelApplyConfirm implements ResultCallback {
	final CancelApplyHandler handler;

	CancelApplyConfirm(CancelApplyHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		handler.panel.sendCancelApply(handler.panel.pendingPlayId);
	}
}
