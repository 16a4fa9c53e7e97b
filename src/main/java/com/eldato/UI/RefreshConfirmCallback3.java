/*
 * Confirm handler for the paid quality refresh: with at least 5 gold it records refreshKind 0 and
 * sends refresh kind 0 for the selected crop, otherwise it shows an insufficient-gold message.
 */
package com.eldato.UI;

class RefreshConfirmCallback3 implements com.eldato.XianMo_OL.ResultCallback {
   final RefreshTouchListener3 owner;

   RefreshConfirmCallback3(RefreshTouchListener3 owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      if(com.eldato.XianMo_OL.GameData.getInstance().getGoldHammer() >= 5) {
         this.owner.owner.refreshKind = 0;
         this.owner.owner.sendRefreshRequest(this.owner.owner.selectedCrop.getCropId(), 0);
      } else {
         DialogUtil.showMessage("仙草园", "金锭不足，无法刷新！", (com.eldato.XianMo_OL.ResultCallback)null);
      }

   }
}
