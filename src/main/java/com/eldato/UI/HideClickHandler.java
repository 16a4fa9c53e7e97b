/*
 * Click handler that only closes the member menu by clearing memberMenuOpen, then returns true.
 */
package com.eldato.UI;

class HideClickHandler implements ClickListener {
   final FactionPanel panel;

   HideClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      this.panel.memberMenuOpen = false;
      return true;
   }
}
