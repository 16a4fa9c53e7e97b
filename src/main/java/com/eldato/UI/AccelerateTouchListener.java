/*
 * Touch handler for the accelerate button: it keeps the pressed look in step with the finger and,
 * on release, checks the daily count and gold balance before asking to confirm a paid speed-up.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class AccelerateTouchListener implements TouchListener {
   final FarmGardenView owner;

   AccelerateTouchListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      boolean handled = true;
      // Down (0) or move (2) shows the pressed state, but only while fewer than 20 daily uses are
      // counted.
      if((event.getAction() == 0 || event.getAction() == 2) && com.eldato.XianMo_OL.GameData.getInstance().dailyHoeCount < 20) {
         this.owner.accelerateButton.setPressed(true);
      }

      if(event.getAction() == 1) {
         this.owner.accelerateButton.setPressed(false);
         if(com.eldato.XianMo_OL.GameData.getInstance().dailyHoeCount < 20) {
            // The gold cost equals the selected crop's harvest count; e.g. a count of 3 needs at
            // least 3 gold, else only a message is shown.
            if(com.eldato.XianMo_OL.GameData.getInstance().getGoldHammer() < this.owner.selectedCrop.getHarvestCount()) {
               DialogUtil.showMessage("提示", "金锭不足，无法金锭收获！", (com.eldato.XianMo_OL.ResultCallback)null);
            } else {
               DialogUtil.showConfirm("仙草园", "花费" + this.owner.selectedCrop.getHarvestCount() + "金锭加速" + this.owner.selectedCrop.getCropName() + "生长成熟|是否确定加速？", new AccelerateConfirmCallback(this), new AccelerateCancelCallback(this));
            }
         } else {
            DialogUtil.showMessage("提示", "今日金锭收获次数已满，不能收获", (com.eldato.XianMo_OL.ResultCallback)null);
         }
      }

      return handled;
   }
}
