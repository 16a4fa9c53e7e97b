package com.eldato.UI;

import com.eldato.XianMo_OL.App;

/**
 * Shuts down the whole application, whichever view fired it.
 */
class ExitHandler
  implements ActionListener
{
  final GLLoadView view;

  ExitHandler(GLLoadView paramGLLoadView)
  {
    this.view = paramGLLoadView;
  }

  @Override
  public boolean handle(GLView paramGLView) {
    App.getInstance().shutdown();
    return true;
  }
}
