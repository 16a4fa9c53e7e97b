/*
 * A world-map node for a city. It draws its texture through MapNode and a name label above it, and
 * forwards touches that land within the given bounds to the touch listener. The image is centred
 * on (tableX, tableY). The hit box is the caller's array, shifted at touch time by the map's
 * offset minus scroll.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class TextButton extends MapNode {
	final com.eldato.XianMo_OL.WorldMap map;
	private Paint paint = Tools.createDefaultPaint();
	private String text;
	private int x;
	private int y;
	private int[] bounds;

	public TextButton(com.eldato.XianMo_OL.WorldMap owner, Context context, int cityId, String name, int tableX, int tableY, int pixelX, int pixelY, int w, int h, int[] arrays, Texture2D texture) {
		super(owner, context);
		this.map = owner;
		setImage(texture);
		// setPosition takes the top-left corner, so subtracting half the size centres the image on
		// the table point.
		setPosition(tableX - w / 2, tableY - h / 2);
		this.cityId = cityId;
		this.text = name;
		this.x = tableX;
		// The label anchor is the image's bottom edge, and draw lifts it 55 pixels. With tableY
		// 200 and h 80, the anchor is 240 and the text is drawn at 185.
		this.y = tableY + h / 2;
		this.pixelX = pixelX;
		this.pixelY = pixelY;
		bounds = arrays;
	}

	@Override
	public void draw(GL10 gl) {
		super.draw(gl);

		GlDrawer.getInstance(gl).drawText4(gl, text, x, y - 55, -1, -16777216, 17, paint);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// bounds is read as {x, y, width, height} in map coordinates.
		int[] rect = { bounds[0] + (map.offsetX - map.scrollX), bounds[1] + (map.offsetY - map.scrollY), bounds[2], bounds[3] };

		int[] touch = { (int)event.getX(), (int)event.getY(), 1, 1 };

		boolean hit = Tools.rectIntersects(rect[0], rect[1], rect[2], rect[3], touch[0], touch[1], touch[2], touch[3]);

		// The listener runs only on a hit, and the return value tells the caller whether this node
		// took the touch.
		if (hit) {
			getTouchListener().onTouch(this, event);
		}

		return hit;
	}
}
