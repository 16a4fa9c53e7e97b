/*
 * Forwards every network reply for the post screen, whatever its act, to the view's handler. Each
 * goes as a what 1 message whose Bundle holds result, act and netdata, the keys PostMessageHandler
 * reads.
 */
package com.eldato.bbs;

import android.os.Bundle;
import android.os.Message;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

final class PostNetCallback implements TextDataListener {
	
	final PostBBSView view;
	
	PostNetCallback(final PostBBSView view) {
		this.view = view;
	}

	@Override
	public void onText(final int act, final int result, final String netdata) {
		
		DebugLog.logVerbose("bbs", "act" + act + "网络请求 strData = " + netdata);
		
		Message msg = new Message();
		msg.what = 1;
		Bundle data = msg.getData();
		data.putInt("result", result);
		data.putInt("act", act);
		data.putString("netdata", netdata);
		view.handler.sendMessage(msg);
	}
}
