/*
 * Click handler that performs no work and returns true for every click.
 */
package com.eldato.UI;

class NoOpToggleListener implements ClickListener {
   final FactionPanel panel;

   NoOpToggleListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget view) {
      return true;
   }
}
