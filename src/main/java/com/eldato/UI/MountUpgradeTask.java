/*
 * Carries out a successful mount advancement on the game view thread. The reply's level is applied
 * after the ingot cost is charged and stats are refreshed. The panel's dialog, star images,
 * animation and upgrade button are then updated. A reply of -1 keeps the current level.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MountData;

class MountUpgradeTask implements Runnable {

   final MountUpgradeListener2 listener;

   private final String strData;


   MountUpgradeTask(MountUpgradeListener2 listener, String strData) {
      this.listener = listener;
      this.strData = strData;
   }

   @Override
   public void run() {
      this.listener.panel.needsStatRefresh = true;
      // strData is the new level. The listener only queues this task for action 1602.
      int value = Integer.parseInt(this.strData);
      // Read before refreshStats and setLevel, so the dialog can name the mount as it was before
      // advancing.
      String oldName = GameData.getInstance().roles[GameData.roleIndex].mount.getName();
      // The ingot change is the negative of the mount's current step cost, so the cost is
      // deducted.
      GameData.getInstance().addGoldIngot(1602, 1, -GameData.getInstance().roles[GameData.roleIndex].mount.getStepA());
      this.listener.panel.flashTicksA = -1;
      MountData.refreshStats(GameData.getInstance().roles[GameData.roleIndex].mount.getId(), GameData.getInstance().roles[GameData.roleIndex].slotFlag, GameData.getInstance().roles[GameData.roleIndex], 10);
      if(value != -1) {
         GameData.getInstance().roles[GameData.roleIndex].mount.setLevel(value);
      }

      DialogUtil.showSized("坐骑", oldName + " 已经成功进阶为 " + GameData.getInstance().roles[GameData.roleIndex].mount.getName(), null, 12);
      this.listener.panel.needsRefresh = true;
      this.listener.panel.starImages = this.listener.panel.buildStarImages(GameData.getInstance().roles[GameData.roleIndex].mount);
      // The animation is reloaded for the mount's current id at the panel's image size and rewound
      // to its first frame.
      if(GameData.getInstance().roles[GameData.roleIndex].mount != null) {
         this.listener.panel.mountAnimation = GameData.getInstance().roles[GameData.roleIndex].loadMountAni(GameData.getInstance().roles[GameData.roleIndex].mount.getId(), MountPanel.getImageSize());
         DebugLog.logInfo("坐骑", "ani_mount = " + String.valueOf(this.listener.panel.mountAnimation));
         this.listener.panel.mountAnimation.setFrame(0);
      }

      if(this.listener.panel.mountAnimation != null) {
         // The farm garden view reloads its mount animation only when the panel has one.
         FarmGardenView.getInstance().loadMountAnimation();
      }

      // A mount id of 0 hides the upgrade button.
      if(GameData.getInstance().roles[GameData.roleIndex].mount.getId() == 0 && this.listener.panel.upgradeButton != null) {
         this.listener.panel.upgradeButton.setVisible(false);
      }

   }
}
