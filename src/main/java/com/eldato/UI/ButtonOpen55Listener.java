/*
 * Click handler that opens the game view's help screen with the title and text of help entry 55
 * from GameData, and always reports the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ButtonOpen55Listener implements ClickListener {
   final FactionFightPanel owner;

   ButtonOpen55Listener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(55), GameData.getInstance().getHelpText(55));
      return true;
   }
}
