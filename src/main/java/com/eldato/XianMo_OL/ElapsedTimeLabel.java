/*
 * Draws a long as an OpenGL text label that blinks when its value changes: green for a rise, red
 * for a fall, then it settles on the new value. Between changes, the formatted text is rendered
 * once into a bitmap texture that is reused on every draw. During a blink, the text is drawn
 * directly instead. setValue and setTextSize redo the text and its measured size, and
 * releaseTexture frees the texture through the game view.
 */
package com.eldato.XianMo_OL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class ElapsedTimeLabel {
	public ElapsedTimeLabel(long value) {
		this.value = value;
		shownValue = value;
		paint = Tools.createDefaultPaint();
		paint.setTextSize(textSize);
		paint.setColor(normalColor);
		paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		updateText();
	}

	private boolean plainDigits = false;
	private String text;
	private Paint paint;
	private Texture2D cachedTexture;
	private int textWidth;
	private int textHeight;
	private long value;
	/**
	 * Value currently settled on screen. It trails value until a blink finishes.
	 */
	private long shownValue;
	private int normalColor = Color.WHITE;
	private int upColor = Color.GREEN;
	private int downColor = Color.RED;
	private int textSize = 15;
	public int posX;
	public int posY;
	private int frame = 0;
	/**需要闪烁几次*/
	private int blinkInterval = 6;
	private boolean showPrevious;

	public void updateText() {
		// When showPrevious is set, the settled value is shown instead of the newest one.
		long wh = value;
		if (showPrevious) {
			wh = shownValue;
		}
		text = wh + "";
		if (!plainDigits)
			text = CommonUtils.formatShortNumber(wh);
		textWidth = Tools.measureText(paint, text);
		textHeight = Tools.getFontHeight(paint);
	}

	public void setTextSize(int textSize3d) {
		textSize = textSize3d;
		paint.setTextSize(textSize);
		releaseTexture();
		updateText();
	}

	public void setValue(long value) {
		this.value = value;
		updateText();
	}

	public long getValue() {
		return value;
	}

	public void draw(GL10 gl, int x, int y, int z) {
		paint.setTextSize(textSize);
		int color = normalColor;
		// Only when frameCounter % 6 is 1 does the rise or fall colour show and frame grow. On all
		// other frames the colour stays normalColor. With blinkInterval 6, six such frames pass
		// before shownValue catches up.
		if (value != shownValue) {
			if (CityScene.frameCounter % 6 == 1) {
				frame++;
				if (value > shownValue) {
					color = upColor;
				} else {
					color = downColor;
				}
			} else if (CityScene.frameCounter % 6 == 4) {
				color = normalColor;
			}
			if (frame >= blinkInterval) {
				frame = 0;
				shownValue = value;
				// The old texture is dropped so the next steady draw rebuilds it from the new
				// text.
				if (cachedTexture != null) {
					App.getInstance().getGameView().releaseTexture(cachedTexture);
					cachedTexture = null;
				}
			}
			updateText();
		} else {
			frame = 0;
		}
		paint.setColor(color);
		if (frame > 0) {
			// Caching is turned off while blinking, so the coloured text is drawn fresh on each
			// call.
			GlDrawer.getInstance(gl).setTextCacheEnabled(false);
			GlDrawer.getInstance(gl).drawText5(gl, text, x, y, z,paint);
			GlDrawer.getInstance(gl).setTextCacheEnabled(true);
		} else {
			if (cachedTexture == null) {
				// The bitmap uses the size measured in updateText, and the cached image is always
				// drawn in normalColor.
				Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight,
						Bitmap.Config.ARGB_4444);
				Canvas cacher = new Canvas(bitmap);
				paint.setColor(normalColor);
				Tools.drawAnchoredText(cacher, paint, text,
						0, Tools.getFontHeight(paint)/2+1, 6);
				cachedTexture = GlDrawer.newTexture(bitmap);
			}
			if (cachedTexture != null) {
				cachedTexture.draw(gl, x, y, z);
			}
		}
	}

	public int getWidth() {
		return textWidth;
	}

	/**
	 * The existing texture is kept, so the new colour shows only once the texture is next built.
	 */
	public void setColor(int color) {
		this.normalColor = color;
	}

	public void releaseTexture() {
		if (cachedTexture != null) {
			App.getInstance().getGameView().releaseTexture(cachedTexture);
			cachedTexture = null;
		}
	}
}
