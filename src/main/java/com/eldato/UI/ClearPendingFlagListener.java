package com.eldato.UI;

/**
 * Clears showingPopup. The click is always consumed.
 */
class ClearPendingFlagListener implements ActionListener {
   ClearPendingFlagListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(GLView view) {
      this.owner.showingPopup = false;
      return true;
   }

   final VipPayView owner;
}
