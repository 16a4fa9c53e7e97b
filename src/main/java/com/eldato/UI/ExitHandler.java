/*
 * Click handler with the same effect as BackHandler: it shuts the app down and consumes the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ExitHandler
  implements ClickListener
{
  final GLLoadView view;

  ExitHandler(GLLoadView view)
  {
    this.view = view;
  }

  @Override
  public boolean handle(Widget widget) {
    App.getInstance().shutdown();
    return true;
  }
}
