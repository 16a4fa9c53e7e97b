/*
 * Runs when the 500 ms timer started after drawFrame's request ends. It shows the connecting
 * indicator, then cancels the timer in context.extraHolder and clears that field.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

/** Battle 协议等待回调 */
class BattleWaitListener implements ResultCallback {
   final BattleScreen3 screen;

   BattleWaitListener(BattleScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public void onResult(int result, String message) {
      App.getInstance().getLoadView().showConnecting();
      TimerManager.getInstance().cancelTimer(this.screen.context.extraHolder);
      this.screen.context.extraHolder = null;
   }
}
