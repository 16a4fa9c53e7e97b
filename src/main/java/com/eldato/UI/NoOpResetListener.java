/*
 * Click handler that ignores the click itself and always returns true.
 */
package com.eldato.UI;

class NoOpResetListener implements ClickListener {
   final FactionPanel panel;

   NoOpResetListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget view) {
      return true;
   }
}
