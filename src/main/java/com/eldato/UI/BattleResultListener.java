/*
 * Receives the end of a battle, from BattleManager2 or from the skip button, and moves the owning
 * BattleScreen3 to its result panel. A win goes to state 4 and anything else to state 5, each with
 * matching music.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;

/** 战斗结果回调 */
class BattleResultListener implements ResultCallback {
   final BattleScreen3 screen;

   BattleResultListener(BattleScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public void onResult(int result, String message) {
      DebugLog.print("战斗结束，结果为" + (result == 1 ? "胜利" : "失败"));
      // In spectate mode the result is not read: even result 1 gives the loss music and state 5.
      if (this.screen.spectate) {
         App.getInstance().playMusic(GameData.loseMusic, 100, false);
         this.screen.state = 5;
      } else if (result == 1) {
         App.getInstance().playMusic(GameData.winMusic, 100, false);
         this.screen.state = 4;
      } else {
         App.getInstance().playMusic(GameData.loseMusic, 100, false);
         this.screen.state = 5;
      }

   }
}
