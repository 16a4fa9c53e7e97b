/*
 * Dialog callback that ignores its result and re-queries, through the owner view, the order stored
 * in the static payOrderId.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class ReloadCallback implements ResultCallback {
   ReloadCallback(VipPayView view) {
      this.owner = view;
   }

   @Override
   public void onResult(int result, String text) {
      this.owner.queryOrder(VipPayView.payOrderId);
   }

   final VipPayView owner;
}
