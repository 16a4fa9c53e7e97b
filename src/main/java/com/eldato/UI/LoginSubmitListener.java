/*
 * Click handler for the login form: it copies the account and password into GameData, validates
 * them, and on success remembers the user and sends the login.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class LoginSubmitListener implements ClickListener {
    final LoginScreen screen;

    LoginSubmitListener(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public boolean handle(Widget btn) {
        // Stored before validation, so GameData holds the typed text even when a prompt stops the
        // login.
        GameData.account = this.screen.loginAccountInput.getText();
        GameData.password = this.screen.loginPasswordInput.getText().toString();
        if (GameData.account == null || GameData.account.equals("")) {
            DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u8d26\u53f7", null);
        } else if (GameData.password == null || GameData.password.equals("")) {
            DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u8f93\u5165\u5bc6\u7801", null);
        } else if (LoginScreen.checkLengthRange("\u8d26\u53f7", GameData.account, 14, 4) && LoginScreen.checkLengthRange("\u5bc6\u7801", GameData.password, 16, 6)) {
            this.screen.rememberUser(GameData.account, GameData.password, GameData.savePassword, GameData.autoLogin, GameData.serverName, GameData.serverId, GameData.accountExtra, GameData.accountOption);
            this.screen.sendLogin(App.getExtraInfo());
        }
        return true;
    }
}
