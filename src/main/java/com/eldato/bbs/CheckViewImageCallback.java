/*
 * Puts each loaded drawable straight into the given ImageView; the url and the held CheckView are
 * not used.
 */
package com.eldato.bbs;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class CheckViewImageCallback implements ImageLoadCallback {

	final CheckView checkView;

	CheckViewImageCallback(CheckView checkview) {
		this.checkView = checkview;
	}

	public void onImageLoaded(Drawable drawable, ImageView imageview, String url) {
		imageview.setImageDrawable(drawable);
	}
}
