/*
 * Handles the socket connect result for the login screen; on failure it disconnects and shows the
 * server's text in a dialog that shuts the app down when dismissed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.TextDataListener;

class ConnectCallback implements TextDataListener {
    final LoginScreen screen;

    ConnectCallback(LoginScreen loginScreen) {
        this.screen = loginScreen;
    }

    @Override
    public void onText(int act, int result, String data) {
        if (result == 0) {
            DebugLog.logCall(LoginScreen.logTag, "Connectlistener", "Socket\u8fde\u63a5\u6210\u529f\u56de\u8c03");
            // Logout is sent only in idle mode with the login screen in server select, role
            // creation or account switch; clearing the listener stops later connects from reaching
            // here.
            if (GLGameView.mode == GLGameView.stateIdle && LoginScreen.getInstance() != null && (LoginScreen.getInstance().state == LoginScreen.STATE_SERVER_SELECT || LoginScreen.getInstance().state == LoginScreen.STATE_CREATE_ROLE || LoginScreen.getInstance().state == LoginScreen.STATE_SWITCH_ACCOUNT)) {
                this.screen.sendLogoutToServer();
                SocketConnection.getInstance().setConnectListener(null);
            }
        } else {
            SocketConnection.getInstance().disconnect();
            DebugLog.logVerbose("HTTP", "--------------------4---------------------");
            DialogUtil.showMessage("\u63d0\u793a", data, new ConnectErrorDismissCallback(this));
        }
        // Reset on both the success and failure paths.
        this.screen.isConnecting = false;
    }
}
