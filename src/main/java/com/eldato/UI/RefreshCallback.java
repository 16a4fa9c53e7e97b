/*
 * Dialog callback that ignores its result and calls exitPay on the owner view.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RefreshCallback implements ResultCallback {
   RefreshCallback(VipPayView view) {
      this.owner = view;
   }

   @Override
   public void onResult(int result, String text) {
      this.owner.exitPay();
   }

   final VipPayView owner;
}
