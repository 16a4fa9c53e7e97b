/*
 * Confirm handler for the top-quality upgrade: with at least 50 gold it records refreshKind 1 and
 * sends refresh kind 1 for the selected crop; with less it only shows a message.
 */
package com.eldato.UI;

class UpgradeQualityConfirmCallback implements com.eldato.XianMo_OL.ResultCallback {
   final UpgradeQualityTouchListener owner;

   UpgradeQualityConfirmCallback(UpgradeQualityTouchListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      if(com.eldato.XianMo_OL.GameData.getInstance().getGoldHammer() >= 50) {
         this.owner.owner.refreshKind = 1;
         this.owner.owner.sendRefreshRequest(this.owner.owner.selectedCrop.getCropId(), 1);
      } else {
         DialogUtil.showMessage("仙草园", "金锭不足，无法刷新！", (com.eldato.XianMo_OL.ResultCallback)null);
      }

   }
}
