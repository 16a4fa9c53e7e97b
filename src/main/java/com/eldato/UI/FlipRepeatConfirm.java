/*
 * Confirm callback used once slot records exist. Like FlipFirstConfirm, it requests a flip for
 * selectedIndex, read when the dialog resolves.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class FlipRepeatConfirm implements ResultCallback {
   final FlipTouchHandler handler;

   FlipRepeatConfirm( FlipTouchHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onResult(int code, String text) {
      this.handler.view.requestTurn(this.handler.view.selectedIndex);
   }
}
