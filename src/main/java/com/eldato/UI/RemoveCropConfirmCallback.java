/*
 * Confirm handler for the remove-crop dialog that sends a clear-plot request for the land index
 * selected at confirm time.
 */
package com.eldato.UI;

class RemoveCropConfirmCallback implements com.eldato.XianMo_OL.ResultCallback {
   final RemoveCropTouchListener owner;

   RemoveCropConfirmCallback(RemoveCropTouchListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.owner.sendClearPlotRequest(this.owner.owner.selectedLandIndex);
   }
}
