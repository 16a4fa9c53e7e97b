/*
 * Help-button handler for the incense panel: it shows help entry 30's title and text and does not
 * use the panel it holds.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenStoreListener
  implements ClickListener
{
  final IncenseOfferingPanel panel;
  
  OpenStoreListener(IncenseOfferingPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public boolean handle(Widget widget)
  {
    App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(30), GameData.getInstance().getHelpText(30));
    return true;
  }
}
