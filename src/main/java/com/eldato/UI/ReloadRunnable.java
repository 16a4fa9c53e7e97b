/*
 * Runnable that releases every texture held by TextureCache, passing the GL object obtained from
 * ResourcePool at the time it runs.
 */
package com.eldato.UI;

import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.TextureCache;

class ReloadRunnable implements Runnable {
   final PartnerSummonScreen screen;

   ReloadRunnable(PartnerSummonScreen screen) {
      this.screen = screen;
   }

   @Override
   public void run() {
      TextureCache.releaseAll(ResourcePool.getGl());
   }
}
