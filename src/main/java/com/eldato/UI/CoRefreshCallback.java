/*
 * Dialog callback that ignores its result and sends the buy-power request through the
 * DrinkButtonListener's panel.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class CoRefreshCallback implements ResultCallback {
   CoRefreshCallback(DrinkButtonListener listener) {
      this.owner = listener;
   }

   @Override
   public void onResult(int result, String text) {
      this.owner.panel.sendBuyPower();
   }

   final DrinkButtonListener owner;
}
