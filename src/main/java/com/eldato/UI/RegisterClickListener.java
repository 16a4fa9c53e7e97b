/*
 * Checks the registration form and submits it through LoginScreen.sendRegister. The checks run in
 * a fixed order: each field is non-empty, the two passwords are equal, the agreement box is
 * ticked, then the lengths are checked. The first failure shows its message and stops.
 */
package com.eldato.UI;

class RegisterClickListener implements ClickListener {
    final LoginScreen screen;

    RegisterClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        try {
            String text = this.screen.registerAccountInput.getText();
            String text2 = this.screen.registerPasswordInput.getText();
            String text3 = this.screen.registerConfirmInput.getText();
            if (text == null || text.equals("")) {
                DialogUtil.showMessage("提示", "请输入账号！", null);
            } else if (text2 == null || text2.equals("")) {
                DialogUtil.showMessage("提示", "请输入密码！", null);
            } else if (text3 == null || text3.equals("")) {
                DialogUtil.showMessage("提示", "请输入确认密码！", null);
            } else if (text2.equals(text3)) {
                if (!this.screen.agreeCheck.isChecked()) {
                    DialogUtil.showMessage("提示", "同意用户协议才能注册！", null);
                } else {
                    // The length checks short-circuit, so only the first failing field is
                    // reported. The account is checked with the bounds 14 and 4, and both
                    // passwords with 16 and 6.
                    boolean checkLengthRange = LoginScreen.checkLengthRange("账号", text, 14, 4);
                    boolean lengthsOk = checkLengthRange && LoginScreen.checkLengthRange("密码", text2, 16, 6);
                    if (lengthsOk && LoginScreen.checkLengthRange("确认密码", text3, 16, 6)) {
                        this.screen.sendRegister(text, text2);
                    }
                }
            } else {
                DialogUtil.showMessage("提示", "两次密码不一致！", null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
