package com.eldato.UI;

/**
 * Restarts at the login screen first, then removes the relogin alert.
 */
class ConfirmHandler
  implements ClickListener
{
  final GLLoadView view;

  ConfirmHandler(GLLoadView paramGLLoadView)
  {
    this.view = paramGLLoadView;
  }

  @Override
  public boolean handle(Widget paramGLView) {
    LoginScreen.restartWithNotice(this.view.context);
    this.view.hideAlertReLogin();
    return true;
  }
}
