/*
 * On confirmation, cancels pending network tasks and clears socket listeners, then sends the
 * logout through LoginScreen.sendLogOut.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketConnection;

class ConfirmExitClickListener implements ClickListener {
    final LoginScreen screen;

    ConfirmExitClickListener(LoginScreen screen) {
        this.screen = screen;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        App.getInstance().cancelNetworkTasks();
        SocketConnection.getInstance().clearListeners();
        LoginScreen.sendLogOut();
        return true;
    }
}
