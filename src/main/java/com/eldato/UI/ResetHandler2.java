package com.eldato.UI;

/**
 * Closes the exit prompt and reports the action as handled.
 */
class ResetHandler2
  implements ActionListener
{
  final GLLoadView view;

  ResetHandler2(GLLoadView paramGLLoadView)
  {
    this.view = paramGLLoadView;
  }

  @Override
  public boolean handle(GLView paramGLView) {
    this.view.hideAskExit();
    return true;
  }
}
