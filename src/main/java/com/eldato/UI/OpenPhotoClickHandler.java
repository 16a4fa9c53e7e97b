/*
 * Opens the photo dialog for the selected applicant (viewState 3) or member, closes the member
 * menu, and marks the photo dialog as open and loaded.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.Partner;

class OpenPhotoClickHandler implements ClickListener {
   final FactionPanel panel;

   OpenPhotoClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      Partner partner;
      if(this.panel.viewState == 3) {
         partner = Partner.findById(this.panel.applyViews[this.panel.selectedIndex].application.id);
         // The dialog is kept in photoDialog, which SharePhotoClickHandler reads and
         // CloseAllClickHandler closes and clears.
         this.panel.photoDialog = PlayerPhotoPanel.show(this.panel.getContext(), this.panel.applyViews[this.panel.selectedIndex].application.id, partner, 0, 0);
      } else {
         partner = Partner.findById(this.panel.memberViews[this.panel.selectedIndex].member.id);
         this.panel.photoDialog = PlayerPhotoPanel.show(this.panel.getContext(), this.panel.memberViews[this.panel.selectedIndex].member.id, partner, 0, 0);
      }

      this.panel.memberMenuOpen = false;
      this.panel.photoDialogOpen = true;
      // overlayShown is static, so resetting it here affects every FactionPanel;
      // SharePhotoClickHandler sets it again.
      FactionPanel.overlayShown = false;
      this.panel.photoLoaded = true;
      return true;
   }
}
