/*
 * Wraps each network text reply, with its act and result codes, into message 1. It sends the
 * message to the list activity's handler, so the reply is processed on the handler's thread.
 */
package com.eldato.bbs;

import android.os.Message;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

final class NetResultHandler
  implements TextDataListener
{
  final XianmoBBSListActivity activity;

  NetResultHandler(XianmoBBSListActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onText(int act, int result, String strData)
  {
    DebugLog.logVerbose("bbs", "网络请求 strData = " + strData);
    Message msg = new Message();
    msg.what = 1;
    msg.getData().putInt("result", result);
    msg.getData().putInt("act", act);
    msg.getData().putString("netdata", strData);
    this.activity.handler.sendMessage(msg);
  }
}
