package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.graphics.ResourcePool;

class ReturnTask implements Runnable {
   final ReturnListener owner;

   ReturnTask(ReturnListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      // The battle and battle AI references are dropped along with their resource and texture
      // groups. sitStartTime restarts from the current time.

      ResourcePool.clearGroup(12);
      this.owner.owner.battle = null;
      ResourcePool.clearGroup(17);
      this.owner.owner.battleAi = null;
      WorldMap.releaseTextures();
      ResourcePool.clearGroup(22);
      ResourcePool.clearGroup(25);
      ResourcePool.clearTextureGroup(12);
      ResourcePool.clearTextureGroup(17);
      ResourcePool.clearTextureGroup(16);
      ResourcePool.clearTextureGroup(15);
      ResourcePool.clearTextureGroup(22);
      ResourcePool.clearTextureGroup(25);
      this.owner.owner.sitStartTime = System.currentTimeMillis();
      FunctionMenu.getInstance().setModeHidden();
      // busyFlag is raised last, after all releases.
      this.owner.owner.busyFlag = true;
   }
}
