/*
 * Click handler that opens in-game help. It uses topic 8 by default and topic 50 when the screen
 * state is 2, and looks up both the title and the text from GameData by that id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class MoveMapListener implements ClickListener {
   final PartnerSummonScreen screen;

   MoveMapListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      int helpId = 8;
      if(this.screen.state == 2) {
         helpId = 50;
      }

      App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(helpId), GameData.getInstance().getHelpText(helpId));
      return true;
   }
}
