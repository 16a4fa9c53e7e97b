/*
 * Runnable that, when run, passes the GL handle from ResourcePool to TextureCache.releaseAll; run
 * never reads the stored chat view.
 */
package com.eldato.UI;

import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.TextureCache;

/**
 * 释放纹理缓存的任务
 */
class BackgroundReleaseTask implements Runnable {
    
    final ChatRoomView owner;
    
    BackgroundReleaseTask(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        TextureCache.releaseAll(ResourcePool.getGl());
    }
}
