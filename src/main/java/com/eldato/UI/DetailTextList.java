/*
 * Vertical tab list for a technique detail panel. All labels are rendered once into a cached
 * texture, one row per entry. A highlight image is drawn behind the row at the parent's tabIndex,
 * and taps select a row. Selecting a different row writes parent.tabIndex and releases the
 * parent's spiritTexture, so the parent rebuilds its tab content on its next draw. Row height,
 * width and text paint come from the parent and its owner, so the parent's bounds must be set
 * before this list is built.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class DetailTextList extends Widget {
    private int rowHeight;
    public String[] lines;
    private Texture2D textTexture;
    final TechniqueDetailPanel parent;
    public DetailTextList(TechniqueDetailPanel panel, Context context, String[] lineTexts) {
        super(context);
        this.parent = panel;
        // Row height is a quarter of the parent's tab-area height, so four rows fit in view; for
        // example, a height of 200 gives 50-pixel rows.
        this.rowHeight = (panel.bounds[3]) / 4;
        // A null array leaves lines null; every loop and size calculation below treats that as
        // zero rows.
        if (lineTexts != null) {
            this.lines = lineTexts;
        }
    }

    @Override
    public void draw(GL10 gl) {
        Bitmap bitmap;
        Canvas canvas;
        int curY;
        int i;
        int x = getX();
        int y = getY();
        // The highlight is drawn every frame, centered on its own width and on the selected row,
        // so it follows tabIndex without rebuilding the text texture.
        this.parent.owner.sysBgImage.draw(gl, this.parent.owner.sysBgImage.getWidth() / 2 + x, (this.rowHeight * this.parent.tabIndex) + y + (this.rowHeight / 2), 3);
        // The text texture is built once; changing lines afterwards shows nothing new until
        // recycle clears it.
        if (this.textTexture == null && lines != null && lines.length > 0) {
            bitmap = Bitmap.createBitmap(this.parent.bounds[2], (lines == null ? 0 : lines.length) * this.rowHeight, Bitmap.Config.ARGB_4444);
            canvas = new Canvas(bitmap);
            curY = this.rowHeight / 2;
            // Text starts where the reference string would begin if centered in the highlight
            // image, shifted 12 pixels left.
            int startX = ((this.parent.owner.sysBgImage.getWidth()) - Tools.measureText(this.parent.owner.textPaint, "\u8be6\u7ec6\u4fe1\u606f")) / 2 - 12;
            i = 0;
            while (true) {
                int i2 = lines == null ? 0 : lines.length;
                if (i >= i2) {
                    break;
                }
                this.parent.owner.textPaint.setColor(this.parent.owner.focusIndex);
                // The first row gets its own fixed color; every other row uses the owner's
                // focusIndex as the paint color.
                if (i == 0) {
                    this.parent.owner.textPaint.setColor(-256);
                }
                String line = lines[i];
                // Three-character labels are split one character at a time: the first at startX,
                // the second at the width of the reference string's first two characters, and the
                // third at the reference string's full width.
                if (line.length() == 3) {
                    Tools.drawAnchoredText(canvas, this.parent.owner.textPaint, line.substring(0, line.length() / 3), startX, curY, 6);
                    Tools.drawAnchoredText(canvas, this.parent.owner.textPaint, line.substring((line.length() * 1) / 3, (line.length() * 2) / 3), startX + Tools.measureText(this.parent.owner.textPaint, "\u8be6\u7ec6"), curY, 3); // 详细
                    Tools.drawAnchoredText(canvas, this.parent.owner.textPaint, line.substring((line.length() * 2) / 3, line.length()), startX + Tools.measureText(this.parent.owner.textPaint, "\u8be6\u7ec6\u4fe1\u606f"), curY, 10); // 详细信息
                } else if (i > 1) {
                    Tools.drawAnchoredText(canvas, this.parent.owner.textPaint, line, startX, curY, 6);
                } else {
                    Tools.drawAnchoredText(canvas, this.parent.owner.textPaint, line.substring(0, line.length() / 2), startX, curY, 6);
                    Tools.drawAnchoredText(canvas, this.parent.owner.textPaint, line.substring(line.length() / 2, line.length()), startX + Tools.measureText(this.parent.owner.textPaint, "\u8be6\u7ec6\u4fe1\u606f"), curY, 10); // 详细信息
                }
                curY += this.rowHeight;
                i++;
            }
            this.textTexture = GlDrawer.newTexture(bitmap);
        }
        if (this.textTexture != null) {
            this.textTexture.draw(gl, x, y, 20);
        }
    }

    /**
     * Only touch-up (action 1) can select a row, and every event reports as handled. Each row is
     * hit-tested as a rectangle as wide as the highlight image and one row high.
     */
    public boolean handleTap(MotionEvent event) {
        if (event.getAction() == 1) {
            for (int i = 0; i < (lines == null ? 0 : lines.length); i++) {
                if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, getX(), (this.rowHeight * i) + getY(), this.parent.owner.sysBgImage.getWidth(), this.rowHeight)) {
                    // Tapping the row that is already selected changes nothing, so the parent
                    // keeps its content texture.
                    if (this.parent.tabIndex != i) {
                        this.parent.tabIndex = i;
                        if (this.parent.spiritTexture != null) {
                            App.getInstance().getGameView().releaseTexture(this.parent.spiritTexture);
                            this.parent.spiritTexture = null;
                        }
                    }
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public int getWidth2() {
        return this.parent.bounds[2];
    }

    @Override
    public int getHeight2() {
        // The height is the number of rows times the row height, and zero when lines is null.
        return this.rowHeight * (lines == null ? 0 : lines.length);
    }

    @Override
    public void close() {
        recycle();
    }

    @Override
    public void recycle() {
        // Releases only the cached text texture; the next draw rebuilds it from lines.
        if (this.textTexture != null) {
            App.getInstance().getGameView().releaseTexture(this.textTexture);
            this.textTexture = null;
        }
    }
}
