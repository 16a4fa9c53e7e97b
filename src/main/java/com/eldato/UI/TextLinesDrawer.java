/*
 * Draws the panel's drop item names as text lines, rendered once into a bitmap and cached as the
 * panel's loadingIcon texture. It rebuilds only when loadingIcon is null and dropItemNames is set,
 * as happens after a map is selected in the grid.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class TextLinesDrawer extends Widget {
    int width6;
    int height7;
    final EliteCopyPanel owner;

    public TextLinesDrawer(EliteCopyPanel eliteCopyPanel, Context context, int width, int height) {
        super( context);
        this.owner = eliteCopyPanel;
        this.width6 = width;
        this.height7 = height;
        setSize(this.width6, this.height7);
    }

    public void draw(GL10 gl) {
        int c;
        int x = getX();
        int y = getY();
        int py;
        Canvas cv;
        if (owner.dropItemNames != null && owner.loadingIcon == null) {
            Bitmap screen = Bitmap.createBitmap(width6, height7, Bitmap.Config.ARGB_4444);
            cv = new Canvas(screen);
            py = 0;
            EliteCopyPanel.paint.setColor( owner.selectColor);
            for (c = 0; c < owner.dropItemNames.length; c++) {
                // Each baseline sits one font height below its line top: font height 20 and
                // lineGap 4 give baselines at 20, 44 and 68. Lines past height7 fall outside the
                // bitmap.
                cv.drawText(owner.dropItemNames[c], 0.0f, (float) (Tools.getFontHeight(EliteCopyPanel.paint) + py), EliteCopyPanel.paint);
                py += Tools.getFontHeight(EliteCopyPanel.paint) +  owner.lineGap;
            }
             owner.loadingIcon = GlDrawer.newTexture(screen);
        }
        if ( owner.loadingIcon != null) {
            owner.loadingIcon.draw(gl, x, y, 20);
        }
    }

    public void recycle() {
    }

    public void close() {
    }
}
