/*
 * Handles the user logout reply: it logs the command name and result, then resets the login
 * screen's network and input state when the logout counts as done.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.TextDataListener;

class LogOutCallback implements TextDataListener {
    LogOutCallback() {
    }

    @Override
    public void onText(int act, int result, String data) {
        DebugLog.logCall(LoginScreen.logTag, "sendUserLogOut", "\u8054\u7f51\u76d1\u542cact=" + ((String) NetManager.cmdNames.get(Integer.valueOf(act))) + ",result=" + result + ",strData=" + data);
        // A non-zero result with that exact text is treated like success; the reset runs only in
        // server select, activation or account switch.
        if ((result == 0 || data.equals("\u5c1a\u672a\u767b\u5f55\u5e10\u53f7")) && LoginScreen.getInstance() != null) {
            if (LoginScreen.getInstance().state == LoginScreen.STATE_SERVER_SELECT || LoginScreen.getInstance().state == LoginScreen.STATE_ACTIVATE || LoginScreen.getInstance().state == LoginScreen.STATE_SWITCH_ACCOUNT) {
                // Network tasks and socket listeners are dropped before exitGame, then the static
                // login flags are cleared and touch is re-enabled.
                LoginScreen.getInstance().isConnecting = false;
                App.getInstance().cancelNetworkTasks();
                SocketConnection.getInstance().clearListeners();
                LoginScreen.getInstance().exitGame();
                LoginScreen.isLoggedIn = false;
                LoginScreen.isSending = false;
                LoginScreen.getInstance().isTouchAllowed = true;
            }
        }
    }
}
