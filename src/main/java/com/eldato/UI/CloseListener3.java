/*
 * Click handler that closes the owning PartnerSummonScreen and returns true so the click counts as
 * handled.
 */
package com.eldato.UI;

class CloseListener3 implements ClickListener {
   final PartnerSummonScreen screen;

   CloseListener3(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      this.screen.close();
      return true;
   }
}
