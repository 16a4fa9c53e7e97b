/*
 * Handles the skip button: ends the running battle at once and sends the server's stored result to
 * the screen's result listener, so the win or loss panel appears without waiting.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

/** 跳过战斗 */
class BattleStartClickListener implements ClickListener {
   final BattleScreen3 screen;

   BattleStartClickListener(BattleScreen3 screen) {
      this.screen = screen;
   }

   @Override
   public boolean handle(Widget widget) {
      DebugLog.logVerbose("ChatRoomView", "battle ===========>" + String.valueOf(this.screen.battle) + " battle_result=>" + this.screen.context.extraQ);
      if (this.screen.battle != null) {
         DebugLog.logVerbose("ChatRoomView", "listener_battle ===========>" + this.screen.battleListener + "  battle_result=>" + this.screen.context.extraQ);
         // The battle ends before the callback fires. extraQ decides the panel: 1 gives state 4.
         // With no battle the tap is still consumed and nothing changes.
         this.screen.battle.forceEnd();
         this.screen.battleListener.onResult(this.screen.context.extraQ, "");
      }

      return true;
   }
}
