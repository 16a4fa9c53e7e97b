/*
 * Dialog callback that ignores its result, puts the view back in state 1 and clears
 * showingBuyDialog.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ResetStateCallback implements ResultCallback {
   ResetStateCallback(VipPayView view) {
      this.owner = view;
   }

   @Override
   public void onResult(int result, String text) {
      this.owner.state = 1;
      this.owner.showingBuyDialog = false;
   }

   final VipPayView owner;
}
