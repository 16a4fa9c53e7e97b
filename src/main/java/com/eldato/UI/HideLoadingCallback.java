/*
 * Re-shows the screen's skip button when the post-attack wait timer fires, after
 * BossBattleListener hid it while restarting that timer.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class HideLoadingCallback implements ResultCallback {
   final BossBattleListener listener;

   HideLoadingCallback(BossBattleListener listener) { this.listener = listener; }

   @Override
   public void onResult(int timerId, String tag) {
      if (this.listener.screen.skipBtn != null) {
         this.listener.screen.skipBtn.setVisible(true);
      }
   }
}
