/*
 * Keep-waiting choice from the order dialog: it ignores its result, restarts the static
 * payStartTime and clears timeoutNotified.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class OrderRetryCallback implements ResultCallback {
   OrderRetryCallback(OrderPayNetListener listener) {
      this.owner = listener;
   }

   @Override
   public void onResult(int result, String text) {
      VipPayView.payStartTime = System.currentTimeMillis();
      VipPayView.timeoutNotified = false;
   }

   final OrderPayNetListener owner;
}
