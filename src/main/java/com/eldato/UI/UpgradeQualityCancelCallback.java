/*
 * Passed as the upgrade dialog's extra option, this handler flips the static skipQualityPrompt
 * flag on each call, whatever code or message arrives.
 */
package com.eldato.UI;

class UpgradeQualityCancelCallback implements com.eldato.XianMo_OL.ResultCallback {
   final UpgradeQualityTouchListener owner;

   UpgradeQualityCancelCallback(UpgradeQualityTouchListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      if(FarmGardenView.skipQualityPrompt) {
         FarmGardenView.skipQualityPrompt = false;
      } else {
         FarmGardenView.skipQualityPrompt = true;
      }

   }
}
