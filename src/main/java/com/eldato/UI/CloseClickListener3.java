/*
 * Click handler that closes the owner VIP pay view and reports the click handled.
 */
package com.eldato.UI;

class CloseClickListener3 implements ClickListener {
   CloseClickListener3(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(Widget view) {
      this.owner.close();
      return true;
   }

   final VipPayView owner;
}
