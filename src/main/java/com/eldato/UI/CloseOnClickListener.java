/*
 * Click handler that closes its owning exchange panel and reports the click as handled.
 */
package com.eldato.UI;

class CloseOnClickListener implements ClickListener {
    final ExchangeActivityPanel owner;

   CloseOnClickListener(ExchangeActivityPanel panel) {
      this.owner = panel;
   }

   @Override
   public boolean handle(Widget widget) {
      this.owner.close();
      return true;
   }
}
