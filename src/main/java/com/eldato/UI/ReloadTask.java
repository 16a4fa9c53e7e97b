/*
 * Runnable that, when run, calls TextureCache.releaseAll with the GL object that ResourcePool
 * returns.
 */
package com.eldato.UI;

import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.TextureCache;

class ReloadTask implements Runnable {
    final SecretShop owner;

    ReloadTask(SecretShop owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TextureCache.releaseAll(ResourcePool.getGl());
    }
}
