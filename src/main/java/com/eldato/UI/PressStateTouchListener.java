/*
 * Touch handler for backBtn. It highlights the button on ACTION_DOWN (0). On ACTION_UP (1) it
 * removes the highlight and sets the screen state to 1, the counterpart to ExchangeTouchListener's
 * state 2.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class PressStateTouchListener implements TouchListener {
   final PartnerSummonScreen screen;

   PressStateTouchListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      if(event.getAction() == 0) {
         this.screen.backBtn.setHighlighted(true);
      } else if(event.getAction() == 1) {
         this.screen.backBtn.setHighlighted(false);
         this.screen.state = 1;
      }

      return true;
   }
}
