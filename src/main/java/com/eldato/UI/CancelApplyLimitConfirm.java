/*
 * Callback from CancelApplyHandler's below-limit path; it sends a cancel request for
 * panel.pendingPlayId.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class CancelApplyLimitConfirm implements ResultCallback {
	final CancelApplyHandler handler;

	CancelApplyLimitConfirm(CancelApplyHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		handler.panel.sendCancelApply(handler.panel.pendingPlayId);
	}
}
