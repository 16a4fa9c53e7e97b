/*
 * Click handler that shuts the app down through the App singleton and consumes the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class BackHandler
  implements ClickListener
{
  final GLLoadView view;

  BackHandler(GLLoadView view)
  {
    this.view = view;
  }

  @Override
  public boolean handle(Widget widget) {
    App.getInstance().shutdown();
    return true;
  }
}
