/*
 * Dialog result handler that asks the battle scene's game object to request the tower, ignoring
 * code and message.
 */
package com.eldato.UI;

class ReloadCallback2 implements com.eldato.XianMo_OL.ResultCallback {
   final BattleScene owner;

   ReloadCallback2(BattleScene owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.game.requestTower();
   }
}
