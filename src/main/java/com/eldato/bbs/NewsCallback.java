/*
 * Receives the message-center reply through TextDataListener and forwards cmd, nCode and strData
 * as a Message Bundle to NewsCenterView's handler. NewsHandler then reads it on the handler's
 * thread. If building or sending the message throws, the view is closed with closeWithResult.
 */
package com.eldato.bbs;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.eldato.XianMo_OL.TextDataListener;

final class NewsCallback implements TextDataListener {
    final NewsCenterView view;

    NewsCallback(NewsCenterView view) {
        this.view = view;
    }

    @Override
    public void onText(int cmd, int nCode, String strData) {
        try {
            Log.i("消息中心", "strData = " + strData);
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putInt("result", nCode);
            data.putInt("act", cmd);
            data.putString("strData", strData);
            msg.setData(data);
            view.handler.sendMessage(msg);
        } catch (Exception e) {
            view.closeWithResult();
            e.printStackTrace();
        }
    }
}
