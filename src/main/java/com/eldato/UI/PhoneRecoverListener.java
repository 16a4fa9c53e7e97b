/*
 * Click handler for password recovery by phone: it checks the account, then the phone number, and
 * sends a find-password request only when both pass, showing a prompt at the first failed check.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;

class PhoneRecoverListener implements ClickListener {
    final LoginScreen screen;

    PhoneRecoverListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        String thisAccount = this.screen.forgetAccountInput.getText();
        if (!CommonUtils.isNullOrEmpty(thisAccount)) {
            // Bounds 14 and 4 are passed; if this check fails, the handler shows no prompt of its
            // own and simply returns true.
            if (LoginScreen.checkLengthRange("\u8d26\u53f7", thisAccount, 14, 4)) {
                String thisPhone = this.screen.phoneInput.getText();
                if (CommonUtils.isNullOrEmpty(thisPhone)) {
                    DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u624b\u673a\u53f7", null);
                } else {
                    DebugLog.logCall(LoginScreen.logTag, "loadRes", "\u627e\u56de\u5bc6\u7801\u8f93\u5165\u7684\u624b\u673a\u53f7=" + thisPhone);
                    if (!FeedbackMenu.isValidInput(2, thisPhone)) {
                        DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", null);
                    } else {
                        LoginScreen loginScreen = this.screen;
                        // Code 144 here, against 145 in the email handler, is the only difference
                        // in the request call; the account text is read from its box again.
                        loginScreen.sendFindPassword(144, this.screen.forgetAccountInput.getText(), thisPhone);
                    }
                }
            }
        } else {
            DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u8d26\u53f7", null);
        }
        return true;
    }
}
