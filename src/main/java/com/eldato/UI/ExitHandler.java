package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Shuts down the whole application, whichever view fired it.
 */
class ExitHandler
  implements ClickListener
{
  final GLLoadView view;

  ExitHandler(GLLoadView paramGLLoadView)
  {
    this.view = paramGLLoadView;
  }

  @Override
  public boolean handle(Widget paramGLView) {
    App.getInstance().shutdown();
    return true;
  }
}
