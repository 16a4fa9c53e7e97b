/*
 * Closes the photo dialog and hides the back and photo buttons that were shown with it.
 */
package com.eldato.UI;

class CloseAllClickHandler implements ClickListener {
   final FactionPanel panel;

   CloseAllClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      this.panel.btnBackPopup.setVisible(false);
      this.panel.btnPhoto.setVisible(false);
      this.panel.photoDialog.close();
      // Clearing photoDialog after closing it lets SharePhotoClickHandler see that no dialog is
      // open.
      this.panel.photoDialog = null;
      this.panel.photoDialogOpen = false;
      return true;
   }
}
