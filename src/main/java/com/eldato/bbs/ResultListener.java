/*
 * Receives PostRequestTask replies and, only for request id 10, copies act, result and strData
 * into a Message bundle under the keys PostListHandler reads, sending it to the view's handler so
 * the UI is updated on that handler's thread.
 */
package com.eldato.bbs;

import android.os.Message;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

 final class ResultListener implements TextDataListener {
	final CatNewsContentView view;

	ResultListener(CatNewsContentView view) {
		this.view = view;
	}

	@Override
	public void onText(int act, int result, String strData) {
		if (act == 10) {
			DebugLog.logInfo("查看消息", " strData = " + strData);
			Message msg = new Message();
			msg.getData().putInt("act", act);
			msg.getData().putInt("result", result);
			msg.getData().putString("strData", strData);
			view.handler.sendMessage(msg);
		}
	}

}
