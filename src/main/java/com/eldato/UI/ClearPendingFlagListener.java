/*
 * Click handler that clears the owner's showingPopup flag (the flag ShowPendingListener sets) and
 * reports the click handled.
 */
package com.eldato.UI;

class ClearPendingFlagListener implements ClickListener {
   ClearPendingFlagListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(Widget view) {
      this.owner.showingPopup = false;
      return true;
   }

   final VipPayView owner;
}
