/*
 * Leaves the current view. If the screen came from the switch-account state it goes back there;
 * otherwise it cancels network tasks, clears socket listeners and logs out.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketConnection;

class ExitClickListener implements ClickListener {
    final LoginScreen screen;

    ExitClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        if (LoginScreen.previousState == LoginScreen.STATE_SWITCH_ACCOUNT) {
            this.screen.goToSwitchAccount();
            return true;
        }
        App.getInstance().cancelNetworkTasks();
        SocketConnection.getInstance().clearListeners();
        LoginScreen.sendLogOut();
        return true;
    }
}
