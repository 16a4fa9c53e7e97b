/*
 * Runnable posted by ResetListener. It frees resource and texture group 11, and if a stage-select
 * menu is open it closes it, refreshes the top layer and resets FunctionMenu.sceneId to 0. It then
 * hides and pauses the function menu, sets battleOverCode to -2 and raises busyFlag.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.UI.StageSelectMenu;
import com.eldato.graphics.ResourcePool;

class ResetTask implements Runnable {
   final ResetListener owner;

   ResetTask(ResetListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      ResourcePool.clearGroup(11);
      ResourcePool.clearTextureGroup(11);
      if (StageSelectMenu.getInstance() != null) {
         StageSelectMenu.getInstance().close();
         App.getInstance().getGameView().updateTopLayer();
         FunctionMenu.sceneId = 0;
      }

      FunctionMenu.getInstance().setModeHidden();
      FunctionMenu.getInstance().paused = true;
      this.owner.owner.battleOverCode = -2;
      this.owner.owner.busyFlag = true;
   }
}
