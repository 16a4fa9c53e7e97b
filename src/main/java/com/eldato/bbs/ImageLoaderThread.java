/*
 * A background thread that downloads one image by key. It stores the image in the loader's cache
 * behind a SoftReference, so memory pressure can reclaim it. It then posts the drawable to the
 * handler as what 0, with the drawable as obj.
 */
package com.eldato.bbs;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

class ImageLoaderThread extends Thread {
    private final String key;
    private final Handler handler;
    final ImageLoader cache;

    ImageLoaderThread(ImageLoader loader, String mKey, Handler mHandler) {
    	cache = loader;
        key = mKey;
        handler = mHandler;
    }
    
    @Override
    public void run() {
        Drawable drawable = ImageLoader.downloadDrawable(cache.context, key,cache.listener);
        cache.cache.put(key, new SoftReference<Drawable>(drawable));
        Message message = handler.obtainMessage(0, drawable);
        handler.sendMessage(message);
    }
};
