/*
 * Touch handler for infoBtn. It highlights the button on ACTION_DOWN (0). On ACTION_UP (1) it
 * removes the highlight and sets the screen state to 2, which MoveMapListener uses to choose help
 * topic 50.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class ExchangeTouchListener implements TouchListener {
   final PartnerSummonScreen screen;

   ExchangeTouchListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      if(event.getAction() == 0) {
         this.screen.infoBtn.setHighlighted(true);
      } else if(event.getAction() == 1) {
         this.screen.infoBtn.setHighlighted(false);
         this.screen.state = 2;
      }

      return true;
   }
}
