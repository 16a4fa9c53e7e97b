/*
 * Text-confirm listener that rewrites the typed text through GameData.replaceMaskWord. A non-empty
 * second result is shown as a timed message; nothing is sent from here.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

class ChatInputHandler implements TextConfirmListener {
	final FactionPanel panel;

	ChatInputHandler(FactionPanel panel) {
		this.panel = panel;
	}

	@Override
	public void onTextConfirmed(GLEditText input) {
		String text = input.getText();
		if (CommonUtils.isNullOrEmpty(text)) {
			return;
		}
		// Empty input returned above; a result shorter than two elements leaves the field
		// unchanged.
		String[] parts = GameData.replaceMaskWord(text, true);
		if (parts != null && parts.length >= 2) {
			input.setText(parts[0]);
			if (!CommonUtils.isNullOrEmpty(parts[1])) {
				DialogUtil.showTimed("", parts[1], null, 0, 2000L, 0, 0);
			}
		}
	}
}
