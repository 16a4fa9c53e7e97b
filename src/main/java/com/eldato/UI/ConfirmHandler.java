/*
 * Click handler that restarts the login screen with a notice, then hides the view's relogin alert.
 */
package com.eldato.UI;

class ConfirmHandler
  implements ClickListener
{
  final GLLoadView view;

  ConfirmHandler(GLLoadView view)
  {
    this.view = view;
  }

  @Override
  public boolean handle(Widget widget) {
    LoginScreen.restartWithNotice(this.view.context);
    this.view.hideAlertReLogin();
    return true;
  }
}
