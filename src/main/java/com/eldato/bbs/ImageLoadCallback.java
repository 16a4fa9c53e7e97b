/*
 * Receives a loaded image together with the view it was requested for and its URL.
 */
package com.eldato.bbs;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract interface ImageLoadCallback
{
  public abstract void onImageLoaded(Drawable drawable, ImageView imageView, String url);
}
