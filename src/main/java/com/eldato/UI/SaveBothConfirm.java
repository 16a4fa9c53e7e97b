/*
 * Callback that saves the declaration and the notice after SaveNoticeHandler finds both edited.
 * Each text goes through replaceMaskWord and is sent by its own request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class SaveBothConfirm implements ResultCallback {
	final SaveNoticeHandler handler;

	SaveBothConfirm(SaveNoticeHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		FactionPanel panel = handler.panel;
		// Either field over 40 characters aborts both saves; for example, a 41-character notice
		// also keeps a valid declaration from being sent.
		if (panel.inputPublicNotice.getText().length() > 40 || panel.inputDeclaration.getText().length() > 40) {
			DialogUtil.showMessage("提示", "公告长度不能超过40个字！", null);
			return;
		}
		// The two fields are handled independently, so one can be sent while the other is held
		// back by its filter result.
		if (!CommonUtils.isNullOrEmpty(panel.inputDeclaration.getText())) {
			String[] parts = GameData.replaceMaskWord(panel.inputDeclaration.getText(), false);
			if (parts != null && parts.length >= 2) {
				panel.inputDeclaration.setText(parts[0]);
				// A non-empty second result is shown and blocks the send; the field keeps the
				// filtered first element so the user can save again.
				if (!CommonUtils.isNullOrEmpty(parts[1])) {
					DialogUtil.showTimed("", parts[1], null, 0, 2000L, 0, 0);
				} else {
					panel.sendModifyDeclaration(panel.inputDeclaration.getText());
				}
			}
		}
		if (!CommonUtils.isNullOrEmpty(panel.inputPublicNotice.getText())) {
			String[] parts = GameData.replaceMaskWord(panel.inputPublicNotice.getText(), false);
			if (parts != null && parts.length >= 2) {
				panel.inputPublicNotice.setText(parts[0]);
				if (!CommonUtils.isNullOrEmpty(parts[1])) {
					DialogUtil.showTimed("", parts[1], null, 0, 2000L, 0, 0);
				} else {
					panel.sendModifyNotice(panel.inputPublicNotice.getText());
				}
			}
		}
	}
}
