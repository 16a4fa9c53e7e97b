/*
 * Touch handler for the upgrade-quality button, the 50-gold counterpart of the refresh button: the
 * same level and quality-byte checks apply, but requests use refresh kind 1 and the
 * skipQualityPrompt flag.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class UpgradeQualityTouchListener implements TouchListener {
   final FarmGardenView owner;

   UpgradeQualityTouchListener(FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      // Unlike the refresh button's handler, a move here never clears the other button's pressed
      // state.
      if(event.getAction() == 0 || event.getAction() == 2) {
         this.owner.upgradeQualityButton.setPressed(true);
      }

      if(event.getAction() == 1) {
         this.owner.upgradeQualityButton.setPressed(false);
         // A crop whose price exceeds the role's level gets a message naming that price as the
         // required level, e.g. price 30 against level 25.
         if(this.owner.selectedCrop.getPrice() <= com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].getLevel()) {
            if(this.owner.selectedCrop.getQualityByte() != 0) {
               if(!FarmGardenView.skipQualityPrompt) {
                  DialogUtil.showConfirm("仙草园", "消耗50金锭，将" + this.owner.selectedCrop.getCropName() + "刷新到神仙品质|是否确定？", "不再提示", new UpgradeQualityConfirmCallback(this), (com.eldato.XianMo_OL.ResultCallback)null, new UpgradeQualityCancelCallback(this), FarmGardenView.getPageId(), 0);
               } else if(com.eldato.XianMo_OL.GameData.getInstance().getGoldHammer() >= 50) {
                  this.owner.refreshKind = 1;
                  this.owner.sendRefreshRequest(this.owner.selectedCrop.getCropId(), 1);
               } else {
                  DialogUtil.showMessage("仙草园", "金锭不足，无法刷新！", (com.eldato.XianMo_OL.ResultCallback)null);
               }
            } else {
               DialogUtil.showMessage("仙草园", "已达最高的“神仙”品质", (com.eldato.XianMo_OL.ResultCallback)null);
            }
         } else {
            DialogUtil.showMessage("仙草园", "刷新" + this.owner.selectedCrop.getCropName() + "的品质需要主角达到" + this.owner.selectedCrop.getPrice() + "级", (com.eldato.XianMo_OL.ResultCallback)null);
         }
      }

      return true;
   }
}
