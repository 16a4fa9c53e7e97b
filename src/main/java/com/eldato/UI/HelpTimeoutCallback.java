/*
 * Runs when the countdown started for an accepted help invitation ends and undoes what
 * HelpMessageHandler set. It re-enables the protect button, clears the accepting player's name and
 * the selected slot, then cancels the shared timer and drops its reference.
 */
package com.eldato.UI;

class HelpTimeoutCallback implements com.eldato.XianMo_OL.ResultCallback {
   final HelpMessageHandler owner;

   HelpTimeoutCallback(HelpMessageHandler handler) {
      this.owner = handler;
   }

   @Override
   public void onResult(int code, String message) {
      com.eldato.XianMo_OL.DebugLog.logVerbose(
         GuardFlowerView.tag,
         "accept_myTime 11==>" + String.valueOf(GuardFlowerView.currentBellOwner) + " accept_time =>" + GuardFlowerView.refreshIntervalMillis
      );
      // The button stays disabled once the own escort exists and has been awarded.
      if (this.owner.helpManager.protectButton != null
         && (
            com.eldato.XianMo_OL.GameData.getInstance().selfEscort == null || !com.eldato.XianMo_OL.GameData.getInstance().selfEscort.awarded
         )) {
         this.owner.helpManager.protectButton.setEnabled(true);
      }

      GuardFlowerView.bellOwnerText = null;
      this.owner.helpManager.selectedSlot = -1;
      com.eldato.XianMo_OL.TimerManager.getInstance().cancelTimer(GuardFlowerView.currentBellOwner);
      GuardFlowerView.currentBellOwner = null;
      com.eldato.XianMo_OL.DebugLog.logVerbose(
         GuardFlowerView.tag,
         "accept_myTime 12==>" + String.valueOf(GuardFlowerView.currentBellOwner) + " accept_time =>" + GuardFlowerView.refreshIntervalMillis
      );
   }
}
