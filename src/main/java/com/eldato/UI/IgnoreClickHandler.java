/*
 * Click handler that consumes the click by returning true and changes nothing.
 */
package com.eldato.UI;

class IgnoreClickHandler implements ClickListener {
   final FactionPanel panel;

   IgnoreClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      return true;
   }
}
