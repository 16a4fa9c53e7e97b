/*
 * Confirm handler for the speed-up dialog: it reaches the view through the touch listener and
 * sends a speed-up for the currently selected land index.
 */
package com.eldato.UI;

class AccelerateConfirmCallback implements com.eldato.XianMo_OL.ResultCallback {
   final AccelerateTouchListener owner;

   AccelerateConfirmCallback(AccelerateTouchListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.owner.sendSpeedUpRequest(this.owner.owner.selectedLandIndex);
   }
}
