package com.eldato.UI;

/**
 * Click handler that sets the screen's switchOpen flag, the reverse of ClearPanelFlagListener, and
 * consumes the click.
 */
class SetPanelFlagOnListenerA implements ClickListener {
   final PartnerSummonScreen screen;

   SetPanelFlagOnListenerA(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      this.screen.switchOpen = true;
      return true;
   }
}
