/*
 * On click, it shows the help title and text that GameData holds under entry 21 in the game view.
 * It reports the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class OpenShopListener implements ClickListener {
   final FactionPanel panel;

   OpenShopListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget view) {
      App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(21), GameData.getInstance().getHelpText(21));
      return true;
   }
}
