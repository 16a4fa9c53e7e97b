/*
 * Click handler that opens the game view's help panel with the help title and text stored under
 * index 3, consuming the click.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class OpenPanelClickListener implements ClickListener {
   final FarmGardenView owner;

   OpenPanelClickListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      App.getInstance().getGameView().showHelp(com.eldato.XianMo_OL.GameData.getInstance().getHelpTitle(3), com.eldato.XianMo_OL.GameData.getInstance().getHelpText(3));
      return true;
   }
}
