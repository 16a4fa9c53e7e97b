/*
 * Forwards network text results for the forum screen to its handler as a what 1 message. The
 * bundle holds act, result and the text under the key strData.
 */
package com.eldato.bbs;

import android.os.Bundle;
import android.os.Message;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

final class MenuResultListener implements TextDataListener {
	final XianmoBBSActivity activity;
	
	MenuResultListener(XianmoBBSActivity bbsactivity) {
		activity = bbsactivity;
	}
	 
    @Override
    public void onText(int act, int result, String strData) {
    	DebugLog.logInfo("\u83dc\u5355", "result = " + result + " act = " + act + " strData = " + strData);
        // With no handler set, the result is dropped and nothing is posted.
        if (activity.handler != null) {
            Message message = new Message();
            message.what =  1; 
            // A fresh bundle is built and attached with setData rather than filled in place.
            Bundle bundle = new Bundle();
            bundle.putInt("act", act);
            bundle.putInt("result", result);
            bundle.putString("strData", strData);
            message.setData(bundle);
            activity.handler.sendMessage(message);
        }
    } 
}
