package com.eldato.UI;

/**
 * Click handler that does nothing except return true, so the click is consumed without any effect.
 */
class NoOpClickListenerA implements ClickListener {
   final PartnerSummonScreen screen;

   NoOpClickListenerA(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      return true;
   }
}
