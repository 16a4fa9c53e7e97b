/*
 * Touch handler for the refresh button: it keeps the pressed look in step with the finger and, on
 * release, runs a chain of checks before a refresh of kind 0 costing 5 gold. Level, current
 * quality and the skipRefreshPrompt flag decide between a message, a confirm dialog handled by
 * RefreshConfirmCallback3, or an immediate request.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class RefreshTouchListener3 implements TouchListener {
   final FarmGardenView owner;

   RefreshTouchListener3(final FarmGardenView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onTouch(Widget widget, MotionEvent event) {
      if(event.getAction() == 0 || event.getAction() == 2) {
         this.owner.refreshButton.setPressed(true);
         // A move that leaves the upgrade-quality button's area clears that button's pressed
         // state.
         if(event.getAction() == 2 && !com.eldato.util.Tools.rectIntersects((int)event.getX(), (int)event.getY(), 0, 0, this.owner.upgradeQualityButton.getX(), this.owner.upgradeQualityButton.getY(), this.owner.upgradeQualityButton.getWidth2(), this.owner.upgradeQualityButton.getHeight2())) {
            this.owner.upgradeQualityButton.setPressed(false);
         }
      }

      if(event.getAction() == 1) {
         this.owner.refreshButton.setPressed(false);
         if(this.owner.selectedCrop.getPrice() <= com.eldato.XianMo_OL.GameData.getInstance().roles[com.eldato.XianMo_OL.GameData.roleIndex].getLevel()) {
            // A quality byte of 0 leads to the top-quality message instead of a refresh.
            if(this.owner.selectedCrop.getQualityByte() != 0) {
               if(!FarmGardenView.skipRefreshPrompt) {
                  DialogUtil.showConfirm("仙草园", "消耗 5 金锭，刷新" + this.owner.selectedCrop.getCropName()
                     + "的品质|是否确定？", "不再提示", new RefreshConfirmCallback3(this), (com.eldato.XianMo_OL.ResultCallback)null, new RefreshPromptToggleCallback(this), 
                        FarmGardenView.getPageId(), 0);
               } else if(com.eldato.XianMo_OL.GameData.getInstance().getGoldHammer() >= 5) {
                  this.owner.refreshKind = 0;
                  this.owner.sendRefreshRequest(this.owner.selectedCrop.getCropId(), 0);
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
