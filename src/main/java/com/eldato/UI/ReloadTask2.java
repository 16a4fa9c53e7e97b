/*
 * Runnable that calls TextureCache.releaseAll with the GL object that ResourcePool returns.
 */
package com.eldato.UI;

import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.TextureCache;

class ReloadTask2 implements Runnable {
   final FactionPanel panel;

   ReloadTask2(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public void run() {
      TextureCache.releaseAll(ResourcePool.getGl());
   }
}
