/*
 * Click handler with an empty body that reports each click as handled.
 */
package com.eldato.UI;

class NoOpRefreshListener implements ClickListener {
   final FactionPanel panel;

   NoOpRefreshListener(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget view) {
      return true;
   }
}
