package com.eldato.UI;

/**
 * Closes the exit prompt and reports the action as handled.
 */
class ResetHandler2
  implements ClickListener
{
  final GLLoadView view;

  ResetHandler2(GLLoadView paramGLLoadView)
  {
    this.view = paramGLLoadView;
  }

  @Override
  public boolean handle(Widget paramGLView) {
    this.view.hideAskExit();
    return true;
  }
}
