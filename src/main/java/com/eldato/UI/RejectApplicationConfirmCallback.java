/*
 * Runs when rejecting an application is confirmed. It records the row index as the panel selection
 * and sends the application id with action 1, where accepting sends 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.RewardInfo;

class RejectApplicationConfirmCallback implements ResultCallback {
   final RejectApplicationListener owner;
   private final int index;
   private final RewardInfo application;

   RejectApplicationConfirmCallback(RejectApplicationListener owner, int index, RewardInfo application) {
      this.owner = owner;
      this.index = index;
      this.application = application;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.owner.panel.selectedIndex = this.index;
      this.owner.owner.panel.sendHandleApply(this.application.id, 1);
   }
}
