/*
 * Click handler that takes no action and reports every click as handled.
 */
package com.eldato.UI;

class NoOpCancelListener implements ClickListener {
   final FactionPanel panel;

   NoOpCancelListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget view) {
      return true;
   }
}
