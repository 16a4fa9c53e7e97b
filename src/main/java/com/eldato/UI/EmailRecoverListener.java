/*
 * Click handler for password recovery by email: it checks the account, then the email, and sends a
 * find-password request only when both pass, showing a prompt at the first failed check.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;

class EmailRecoverListener implements ClickListener {
    final LoginScreen screen;

    EmailRecoverListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        String thisAccount = this.screen.forgetAccountInput.getText();
        if (!CommonUtils.isNullOrEmpty(thisAccount)) {
            // Bounds 14 and 4 are passed; if this check fails, the handler shows no prompt of its
            // own and simply returns true.
            if (LoginScreen.checkLengthRange("\u8d26\u53f7", thisAccount, 14, 4)) {
                String thisEmail = this.screen.emailInput.getText();
                if (CommonUtils.isNullOrEmpty(thisEmail)) {
                    DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u90ae\u7bb1", null);
                } else {
                    DebugLog.logCall(LoginScreen.logTag, "loadRes", "\u627e\u56de\u5bc6\u7801\u8f93\u5165\u7684\u90ae\u7bb1=" + thisEmail);
                    if (!FeedbackMenu.isValidInput(1, thisEmail)) {
                        DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u90ae\u7bb1", null);
                    } else {
                        LoginScreen loginScreen = this.screen;
                        // Code 145 here, against 144 in the phone handler, is the only difference
                        // in the request call; the account text is read from its box again.
                        loginScreen.sendFindPassword(145, this.screen.forgetAccountInput.getText(), thisEmail);
                    }
                }
            }
        } else {
            DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u8d26\u53f7", null);
        }
        return true;
    }
}
