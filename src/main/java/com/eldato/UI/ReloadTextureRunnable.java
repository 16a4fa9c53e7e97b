package com.eldato.UI;

import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.TextureCache;

// Passes the current GL context to the texture cache
class ReloadTextureRunnable implements Runnable {
    final EquipSoulPanel panel;

    ReloadTextureRunnable(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        // Releases every cached texture, not only this panel's, with the GL handle the pool holds
        // at run time.
        TextureCache.releaseAll(ResourcePool.getGl());
    }
}
