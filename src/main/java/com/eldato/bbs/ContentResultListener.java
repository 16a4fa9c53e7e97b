/*
 * Receives network text results for the content screen and forwards them to its handler as a what
 * 1 message. The bundle holds result, act and netdata, the keys ContentMessageHandler reads.
 */
package com.eldato.bbs;

import android.os.Bundle;
import android.os.Message;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

final class ContentResultListener implements TextDataListener {
	final XianmoBBSContentActivity activity;
	
	
	ContentResultListener(XianmoBBSContentActivity bbscontentactivity) {
		activity = bbscontentactivity;
	}
	
    @Override
    public void onText(int act, int result, String strData) {
    	DebugLog.logVerbose("bbs", "act" + act + "\u7f51\u7edc\u8bf7\u6c42 strData = " + strData);
        Message message = new Message();
        message.what =  1;
        // Message.getData creates the bundle on first call, so filling it in place needs no
        // setData.
        Bundle bundle = message.getData();
        bundle.putInt("result", result);
        bundle.putInt("act", act);
        bundle.putString("netdata", strData);
        activity.handler.sendMessage(message);
        // Loading is cleared as soon as the message is queued, before the handler has run it.
        activity.loading = false;
    }
}
