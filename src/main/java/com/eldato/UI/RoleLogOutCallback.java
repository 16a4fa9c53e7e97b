/*
 * Handles the role logout reply: it logs the result and data, then reselects the server whatever
 * the result was.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class RoleLogOutCallback implements TextDataListener {
    RoleLogOutCallback() {
    }

    @Override
    public void onText(int act, int result, String data) {
        DebugLog.logCall(LoginScreen.logTag, "sendPlayerLogOut", "\u53d1\u9001\u89d2\u8272\u6ce8\u9500,\u8fd4\u56deresult=" + result + ",strData=" + data);
        NetManager.reselectServer();
    }
}
