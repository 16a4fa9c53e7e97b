/*
 * Countdown callback for a crop. When the timer fires, it may select function 32 in the menu. It
 * then always sets the crop's harvestState to 1 and cancels and drops its partner timer.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;

class FarmCountdownListener implements ResultCallback {
   final Crop owner;

   FarmCountdownListener(Crop crop) {
      this.owner = crop;
   }

   @Override
   public void onResult(int value, String text) {
      // Selection needs the scene state not to be 32, the partner timer id to be 1, and the
      // current role's farm and plots to exist. Any null along that chain skips it.
      if (CityScene.getInstance().state != 32 && this.owner.partner.getTimerId() == 1 && GameData.getInstance().roles != null && GameData.getInstance().roles[GameData.roleIndex].farm != null && GameData.getInstance().roles[GameData.roleIndex].farm.plots != null) {
         for(int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length; ++i) {
            if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task != null && this.owner.plot == GameData.getInstance().roles[GameData.roleIndex].farm.plots[i]) {
               DebugLog.logVerbose("倒计时", "农场归属人ID = " + this.owner.farm.ownerLevel + "   用户 ID = " + GameData.getInstance().roles[GameData.roleIndex].getRoleId());
               FunctionMenu.getInstance().setFunctionSelected(32, true);
               break;
            }
         }
      }

      // These steps run whether or not the menu was touched, so the crop always leaves the
      // countdown.
      this.owner.harvestState = 1;
      TimerManager.getInstance().cancelTimer(this.owner.partner);
      this.owner.partner = null;
   }
}
