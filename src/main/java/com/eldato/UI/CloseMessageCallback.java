/*
 * Runs when the revive countdown ends. It closes the first message dialog whose mode is 25,
 * casting every checked child to DialogUtil, then cancels and clears the static revive timer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class CloseMessageCallback implements ResultCallback {
   final BossBattleListener listener;

   CloseMessageCallback(BossBattleListener listener) { this.listener = listener; }

   @Override
   public void onResult(int timerId, String tag) {
      GLViewGroup msgGroup = App.getInstance().getGameView().getMessageViewGroup();
      if (msgGroup != null) {
         int count = msgGroup.getChildCount();

         for (int dlgIdx = 0; dlgIdx < count; dlgIdx++) {
            DialogUtil dlg = (DialogUtil)msgGroup.getChild(dlgIdx);
            if (dlg != null && dlg.mode == 25) {
               dlg.close();
               break;
            }
         }
      }

      // This also runs when no matching dialog was found.
      TimerManager.getInstance().cancelTimer(WorldBossUI.reviveTimer);
      WorldBossUI.reviveTimer = null;
   }
}
