/*
 * Result callback that shuts the whole app down on any result, ignoring the code and message.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;

class ExitGameCallback
  implements ResultCallback
{
  final LoginHttpListener listener;

  ExitGameCallback(LoginHttpListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onResult(int code, String message)
  {
    App.getInstance().shutdown();
  }
}
