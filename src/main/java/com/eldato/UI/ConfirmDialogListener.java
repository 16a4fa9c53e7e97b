/*
 * Callback of the announce confirmation dialog that BattleConfirmClickListener opens. It reads
 * both option toggles again and sends a leave message, a share request, or both, for log extraR.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ConfirmDialogListener implements ResultCallback {
   final BattleConfirmClickListener owner;

   ConfirmDialogListener(BattleConfirmClickListener owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int result, String message) {
      // The two checks are independent, so with both toggles checked both requests are sent.
      if (this.owner.screen.publishOption.isChecked()) {
         this.owner.screen.context.sendLeaveMessage(this.owner.screen.context.extraR, (byte)1);
      }

      if (this.owner.screen.challengeOption.isChecked()) {
         this.owner.screen.context.sendPlayerPkShare(this.owner.screen.context.extraR);
      }

   }
}
