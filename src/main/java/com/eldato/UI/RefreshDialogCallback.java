/*
 * Dialog callback on the battle scene that requests the team list again, whatever code returns.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class RefreshDialogCallback implements ResultCallback {
   final BattleScene owner;

   RefreshDialogCallback(BattleScene owner) {
      this.owner = owner;
   }

   @Override
   public void onResult(int code, String message) {
      this.owner.game.requestTeamList();
   }
}
