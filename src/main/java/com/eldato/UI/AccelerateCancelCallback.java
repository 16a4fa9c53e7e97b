/*
 * Dialog result handler that, whatever code or message arrives, puts the farm view's shared static
 * viewState back to 10.
 */
package com.eldato.UI;

class AccelerateCancelCallback implements com.eldato.XianMo_OL.ResultCallback {
   final AccelerateTouchListener owner;

   AccelerateCancelCallback(AccelerateTouchListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      FarmGardenView.viewState = 10;
   }
}
