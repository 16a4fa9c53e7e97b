/*
 * Renders the names of the other cities as underlined text in rows of three. The text is painted
 * once onto a bitmap and kept as the panel's pendingIcon texture, and the panel's cityRects gets
 * padded touch areas for each name. Setting pendingIcon to null makes the next draw rebuild both.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.eldato.XianMo_OL.SceneData;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class CopyMapListDrawer extends Widget {
    int entryCount;
    int width5;
    int height6;
    final EliteCopyPanel owner;

	public CopyMapListDrawer(EliteCopyPanel eliteCopyPanel, Context context, int width, int entryCount) {
		super(context);
		this.owner = eliteCopyPanel;
		this.entryCount = entryCount;
		// three city names per row
		int rows = entryCount > 0 ? (entryCount % 3 == 0 ? entryCount / 3
				: entryCount / 3 + 1) : 0;
		this.width5 = width;
		this.height6 = rows > 0 ? rows
				* (eliteCopyPanel.cityRowGap + Tools.getFontHeight(EliteCopyPanel.paint))
				- eliteCopyPanel.cityRowGap : 0;
		setSize(this.width5, this.height6);
	}
	
    public void draw(GL10 gl) {
        int x = getX();
        int y = getY();
        int px, py;
        String cityName;
        Canvas cv;
        if (owner.pendingIcon == null) {
            // Reallocated on each rebuild and sized by entryCount. A zero height returns before
            // any texture exists, so this step repeats on every frame.
            owner.cityRects = new int[entryCount][];
            if (height6 <= 0) {
                return;
            }
            Bitmap screen = Bitmap.createBitmap(width5, height6, Bitmap.Config.ARGB_4444);
            cv = new Canvas(screen);
            int c = 0;
            if (owner.cityIds != null) {
                for (int i = 0; i < owner.cityIds.length; i++) {
                    // The panel's current city is skipped and c counts only drawn names, so
                    // cityRects slots follow draw order, not cityIds order.
                    if (owner.cityIds[i] != owner.cityId) {
                        px = (c % 3) * owner.pickerOffsetX;
                        py = (c / 3) * (owner.cityRowGap + Tools.getFontHeight(EliteCopyPanel.paint)) - 2;
                        EliteCopyPanel.paint.setColor(-791759);
                        cityName = SceneData.nameOf(owner.cityIds[i]);
                        cv.drawText(cityName, (float) px, (float) (py + Tools.getFontHeight(EliteCopyPanel.paint)-2), EliteCopyPanel.paint);
                        cv.drawLine((float) px, (float) (py + Tools.getFontHeight(EliteCopyPanel.paint) + 1), (float) (px + Tools.measureText(EliteCopyPanel.paint, cityName)), (float) (py + Tools.getFontHeight(EliteCopyPanel.paint) + 1), EliteCopyPanel.paint);
                        // The touch rect is the name's box grown by 8 on every side, placed using
                        // the widget position at build time.
                        owner.cityRects[c] = new int[]{(x - 8) + px, (y - 8) + py, Tools.measureText(EliteCopyPanel.paint, cityName) + 16, Tools.getFontHeight(EliteCopyPanel.paint) + 16};
                        c++;
                    }
                }
            }
            owner.pendingIcon = GlDrawer.newTexture(screen);
        }
        if (owner.pendingIcon != null) {
            owner.pendingIcon.draw(gl, x, y, 20);
        }
    }

    public void recycle() {
    }

    public void close() {
    }
}
