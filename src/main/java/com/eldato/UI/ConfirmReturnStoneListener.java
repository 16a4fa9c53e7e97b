/*
 * Runs when the return-stone confirmation is accepted. It checks money against the cost that was
 * captured when the dialog was built. If there is enough, it requests extraction for the partner
 * at currentIndex; otherwise it shows a notice that coins are short.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

class ConfirmReturnStoneListener implements ResultCallback {
   final ReturnStoneTouchListener parent;
   private final int cost;

   ConfirmReturnStoneListener(ReturnStoneTouchListener parent, int cost) {
      this.parent = parent;
      this.cost = cost;
   }

   @Override
   public void onResult(int result, String text) {
      // Money is checked here, at confirmation time, because the amount can differ from when
      // ReturnStoneTouchListener built the dialog.
      if(GameData.getInstance().getMoney() >= this.cost) {
         this.parent.screen.sendExtract(this.parent.screen.partners[this.parent.screen.currentIndex].getRoleId());
      } else {
         DialogUtil.showMessage("提示", "铜钱不足！", null);
      }

   }
}
