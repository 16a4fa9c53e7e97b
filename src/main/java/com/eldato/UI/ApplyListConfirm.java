/*
 * Dialog callback that ignores state and data and sends a cancel-application request for the
 * faction at the panel's selected index, read when the dialog is answered.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ApplyListConfirm implements ResultCallback {
	final ApplyListHandler handler;

	ApplyListConfirm(ApplyListHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		handler.panel.sendCancelApply(handler.panel.factionList[handler.panel.selectedIndex].factionId);
	}
}
