/*
 * Like the other release tasks, run hands ResourcePool's GL handle to TextureCache.releaseAll and
 * ignores the stored owner.
 */
package com.eldato.UI;

import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.TextureCache;

/**
 * 释放纹理缓存的任务
 */
class BitmapReleaseTask implements Runnable {
    
    final ChatRoomView owner;
    
    BitmapReleaseTask(ChatRoomView owner) {
        this.owner = owner;
    }
    
    @Override
    public void run() {
        TextureCache.releaseAll(ResourcePool.getGl());
    }
}
