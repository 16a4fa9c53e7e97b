/*
 * Back button for the pay view: from state 2 it returns to state 1, and otherwise it clears
 * showingBuyDialog.
 */
package com.eldato.UI;

class BackListener implements ClickListener {
   BackListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(Widget view) {
      if(this.owner.state == 2) {
         this.owner.state = 1;
      } else {
         this.owner.showingBuyDialog = false;
      }

      return true;
   }

   final VipPayView owner;
}
