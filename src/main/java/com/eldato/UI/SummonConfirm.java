/*
 * Callback that sends the gather request when the summon confirm is answered.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class SummonConfirm implements ResultCallback {
	final SummonClickHandler handler;

	SummonConfirm(SummonClickHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		// Gold is checked when the dialog is answered, not when it opened; 10 or more sends, 9
		// shows the shortage message.
		if (GameData.getInstance().getGoldHammer() >= 10) {
			handler.panel.sendCallGather();
		} else {
			DialogUtil.showMessage("提示", "金锭不足，无法召集！", null);
		}
	}
}
