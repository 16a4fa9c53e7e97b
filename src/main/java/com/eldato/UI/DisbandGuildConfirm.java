/*
 * Callback for LeaveGuildHandler's disband confirm; it sends the disband request without reading
 * state or data.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class DisbandGuildConfirm implements ResultCallback {
	final LeaveGuildHandler handler;

	DisbandGuildConfirm(LeaveGuildHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		handler.panel.sendDisbandFaction();
	}
}
