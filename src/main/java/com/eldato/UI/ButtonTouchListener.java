/*
 * Touch handler that opens help entry 51 on each down event (action 0). It returns true for every
 * action, so moves and ups are consumed as well.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ButtonTouchListener implements TouchListener {
   final FactionFightPanel owner;

   ButtonTouchListener(FactionFightPanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      if(event.getAction() == 0) {
         App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(51), GameData.getInstance().getHelpText(51));
      }

      return true;
   }
}
