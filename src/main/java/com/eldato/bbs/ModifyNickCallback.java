/*
 * Receives the nickname-change reply through TextDataListener. It forwards cmd, nCode and strData
 * in a Message Bundle to the ModifyNickView handler, where ModifyNickHandler handles it on the
 * handler's thread.
 */
package com.eldato.bbs;

import android.os.Bundle;
import android.os.Message;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

final class ModifyNickCallback implements TextDataListener {
    final ModifyNickView view;

    ModifyNickCallback(ModifyNickView viewModifyNickView) {
        view = viewModifyNickView;
    }

    @Override
    public void onText(int cmd, int nCode, String strData) {
        DebugLog.logInfo("修改昵称", "strData = " + strData);
        try {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("result", nCode);
            data.putInt("act", cmd);
            data.putString("strData", strData);
            msg.setData(data);
            view.handler.sendMessage(msg);
        } catch (Exception e) {
            // If posting fails, returnNick is called here directly, as ModifyNickHandler would
            // have done.
            view.returnNick();
            e.printStackTrace();
        }
    }
}
