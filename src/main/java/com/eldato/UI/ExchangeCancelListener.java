/*
 * Cancel handler for the exchange panel. It empties the quantity field and clears exchangeOpen, so
 * no old text remains when the panel next opens.
 */
package com.eldato.UI;

class ExchangeCancelListener implements ClickListener {
   final PartnerSummonScreen screen;

   ExchangeCancelListener(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      this.screen.exchangeInput.setText("");
      this.screen.exchangeOpen = false;
      return true;
   }
}
