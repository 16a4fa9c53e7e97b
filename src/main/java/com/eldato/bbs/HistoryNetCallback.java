/*
 * Receives network text for the publish history screen. It forwards only act 11 replies to the
 * view's handler, as a Bundle holding act, result and strData.
 */
package com.eldato.bbs;

import android.os.Message;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

/** 网络请求 */
final class HistoryNetCallback implements TextDataListener {
	
	final PublishHistoryView view;
	
	HistoryNetCallback(final PublishHistoryView view) {
		this.view = view;
	}

	@Override
	public void onText(final int act, final int result, final String strData) {
		
		DebugLog.logInfo("发帖纪录", "act = " + act + " result = " + result + " strData = " + strData);
		
		// Replies with other acts are dropped, and loading then stays as it was.
		if (act == 11) {
			
			Message msg = new Message();
			msg.getData().putInt("act", act);
			msg.getData().putInt("result", result);
			msg.getData().putString("strData", strData);
			view.handler.sendMessage(msg);
			view.loading = false;
		}
	}
}
