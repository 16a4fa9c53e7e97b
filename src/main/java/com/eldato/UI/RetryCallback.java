/*
 * On any result, puts the login page back into its resource-check phase through setCheckResPhase.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RetryCallback
  implements ResultCallback
{
  final LoginHttpListener listener;

  RetryCallback(LoginHttpListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void onResult(int code, String message)
  {
    this.listener.loginPage.setCheckResPhase();
  }
}
