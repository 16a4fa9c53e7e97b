/*
 * Dialog callback that ignores its result, returns the view to state 1 and clears
 * showingBuyDialog.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ClearStateCallback implements ResultCallback {
   ClearStateCallback(VipPayView view) {
      this.owner = view;
   }

   @Override
   public void onResult(int result, String text) {
      this.owner.state = 1;
      this.owner.showingBuyDialog = false;
   }

   final VipPayView owner;
}
