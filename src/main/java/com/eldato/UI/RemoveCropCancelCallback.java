/*
 * Cancel handler for the remove-crop dialog that only resets the farm view's shared viewState to
 * 10.
 */
package com.eldato.UI;

class RemoveCropCancelCallback implements com.eldato.XianMo_OL.ResultCallback {
   final RemoveCropTouchListener owner;

   RemoveCropCancelCallback(RemoveCropTouchListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      FarmGardenView.viewState = 10;
   }
}
