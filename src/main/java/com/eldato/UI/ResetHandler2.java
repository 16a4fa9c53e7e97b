/*
 * Click handler that hides the view's exit prompt and consumes the click.
 */
package com.eldato.UI;

class ResetHandler2
  implements ClickListener
{
  final GLLoadView view;

  ResetHandler2(GLLoadView view)
  {
    this.view = view;
  }

  @Override
  public boolean handle(Widget widget) {
    this.view.hideAskExit();
    return true;
  }
}
