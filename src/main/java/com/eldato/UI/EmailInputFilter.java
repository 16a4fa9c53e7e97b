/*
 * When text entry is confirmed, trims and normalizes the box's text and writes it back, then shows
 * a prompt if the text is non-empty but fails isValidInput kind 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class EmailInputFilter implements TextConfirmListener {
    final LoginScreen screen;

    EmailInputFilter(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public void onTextConfirmed(GLEditText textbox) {
        String str = textbox.getText();
        if (!CommonUtils.isNullOrEmpty(str)) {
            str = LoginScreen.normalizeInput(str.trim());
            textbox.setText(str);
        }
        if (!(CommonUtils.isNullOrEmpty(str) || FeedbackMenu.isValidInput(1, str))) {
            DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u90ae\u7bb1", null);
        }
    }
}
