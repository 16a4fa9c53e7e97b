/*
 * Image that stands in for an HTML picture and can have its content swapped later. setDrawable
 * sizes both the inner drawable and this wrapper to the inner drawable's intrinsic size. draw
 * forwards to the inner drawable, so ImageLoadTask can replace the default image in place.
 */
package com.eldato.bbs;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class PlaceholderDrawable extends BitmapDrawable {
    private Drawable drawable;
    final HtmlImageGetter owner;

    public PlaceholderDrawable(HtmlImageGetter htmlg, Drawable drawable) {
        super();
        this.owner = htmlg;
        this.setDrawable(drawable);
    }

    final void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.drawable.setBounds(0, 0, this.drawable.getIntrinsicWidth(),
                this.drawable.getIntrinsicHeight());
        this.setBounds(0, 0, this.drawable.getIntrinsicWidth(),
                this.drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        if (drawable != null) {
            drawable.draw(canvas);
        }
    }
}
