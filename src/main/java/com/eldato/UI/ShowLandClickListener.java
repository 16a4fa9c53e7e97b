/*
 * Click handler that loads the current role's farm data into the view, clears the selection and
 * flags the buttons for rebuild.
 */
package com.eldato.UI;

class ShowLandClickListener implements ClickListener {
   final FarmGardenView owner;

   ShowLandClickListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean handle(Widget widget) {
      if(this.owner.isOwnFarm && this.owner.farmInfo != null && this.owner.farmInfo.ownerLevel == 0) {
         // With isOwnFarm set and owner level 0, timer 2 is cancelled before the farm data is
         // replaced.
         com.eldato.XianMo_OL.TimerManager.getInstance().cancelById(2);
      }

      if(this.owner.selectedCrop != null) {
         this.owner.selectedCrop = null;
      }

      this.owner.farmInfo = com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].farm;
      this.owner.isOwnFarm = false;
      this.owner.needReloadButtons = true;
      return true;
   }
}
