/*
 * On touch-down only (action 0, ACTION_DOWN), it shows the pay popup when the view is in state 2
 * on tab 1, or shows help entry 53 when the view is not in state 2. Every touch is consumed by
 * returning true.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class TouchActionListener implements TouchListener {
   TouchActionListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean onTouch(Widget view, MotionEvent event) {
      if(event.getAction() == 0) {
         if(this.owner.state == 2) {
            if(VipPayView.payTab == 1) {
               this.owner.showingPopup = true;
            }
         } else {
            App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(53), GameData.getInstance().getHelpText(53));
         }
      }

      return true;
   }

   final VipPayView owner;
}
