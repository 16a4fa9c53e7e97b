/*
 * Dialog callback that recomputes the view's static privilege values, then cancels the game data's
 * pay timer and sets that field to null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class ReleaseItemCallback implements ResultCallback {
   @Override
   public void onResult(int result, String text) {
      VipPayView.updatePrivilegeValues();
      TimerManager.getInstance().cancelTimer(GameData.getInstance().payTimer);
      GameData.getInstance().payTimer = null;
   }
}
