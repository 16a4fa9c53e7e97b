/*
 * Callback that saves only the declaration after SaveNoticeHandler finds it changed, filtering it
 * through replaceMaskWord first.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class SaveDeclarationConfirm implements ResultCallback {
	final SaveNoticeHandler handler;

	SaveDeclarationConfirm(SaveNoticeHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onResult(int state, String data) {
		FactionPanel panel = handler.panel;
		// Over 40 characters nothing is filtered or sent; exactly 40 passes.
		if (panel.inputDeclaration.getText().length() > 40) {
			DialogUtil.showMessage("提示", "宣言长度不能超过40个字！", null);
			return;
		}
		if (!CommonUtils.isNullOrEmpty(panel.inputDeclaration.getText())) {
			String[] parts = GameData.replaceMaskWord(panel.inputDeclaration.getText(), false);
			if (parts != null && parts.length >= 2) {
				panel.inputDeclaration.setText(parts[0]);
				// A non-empty second result is shown instead of sending; the field already holds
				// the filtered first element.
				if (!CommonUtils.isNullOrEmpty(parts[1])) {
					DialogUtil.showTimed("", parts[1], null, 0, 2000L, 0, 0);
				} else {
					panel.sendModifyDeclaration(panel.inputDeclaration.getText());
				}
			}
		}
	}
}
