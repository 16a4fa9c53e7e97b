/*
 * Touch handler that shows help entry 47 from GameData in the game view.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShopTouchHandler implements TouchListener {
   final FactionTurnView view;

   ShopTouchHandler( FactionTurnView view) {
      this.view = view;
   }

   @Override
   public boolean onTouch( Widget widget,  MotionEvent event) {
      // Action 0 is MotionEvent.ACTION_DOWN, so help opens on press. Every event is consumed.
      if(event.getAction() == 0) {
         App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(47), GameData.getInstance().getHelpText(47));
      }

      return true;
   }
}
