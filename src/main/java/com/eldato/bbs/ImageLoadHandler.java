/*
 * One handler per image request: it remembers the target ImageView and url. When a message
 * arrives, it passes the Drawable in message.obj, together with that view and url, to the
 * callback.
 */
package com.eldato.bbs;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class ImageLoadHandler extends Handler {
	
	private final String url;
	private final ImageView imageView;
	private final ImageLoadCallback callback;
	
	final ImageLoader loader;
	
	ImageLoadHandler(final ImageLoader loader, final ImageLoadCallback callback, 
			final ImageView imageView, final String url) {
		this.loader = loader;
		this.callback = callback;
		this.imageView = imageView;
		this.url = url;
	}
	
	@Override
	public void handleMessage(final Message message) {
		callback.onImageLoaded((Drawable) message.obj, imageView, url);
	}
}
