/*
 * Widget holding a TeachGuide owner that only sets its position and size when built; its draw,
 * recycle and close overrides do nothing, so it renders nothing.
 */
package com.eldato.XianMo_OL;

import android.content.Context;

import com.eldato.UI.Widget;

import javax.microedition.khronos.opengles.GL10;

class FrameView extends Widget {
    private final TeachGuide owner;

    public FrameView(TeachGuide owner, Context context, int x, int y, int width, int height) {
        super(context);
        this.owner = owner;
        setPosition(x, y);
        setSize(width, height);
    }

    @Override
    public void draw(GL10 gl) {
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }
}
