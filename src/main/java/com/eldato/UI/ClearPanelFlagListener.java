/*
 * Click handler that clears the screen's switchOpen flag and returns true so the click counts as
 * handled.
 */
package com.eldato.UI;

class ClearPanelFlagListener implements ClickListener {
   final PartnerSummonScreen screen;

   ClearPanelFlagListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      this.screen.switchOpen = false;
      return true;
   }
}
