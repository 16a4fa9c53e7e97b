package com.eldato.gif;

import android.graphics.Bitmap;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays a decoded GIF as a GL sprite. All frames are laid out once on one sheet texture, in rows
 * of up to sheetColumns frames, and each draw shows the current frame's cell of that sheet. The
 * owner steps the frames with advance at its own pace (chat steps every 150 ms, text layouts
 * every fifth frame), so the GIF's own delays are not used.
 */
public class GifSprite {
	static final String logTag = GifSprite.class.getSimpleName() + " ";

	/** The sheet is kept at most this wide; more frames wrap to the next row. */
	private static final int MAX_SHEET_WIDTH = 1024;

	private final int width;
	private final int height;
	private final int frameCount;
	private int sheetColumns;
	private Texture2D sheet;
	private int frameIndex;

	public GifSprite(GifDecoder decoder) {
		this.width = decoder.getWidth();
		this.height = decoder.getHeight();
		this.frameCount = decoder.getFrameCount();
		if (frameCount > 0) {
			buildSheet(decoder);
		} else {
			DebugLog.logError(logTag, "GIF没有可显示的帧");
		}
	}

	/**
	 * The texture only holds the bitmap until its first bind uploads it on the GL thread, so this
	 * may run on any thread.
	 */
	private void buildSheet(GifDecoder decoder) {
		sheetColumns = Math.max(1, Math.min(frameCount, MAX_SHEET_WIDTH / width));
		int rows = (frameCount + sheetColumns - 1) / sheetColumns;
		Bitmap bitmap = Bitmap.createBitmap(sheetColumns * width, rows * height, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < frameCount; i++) {
			bitmap.setPixels(decoder.getFrame(i), 0, width, (i % sheetColumns) * width, (i / sheetColumns) * height,
					width, height);
		}
		sheet = GlDrawer.newTexture(bitmap);
		DebugLog.logDebugCall(logTag, "buildSheet", "GIF " + width + "x" + height + ", " + frameCount + "帧, " + sheetColumns + "列");
	}

	/**
	 * Draws the current frame with its top-left corner at (x, y).
	 */
	public void draw(GL10 gl, int x, int y) {
		draw(gl, x, y, 20, 1.0, 1.0);
	}

	/**
	 * Draws the current frame at (x, y) placed by anchor (the same anchor values as
	 * Texture2D.draw, for example 17 for top centre), scaled around that point.
	 */
	public void draw(GL10 gl, int x, int y, int anchor, double scaleX, double scaleY) {
		if (sheet != null) {
			int srcX = (frameIndex % sheetColumns) * width;
			int srcY = (frameIndex / sheetColumns) * height;
			sheet.drawPart(gl, srcX, srcY, width, height, 0, x, y, anchor, 255, scaleX, scaleY);
		}
	}

	/**
	 * Steps to the next frame. After the last frame it starts over when loop is set, and stays on
	 * the last frame otherwise.
	 */
	public void advance(boolean loop) {
		if (frameIndex < frameCount - 1) {
			frameIndex++;
		} else if (loop) {
			frameIndex = 0;
		}
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
