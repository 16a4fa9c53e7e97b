package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RetryCallback
  implements ResultCallback
{
  final LoginHttpListener listener;

  RetryCallback(LoginHttpListener paramLoginHttpListener)
  {
    this.listener = paramLoginHttpListener;
  }

  @Override
  public void onResult(int paramInt, String paramString)
  {
    this.listener.loginPage.setCheckResPhase();
  }
}
