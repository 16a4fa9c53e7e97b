/*
 * Callback for the money-tree confirm dialog that ignores its result and sends the buy-money
 * request through the listener's menu.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class GoldTreeCancelCallback implements ResultCallback {
   GoldTreeCancelCallback(GoldTreeClickListener listener) {
      this.owner = listener;
   }

   @Override
   public void onResult(int result, String text) {
      this.owner.owner.sendBuyMoney();
   }

   final GoldTreeClickListener owner;
}
