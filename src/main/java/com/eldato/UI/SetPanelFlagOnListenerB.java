package com.eldato.UI;

/**
 * Click handler that sets the screen's switchOpen flag, the reverse of ClearPanelFlagListener, and
 * consumes the click.
 */
class SetPanelFlagOnListenerB implements ClickListener {
   final PartnerSummonScreen screen;

   SetPanelFlagOnListenerB(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      this.screen.switchOpen = true;
      return true;
   }
}
