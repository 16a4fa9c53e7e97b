package com.eldato.UI;

class ShowPendingListener implements ActionListener {
   ShowPendingListener(VipPayView view) {
      this.owner = view;
   }

   @Override
   public boolean handle(GLView view) {
      // Sets showingPopup. The click is always consumed.
      this.owner.showingPopup = true;
      return true;
   }

   final VipPayView owner;
}
