/*
 * On confirm, trims the field's text, strips its spaces through LoginScreen.removeSpaces and
 * writes it back; null or empty text is left unchanged.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class TrimInputListener implements TextConfirmListener {
	final LoginScreen screen;

	TrimInputListener(LoginScreen loginScreen) {
		screen = loginScreen;
	}

	@Override
	public void onTextConfirmed(GLEditText field) {
		String value = field.getText();
		if (!CommonUtils.isNullOrEmpty(value)) {
			field.setText(LoginScreen.removeSpaces(value.trim()));
		}
	}
}
