/*
 * Callback for LeaveGuildHandler's quit confirm; it sends the quit request without reading state
 * or data.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class QuitGuildConfirm implements ResultCallback {
	final LeaveGuildHandler handler;

	QuitGuildConfirm(LeaveGuildHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		handler.panel.sendQuitFaction();
	}
}
