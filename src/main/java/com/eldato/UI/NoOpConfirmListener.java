/*
 * Click handler that does nothing on click and returns true every time.
 */
package com.eldato.UI;

class NoOpConfirmListener implements ClickListener {
   final FactionPanel panel;

   NoOpConfirmListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget view) {
      return true;
   }
}
