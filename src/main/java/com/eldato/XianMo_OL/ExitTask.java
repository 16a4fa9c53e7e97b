/*
 * Runnable posted by ExitListener. It frees resource and texture group 11 and hides and pauses the
 * function menu. Then it sets the owning city scene's battleOverCode to -4 and raises busyFlag.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.graphics.ResourcePool;

class ExitTask implements Runnable {
   final ExitListener owner;

   ExitTask(ExitListener listener) {
      this.owner = listener;
   }

   @Override
   public void run() {
      ResourcePool.clearGroup(11);
      ResourcePool.clearTextureGroup(11);
      FunctionMenu.getInstance().setModeHidden();
      FunctionMenu.getInstance().paused = true;
      this.owner.owner.battleOverCode = -4;
      this.owner.owner.busyFlag = true;
   }
}
