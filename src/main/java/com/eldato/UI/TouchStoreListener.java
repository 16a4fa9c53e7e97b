/*
 * Shows help entry 48 when the action is 0, which is MotionEvent.ACTION_DOWN, and returns true for
 * every touch whatever its action.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class TouchStoreListener
  implements TouchListener
{
  final FactionShop shop;
  
  TouchStoreListener(FactionShop shop)
  {
    this.shop = shop;
  }
  
  @Override
  public boolean onTouch(Widget widget, MotionEvent event)
  {
    if (event.getAction() == 0) {
      App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(48), GameData.getInstance().getHelpText(48));
    }
    return true;
  }
}
