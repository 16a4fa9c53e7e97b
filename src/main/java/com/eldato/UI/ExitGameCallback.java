package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class ExitGameCallback
  implements ResultCallback
{
  final LoginHttpListener listener;

  ExitGameCallback(LoginHttpListener paramLoginHttpListener)
  {
    this.listener = paramLoginHttpListener;
  }

  @Override
  public void onResult(int paramInt, String paramString)
  {
    App.getInstance().shutdown();
  }
}
