/*
 * Handles text replies for mount requests made from the mount panel. A zero result is a success,
 * and the action code picks the work: 1601 settles a star upgrade attempt, 1602 hands advancement
 * to a MountUpgradeTask queued on the game view, and 1604 flips the role's ride state. A nonzero
 * result goes to the city scene's network error handler. The handled paths then sync the ride
 * button and clear the panel's requestPending flag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

final class MountUpgradeListener2 implements com.eldato.XianMo_OL.TextDataListener {

   final MountPanel panel;


   MountUpgradeListener2(MountPanel panel) {
      this.panel = panel;
   }

   @Override
   public void onText(final int action, int result, final String strData) {
	   // Every reply is logged before any branch runs, including failed ones.
	   DebugLog.logInfo("坐骑", " result = " + result + " act = " + action + " strData = " + strData);
      try {
         if(0 == result) {
            if(1601 == action) {
               this.panel.needsStatRefresh = true;
               // For 1601, strData holds the outcome: 1 means the star was gained, 0 means the
               // attempt failed. Any other value changes no mount data.
               int value = Integer.parseInt(strData);
               if(1 == value) {
                  // The material cost is read before levelUp, so the deduction uses the bonus of
                  // the level being left.
                  GameData.getInstance().mountStuff -= GameData.getInstance().roles[GameData.roleIndex].mount.getCurrentBonusA();
                  GameData.getInstance().roles[GameData.roleIndex].mount.levelUp();
                  this.panel.starImages = this.panel.buildStarImages(GameData.getInstance().roles[GameData.roleIndex].mount);
                  DialogUtil.showSized("坐骑", GameData.getInstance().roles[GameData.roleIndex].mount.getName() + "成功升级到 " + GameData.getInstance().roles[GameData.roleIndex].mount.getLevel() + " 星", null, 12);
                  DebugLog.logInfo("坐骑", "坐骑星级 = " + GameData.getInstance().roles[GameData.roleIndex].mount.getLevel() + " ");
                  // Experience starts again from zero at each new star.
                  GameData.getInstance().roles[GameData.roleIndex].mount.setExp(0);
               } else if(0 == value) {
                  // A failed attempt adds one experience point and still spends the same material
                  // as a success.
                  GameData.getInstance().roles[GameData.roleIndex].mount.setExp(GameData.getInstance().roles[GameData.roleIndex].mount.getExp() + 1);
                  GameData.getInstance().mountStuff -= GameData.getInstance().roles[GameData.roleIndex].mount.getCurrentBonusA();
                  DialogUtil.showMessage("坐骑", "升级失败", null);
               }

               // Reset for both outcomes, and for any other value as well.
               this.panel.flashTicksB = -1;
            } else if(1602 == action) {
               this.panel.dirty = true;
               this.panel.label = strData;
               // The rest of this reply is queued to the game view (GL thread) instead of
               // running inside this callback.
               App.getInstance().getGameView().queueRunnable(new MountUpgradeTask(this, strData));
            } else if(action == 1604) {
               // The new ride state is the opposite of what the mount reports now.
               if(GameData.getInstance().roles[GameData.roleIndex].mount.isRided()) {
                  GameData.getInstance().roles[GameData.roleIndex].setMounted(false);
               } else {
                  GameData.getInstance().roles[GameData.roleIndex].setMounted(true);
               }
            }

            // Runs for every successful action so the button shows the current ride state.
            if(this.panel.rideButton != null) {
               this.panel.rideButton.setChecked(GameData.getInstance().roles[GameData.roleIndex].mount.isRided());
            }
         } else if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
            this.panel.requestPending = false;
            return;
         }

         this.panel.requestPending = false;
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
