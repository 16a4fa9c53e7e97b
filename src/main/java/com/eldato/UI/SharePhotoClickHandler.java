/*
 * Opens the social photo screen for the current photo dialog, or reports that the player has no
 * photos.
 */
package com.eldato.UI;

class SharePhotoClickHandler implements ClickListener {
   final FactionPanel panel;

   SharePhotoClickHandler( FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public boolean handle( Widget widget) {
      // A null dialog, a null file list and an empty list all count as no photos.
      if(this.panel.photoDialog == null || this.panel.photoDialog.getPhotoFileNames() == null || this.panel.photoDialog.getPhotoFileNames().length <= 0) {
         DialogUtil.showMessage("提示", "该玩家无照片！", null);
      } else {
         SocialPhotoScreen.open(this.panel.getContext(), this.panel.photoDialog);
         SocialPhotoScreen.getInstance().setGravity(52);
         // Sets the static overlayShown flag that OpenPhotoClickHandler clears.
         FactionPanel.overlayShown = true;
      }

      return true;
   }
}
