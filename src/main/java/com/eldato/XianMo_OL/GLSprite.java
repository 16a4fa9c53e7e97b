/*
 * Draws one text row several times side by side, moving it three units left on each draw, and
 * grows sprite arrays one element at a time.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

/**
 * 横向滚动并重复绘制的文本精灵
 */
class GLSprite extends TextLayout {

    final CityScene owner;

    public GLSprite(CityScene owner, Context context, Paint paintNow, int colorId) {
        super(context, paintNow, colorId);
        this.owner = owner;
    }

    /**
     * Returns a new array one longer than the input with newItem last; a null input gives a
     * one-element array, and the input array is left as it was.
     */
    public GLSprite[] appendSprite(GLSprite[] sprites, GLSprite newItem) {
        GLSprite[] newSprites;
        if (sprites == null) {
            newSprites = new GLSprite[] { newItem };
        } else {
            newSprites = new GLSprite[sprites.length + 1];
            System.arraycopy(sprites, 0, newSprites, 0, sprites.length);
            newSprites[newSprites.length - 1] = newItem;
        }
        return newSprites;
    }

    boolean finished;
    int spacing = 20;
    byte count = 1;
    int scrollX;
    int totalWidth;

    public void drawRepeated(GL10 gl, int offsetX) {
        // Each call moves the row 3 units left, so the scroll speed follows the draw rate; scrollX
        // is not wrapped in this method.
        scrollX -= 3;

        for (int i = 0; i < count; i++) {
            // Copies are spaced by the row width plus spacing: with width 100 and spacing 20, copy
            // i starts at scrollX + 120 * i, and offsetX is passed as the second coordinate.
            setPosition2(scrollX + (getRowWidth(0) + spacing) * i, offsetX);
            drawPart(gl, 0);
        }
    }
}
