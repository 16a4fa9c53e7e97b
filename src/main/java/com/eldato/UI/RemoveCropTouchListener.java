/*
 * Touch handler for the remove-crop button: down and move show it pressed, and release asks for
 * confirmation before clearing the selected plot.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class RemoveCropTouchListener implements TouchListener {
   final FarmGardenView owner;

   RemoveCropTouchListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      if(event.getAction() == 0 || event.getAction() == 2) {
         this.owner.removeCropButton.setPressed(true);
      }

      // Release makes no level or gold check; it needs selectedCrop to be set, since its name and
      // id are read for the log and the dialog.
      if(event.getAction() == 1) {
         this.owner.removeCropButton.setPressed(false);
         com.eldato.XianMo_OL.DebugLog.logVerbose("仙草园", "铲除作物" + this.owner.selectedCrop.getCropName() + " 编号 " + this.owner.selectedCrop.getCropId() + " 土地编号 " + this.owner.selectedLandIndex);
         DialogUtil.showConfirm("仙草园", this.owner.selectedCrop.getCropName() + " 尚未成熟|是否确定铲除？", new RemoveCropConfirmCallback(this), new RemoveCropCancelCallback(this));
      }

      return true;
   }
}
