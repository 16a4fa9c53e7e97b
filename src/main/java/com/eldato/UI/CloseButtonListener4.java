/*
 * Closes its faction panel on click and reports the click as handled.
 */
package com.eldato.UI;

class CloseButtonListener4 implements ClickListener {
   final FactionPanel panel;

   CloseButtonListener4(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle(Widget view) {
      this.panel.close();
      return true;
   }
}
