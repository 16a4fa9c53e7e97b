/*
 * Sends the typed activation code through LoginScreen.sendActivate, or shows a prompt when the
 * field is empty; the click is reported as handled either way.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;

class ActivateClickListener implements ClickListener {
    final LoginScreen screen;

    ActivateClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        String text = this.screen.activationCodeInput.getText();
        if (!CommonUtils.isNullOrEmpty(text)) {
            this.screen.sendActivate(text);
            return true;
        }
        DialogUtil.showMessage("提示", "请输入激活码", null);
        return true;
    }
}
