package com.eldato.bbs;

import android.os.Message;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextDataListener;

/**
 * Turns every network reply into message 1 on the list activity's handler. This moves handling off
 * the request thread and onto the handler's thread.
 */
final class NetResultHandler
  implements TextDataListener
{
  final XianmoBBSListActivity activity;

  NetResultHandler(XianmoBBSListActivity paramXianmoBBSListActivity)
  {
    this.activity = paramXianmoBBSListActivity;
  }

  @Override
  public void onText(int paramInt1, int paramInt2, String paramString)
  {
    DebugLog.logVerbose("bbs", "网络请求 strData = " + paramString);
    Message localMessage = new Message();
    localMessage.what = 1;
    // result carries the second callback argument, act the first, and netdata the raw reply text.
    localMessage.getData().putInt("result", paramInt2);
    localMessage.getData().putInt("act", paramInt1);
    localMessage.getData().putString("netdata", paramString);
    this.activity.handler.sendMessage(localMessage);
  }
}
