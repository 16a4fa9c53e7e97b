/*
 * Callback created on the below-limit path of ApplyListHandler; like ApplyListConfirm, it sends a
 * cancel request for the faction at the panel's selected index.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ApplyListLimitConfirm implements ResultCallback {
	final ApplyListHandler handler;

	ApplyListLimitConfirm(ApplyListHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		handler.panel.sendCancelApply(handler.panel.factionList[handler.panel.selectedIndex].factionId);
	}
}
