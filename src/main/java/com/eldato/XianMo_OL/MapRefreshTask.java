/*
 * Runnable posted by MapRefreshListener. It frees resource and texture groups 11 and 22, then sets
 * the owning city scene's battleOverCode to 38 and raises busyFlag.
 */
package com.eldato.XianMo_OL;

import com.eldato.graphics.ResourcePool;

class MapRefreshTask implements Runnable {
   final MapRefreshListener owner;

   MapRefreshTask(MapRefreshListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      ResourcePool.clearGroup(11);
      ResourcePool.clearGroup(22);
      ResourcePool.clearTextureGroup(11);
      ResourcePool.clearTextureGroup(22);
      this.owner.owner.battleOverCode = 38;
      this.owner.owner.busyFlag = true;
   }
}
