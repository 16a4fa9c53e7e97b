/*
 * Dialog callback that ignores its result and leaves payment by calling exitPay on the listener's
 * owner view.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class OrderCancelCallback implements ResultCallback {
   OrderCancelCallback(OrderPayNetListener listener) {
      this.owner = listener;
   }

   @Override
   public void onResult(int result, String text) {
      this.owner.owner.exitPay();
   }

   final OrderPayNetListener owner;
}
