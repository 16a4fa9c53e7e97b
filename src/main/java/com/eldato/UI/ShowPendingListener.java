/*
 * Click handler that sets the owner's showingPopup flag, which ClearPendingFlagListener clears.
 */
package com.eldato.UI;

class ShowPendingListener implements ClickListener {
   ShowPendingListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(Widget view) {
      this.owner.showingPopup = true;
      return true;
   }

   final VipPayView owner;
}
