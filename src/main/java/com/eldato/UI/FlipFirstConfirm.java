/*
 * Confirm callback for the first flip, when no record exists yet. It requests a flip for the
 * view's selectedIndex, read when the dialog resolves, whatever the result code.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class FlipFirstConfirm implements ResultCallback {
   final FlipTouchHandler handler;

   FlipFirstConfirm( FlipTouchHandler handler) {
      this.handler = handler;
   }

   @Override
   public void onResult(int code, String text) {
      this.handler.view.requestTurn(this.handler.view.selectedIndex);
   }
}
