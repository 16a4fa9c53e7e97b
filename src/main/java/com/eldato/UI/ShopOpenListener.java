/*
 * Click handler owned by a BagScreen that shows help entry 26 from GameData in the game view and
 * reports the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShopOpenListener
  implements ClickListener
{
  ShopOpenListener(BagScreen owner)
  {
    this.owner = owner;
  }
  
  final BagScreen owner;
  
  @Override
  public boolean handle(Widget sender) { App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(26), GameData.getInstance().getHelpText(26));
    return true;
  }
}
