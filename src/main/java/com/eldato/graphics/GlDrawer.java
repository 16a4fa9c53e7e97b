/*
 * Draws 2D primitives, text and digit strings through the OpenGL ES 1.0 fixed-function pipeline,
 * in screen coordinates whose y axis grows downward. getInstance hands out one drawer per GL10
 * object, and each drawer keeps its own reusable direct vertex buffers, offscreen text bitmaps and
 * a nested scissor-clip stack. View size, screen size, scale and text texture groups are static
 * and shared by all drawers. The line, rect, round-rect, arc, point and polyline methods turn
 * blending on only for translucent colors, draw, then reset the color to opaque white and any line
 * width or point size they changed back to 1. Text either comes from TextureCache or is drawn onto
 * a pooled power-of-two Canvas bitmap and uploaded as a single short-lived texture.
 */
package com.eldato.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLUtils;

import com.eldato.util.Tools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * Helper to draw lines, rectangles, arcs, and text.
 */
public class GlDrawer {

	/**
	 * Maps GL10 instances to GlDrawers.
	 */
	private static ArrayList instances = null;
	/**
	 * Finds the drawer bound to this GL10 by comparing references in the static list of GlPainter
	 * pairs, so two distinct GL10 objects each get their own drawer. On a miss a new pair is
	 * created and appended. Repeated calls with the same GL10 therefore reuse one drawer with its
	 * buffers and clip stack. The list itself is created on the first call, and nothing in this
	 * class removes entries.
	 */
	public static GlDrawer getInstance(GL10 gl) {
		if (instances != null) {
			for (int i = 0; i < instances.size(); i++) {
				GlPainter p =(GlPainter)instances.get(i);
				if (p.gl == gl) {
					return p.renderer;
				}
			}
			GlPainter p1 = new GlPainter(gl, new GlDrawer());
			instances.add(p1);
			return p1.renderer;
		} else {
			instances = new ArrayList();
			GlPainter p2 = new GlPainter(gl, new GlDrawer());
			instances.add(p2);
			return p2.renderer;
		}
	}
	
	/**
	 * Private, so drawers come only from getInstance; the offscreen text size starts at 128 by 32
	 * until ensureOffscreenBuffer replaces it.
	 */
	private GlDrawer() {
		cacheLimit = 65536;
		textWidth = 128;
		textHeight = 32;
	}
	
	/**
	 * Static, so one view size is shared by every drawer; it is only stored and returned here.
	 */
	private static int viewWidth;
	private static int viewHeight;

	/**
	 * Screen height is the reference for flipping top-down y into GL's bottom-up scissor and
	 * read-back coordinates in setClip, restoreClip and capturePixels, so it must be set before
	 * those are used.
	 */
	private static int screenWidth;
	private static int screenHeight;

	
	/**
	 * Factors applied only to scissor rectangles in setClip and restoreClip; vertices passed to
	 * the draw methods are not scaled here.
	 */
	private static float scaleX = 1;
	private static float scaleY = 1;

	public static int getViewWidth() {
		return viewWidth;
	}
	public static int getViewHeight() {
		return viewHeight;
	}
	public static void setViewSize(int w, int h) {
		viewWidth = w;
		viewHeight = h;
	}

	public static void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}
	public static int getScreenWidth() {
		return screenWidth;
	}
	public static int getScreenHeight() {
		return screenHeight;
	}
	public static Texture2D newTexture(Bitmap bmp) {
		return new Texture2D(bmp);
	}
	public static void setScaleX(float val) {
		scaleX = val;
	}
	public static void setScaleY(float val) {
		scaleY = val;
	}
	public static float getScaleX() {
		return scaleX;
	}
	public static float getScaleY() {
		return scaleY;
	}
	
	/**
	 * Vertical offset added to the scissor rectangle of new clips.
	 */
	private static int clipOffsetY;

	/**
	 * Rounds n up to a power of two. It takes the base-2 logarithm, truncates it, and bumps it
	 * once if that power is still below n. For n = 100 the log is about 6.64, 1 << 6 = 64 is too
	 * small, so the result is 1 << 7 = 128. For n of 1 or less the exponent is 0 or comes from
	 * negative infinity or NaN, and since Java masks shift counts to five bits the result is 1.
	 */
	public static int nextPowerOfTwo(int n) {
		int exp = (int) (Math.log(n) / Math.log(2));
		int result;
		if (1 << exp >= n) {
			result = 1 << exp;
		} else {
			exp++;
			result = 1 << exp;
		}
		return result;
	}
	
	/**
	 * Colors are packed as 0xAARRGGBB. Each getter masks its byte and shifts it down, and each F
	 * variant divides by 255, so 0x80FF0000 gives alpha 128 (about 0.502), red 255 (1.0) and green
	 * and blue 0.
	 */
	public static int getRed(int col) {
		return (col & 0x00FF0000) >>> 16;
	}
	public static float getRedF(int col) {
		return getRed(col) / 255f;
	}
	public static int getGreen(int col) {
		return (col & 0x0000FF00) >>> 8;
	}
	public static float getGreenF(int col) {
		return getGreen(col) / 255f;
	}
	public static int getBlue(int col) {
		return (col & 0x000000FF);
	}
	public static float getBlueF(int col) {
		return getBlue(col) / 255f;
	}
	public static int getAlpha(int col) {
		// The unsigned shift keeps alpha positive even though the masked value is a negative int;
		// a signed shift would turn 0x80000000 into -128.
		return (col & 0xFF000000) >>> 24;
	}
	public static float getAlphaF(int col) {
		return getAlpha(col) / 255f;
	}
	
	/**
	 * Enables clipping.  Supports nested clip rects.
	 * @param gl
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 */
	public void setClip(GL10 gl, int x, int y, int w, int h) {
		// The first clip is pushed unchanged. Its coordinates are stored as shorts, so values
		// outside -32768 to 32767 wrap.
		if (clipStack == null) {
			clipStack = 
				Tools.appendShortRow(clipStack, new short[] {(short)x, (short)y, (short)w, (short)h});
			// GL counts scissor rows from the bottom, so the top edge is flipped: with
			// screenHeight 480, clipOffsetY 0, scale 1, y 10 and h 50 the scissor starts at row
			// 480 - 60 = 420, and width and height are scaled.
			gl.glScissor((int)(x*getScaleX()), (int)(screenHeight+clipOffsetY - (y+h)*getScaleY()), (int)(w*getScaleX()), (int)(h*getScaleY()));
			gl.glEnable(GL10.GL_SCISSOR_TEST);
		} else {
			// A nested clip is intersected with the innermost one, and the intersection rather
			// than the requested rect is pushed and scissored. A child therefore stays inside its
			// parent, and restoreClip returns to the parent simply by popping.
			short[] top = clipStack[clipStack.length-1];
			short[] clip = Tools.intersectRect(top[0], top[1], top[2], top[3], x, y, w, h);
			if (clip != null) {
				clipStack = Tools.appendShortRow(clipStack, clip);
				gl.glScissor((int)(clip[0]*getScaleX()), (int)(screenHeight+clipOffsetY - (clip[1]+clip[3])*getScaleY()), 
						(int)(clip[2]*getScaleX()), (int)(clip[3]*getScaleY()));
			} else {
				//nested clip does not overlap the current one, so nothing is visible
				clipStack = Tools.appendShortRow(clipStack, new short[4]);
				// The all-zero entry pushed above keeps one stack level per setClip call, so
				// restoreClip stays balanced; a zero-size scissor discards every fragment.
				gl.glScissor(0, 0, 0, 0);
			}
			gl.glEnable(GL10.GL_SCISSOR_TEST);
		}
	}

	/**
	 * Disables clipping and forgets all nested clip rects.
	 * @param gl
	 */
	public void clearClip(GL10 gl) {
		// Drops the whole stack at once, so a later restoreClip finds nothing to pop and falls
		// back to the full-screen scissor.
		gl.glDisable(GL10.GL_SCISSOR_TEST);
		clipStack = null;
	}

	/**
	 * Removes the innermost clip rect and restores the previous one (or the whole screen).
	 * @param gl
	 */
	public void restoreClip(GL10 gl) {
		// Pops the innermost rect and peeks at the new top. If the stack is null or becomes empty,
		// the length access or index -1 throws, the catch swallows it and clip stays null. The
		// else branch then sets a full-screen scissor and keeps the scissor test enabled.
		short[] clip = (short[]) null;
		try {
			clipStack = Tools.removeShortRow(clipStack, clipStack.length-1);
			clip = clipStack[clipStack.length-1];
		} catch (Exception e1) {
			//no clip left on the stack
		}
		if (clip != null) {
			gl.glScissor((int)(clip[0]*getScaleX()), (int)(screenHeight - (clip[1]+clip[3])*getScaleY()), 
					(int)(clip[2]*getScaleX()), (int)(clip[3]*getScaleY()));
		} else {
			gl.glScissor(0, 0, screenWidth, screenHeight);
			gl.glEnable(GL10.GL_SCISSOR_TEST);
		}
	}
	
	/**
	 * Clip rects are rows of four shorts (x, y, w, h) in logical coordinates, innermost last; null
	 * means no clip is active.
	 */
	private short[][] clipStack;
	/**
	 * Selects the offscreen bitmap and canvas for text of at least w by h pixels, rounded up to
	 * powers of two. Sizes live as width, height pairs in offscreenSizes, with the bitmap and
	 * canvas at index i/2 in the parallel arrays, so a request for 100 by 20 looks for a 128 by 32
	 * entry. Each distinct size gets its own ARGB_4444 bitmap, kept for reuse. textWidth and
	 * textHeight are set to the rounded size either way.
	 */
	private void ensureOffscreenBuffer(int w, int h) {
		final int newWidth = GlDrawer.nextPowerOfTwo(w);
		final int newHeight = GlDrawer.nextPowerOfTwo(h);
		this.textWidth = newWidth;
		this.textHeight = newHeight;
		if (offscreenBitmaps != null) {
			// Walks the size pairs. When the last pair, where i equals length - 2, also fails to
			// match, all three arrays grow by one slot and the new bitmap is appended, so the
			// arrays stay parallel.
			for (int i = 0; i < this.offscreenSizes.length-1; i = i + 2) {
				if (this.offscreenSizes[i] == newWidth && this.offscreenSizes[i+1] == newHeight) {
					this.textBitmap = this.offscreenBitmaps[i/2];
					this.textCanvas = this.offscreenCanvases[i/2];
					break;
				} else if (i == this.offscreenSizes.length-2) {
					final int[] offscreenSizes1 = new int[this.offscreenSizes.length+2];
					final Bitmap[] offscreenBitmaps1 = new Bitmap[this.offscreenBitmaps.length+1];
					final Canvas[] offscreenCanvases1 = new Canvas[this.offscreenCanvases.length+1];
					System.arraycopy(this.offscreenSizes, 0, offscreenSizes1, 0, this.offscreenSizes.length);
					System.arraycopy(this.offscreenBitmaps, 0, offscreenBitmaps1, 0, this.offscreenBitmaps.length);
					System.arraycopy(this.offscreenCanvases, 0, offscreenCanvases1, 0, this.offscreenCanvases.length);
					final Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
					final Canvas newCanvas = new Canvas(newBitmap);
					offscreenBitmaps1[offscreenBitmaps1.length-1] = newBitmap;
					offscreenCanvases1[offscreenCanvases1.length-1] = newCanvas;
					offscreenSizes1[offscreenSizes1.length-2] = newWidth;
					offscreenSizes1[offscreenSizes1.length-1] = newHeight;
					this.offscreenBitmaps = offscreenBitmaps1;
					this.offscreenCanvases = offscreenCanvases1;
					this.offscreenSizes = offscreenSizes1;
					this.textBitmap = newBitmap;
					this.textCanvas = newCanvas;
					break;
				}
			}
		} else {
			this.offscreenBitmaps = new Bitmap[1];
			this.offscreenCanvases = new Canvas[1];
			this.offscreenSizes = new int[2];
			this.offscreenSizes[0] = newWidth;
			this.offscreenSizes[1] = newHeight;
			final Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
			final Canvas newCanvas = new Canvas(newBitmap);
			this.offscreenBitmaps[0] = newBitmap;
			this.offscreenCanvases[0] = newCanvas;
			this.textBitmap = newBitmap;
			this.textCanvas = newCanvas;
		}
	}

	/**
	 * Vanilla line. (line width=1, normal alpha)
	 * @param gl
	 * @param fromX
	 * @param fromY
	 * @param toX
	 * @param toY
	 * @param col
	 */
	public void drawLine(GL10 gl, int fromX, int fromY, int toX, int toY, int col) {
		this.drawLine(gl, fromX, fromY, toX, toY, col, 1);
	}
	
	/**
	 * Line with custom color and line width.
	 * @param gl
	 * @param fromX
	 * @param fromY
	 * @param toX
	 * @param toY
	 * @param col
	 * @param w
	 */
	public void drawLine(GL10 gl, int fromX, int fromY, int toX, int toY, int col, int w) {
		// Reuses one four-float array and a 16-byte direct buffer across calls. position(0) after
		// put rewinds the buffer, so GL reads from the start and the next call overwrites the same
		// slots.
		gl.glLineWidth(w);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		if (this.segmentCoords == null) {
			this.segmentCoords = new float[4];
		}
		this.segmentCoords[0] = fromX;
		this.segmentCoords[1] = fromY;
		this.segmentCoords[2] = toX;
		this.segmentCoords[3] = toY;
		if (this.segmentBuffer == null) {
		this.segmentBuffer = allocateFloatBuffer(this.segmentCoords.length*4);
		}
		this.segmentBuffer.put(this.segmentCoords);
		this.segmentBuffer.position(0);
		final float alpha = getAlphaF(col);
		// Blending is switched on only for translucent colors and switched off again after the
		// draw, so opaque draws skip the blend stage; every shape method here follows this
		// pattern.
		if (alpha < 1f) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.segmentBuffer);
		gl.glDrawArrays(GL10.GL_LINES, 0, this.segmentCoords.length/2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (alpha < 1f) {
			gl.glDisable(GL10.GL_BLEND);
		}
		// Restores the defaults that the other methods assume: opaque white and a line width of 1.
		gl.glColor4f(1, 1, 1, 1);
		gl.glLineWidth(1);
	}
	
	/**
	 * Draws filled or stroked round rect with top left at centerX, centerY, with an arc step of 5 degrees.
	 * @param gl
	 * @param centerX
	 * @param centerY
	 * @param w
	 * @param h
	 * @param radius
	 * @param col
	 * @param fill true to fill shape and false to stroke outline
	 * @param lineW
	 */
	public void drawRoundRect(GL10 gl, int centerX, int centerY, 
			int w, int h, int radius, int col, boolean fill, int lineW) {
		// Forwards with a 5 degree step, so each quarter-circle corner is built from 90 / 5 + 1 =
		// 19 rim points.
		drawRoundRect(gl, centerX, centerY, w, h, radius, col, fill, lineW, 5);
	}

	/**
	 * Reusable per-drawer buffers for the round rect; the index buffer is built once because its
	 * triangle layout does not change.
	 */
	private FloatBuffer roundRectFillBuffer;
	private float[] roundRectFillCoords;
	private FloatBuffer roundRectLineBuffer;
	private float[] roundRectLineCoords;
	private ShortBuffer roundRectIndices;
	
	/**
	 * Draws filled or stroked round rect with top left at centerX, centerY.
	 * @param gl
	 * @param centerX
	 * @param centerY
	 * @param w
	 * @param h
	 * @param radius
	 * @param col
	 * @param fill true to fill shape and false to stroke outline
	 * @param lineW
	 * @param angleIncrement
	 */
	public void drawRoundRect(
			GL10 gl, int centerX, int centerY,
			int w, int h, int radius, int col,
			boolean fill, int lineW, int angleIncrement) {
		if (fill) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			if (this.roundRectFillCoords == null) {
				this.roundRectFillCoords = new float[24];
			}
			// The fill is made of three rectangles. Vertices 0 to 3 span the full height between
			// the corner columns, 4 to 7 form the left strip and 8 to 11 the right strip, both
			// between the corner rows. The corner arcs below fill the remaining quarter circles.
			// With x 0, y 0, w 100, h 40 and radius 10, the middle band runs from x 10 to 90 and
			// the side strips from y 10 to 30.
			this.roundRectFillCoords[0] = centerX + radius;
			this.roundRectFillCoords[1] = centerY;
			this.roundRectFillCoords[2] = centerX + w - radius;
			this.roundRectFillCoords[3] = centerY;
			this.roundRectFillCoords[4] = centerX + radius;
			this.roundRectFillCoords[5] = centerY + h;
			this.roundRectFillCoords[6] = centerX + w - radius;
			this.roundRectFillCoords[7] = centerY + h;
			this.roundRectFillCoords[8] = centerX;
			this.roundRectFillCoords[9] = centerY + radius;
			this.roundRectFillCoords[10] = centerX + radius;
			this.roundRectFillCoords[11] = centerY + radius;
			this.roundRectFillCoords[12] = centerX;
			this.roundRectFillCoords[13] = centerY + h - radius;
			this.roundRectFillCoords[14] = centerX + radius;
			this.roundRectFillCoords[15] = centerY + h - radius;
			this.roundRectFillCoords[16] = centerX + w - radius;
			this.roundRectFillCoords[17] = centerY + radius;
			this.roundRectFillCoords[18] = centerX + w;
			this.roundRectFillCoords[19] = centerY + radius;
			this.roundRectFillCoords[20] = centerX + w - radius;
			this.roundRectFillCoords[21] = centerY + h - radius;
			this.roundRectFillCoords[22] = centerX + w;
			this.roundRectFillCoords[23] = centerY + h - radius;

			if (this.roundRectIndices == null) {
				// Each group of four vertices is ordered top-left, top-right, bottom-left,
				// bottom-right and split into triangles (a, b, c) and (b, c, d); the 18 indices
				// are passed as the count through capacity().
				this.roundRectIndices = toShortBuffer(new short[] {
						0, 1, 2,
						1, 2, 3,
						4, 5, 6,
						5, 6, 7,
						8, 9, 10,
						9, 10, 11
					});
			}
			final float alpha = getAlphaF(col);
			if (alpha < 1f) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
			if (this.roundRectFillBuffer == null) {
				this.roundRectFillBuffer = allocateFloatBuffer(this.roundRectFillCoords.length*4);
			}
			// The fill buffer is never cleared, but position(0) after each put leaves it at the
			// start, so the 24 floats are rewritten in place.
			this.roundRectFillBuffer.put(this.roundRectFillCoords);
			this.roundRectFillBuffer.position(0);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.roundRectFillBuffer);
			gl.glDrawElements(GL10.GL_TRIANGLES, this.roundRectIndices.capacity(), GL10.GL_UNSIGNED_SHORT, this.roundRectIndices);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if (alpha < 1f) {
				gl.glDisable(GL10.GL_BLEND);
			}
		} else {//line
			gl.glLineWidth(lineW);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			if (this.roundRectLineCoords == null) {
				this.roundRectLineCoords = new float[16];
			}
			// Outline mode draws only the four straight edges as separate GL_LINES segments (top,
			// bottom, left, right), each stopping radius short of the corners; the arcs below
			// close the gaps. The top and left edges sit one pixel inward.
			this.roundRectLineCoords[0] = centerX + radius;
			this.roundRectLineCoords[1] = centerY+1;
			this.roundRectLineCoords[2] = centerX + w - radius;
			this.roundRectLineCoords[3] = centerY+1;
			this.roundRectLineCoords[4] = centerX + radius;
			this.roundRectLineCoords[5] = centerY + h;
			this.roundRectLineCoords[6] = centerX + w - radius;
			this.roundRectLineCoords[7] = centerY + h;
			this.roundRectLineCoords[8] = centerX+1;
			this.roundRectLineCoords[9] = centerY + radius;
			this.roundRectLineCoords[10] = centerX+1;
			this.roundRectLineCoords[11] = centerY + h - radius;
			this.roundRectLineCoords[12] = centerX + w;
			this.roundRectLineCoords[13] = centerY + radius;
			this.roundRectLineCoords[14] = centerX + w;
			this.roundRectLineCoords[15] = centerY + h - radius;

			final float alpha = getAlphaF(col);
			if (alpha < 1f) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
			if (this.roundRectLineBuffer == null) {
				this.roundRectLineBuffer = allocateFloatBuffer(this.roundRectLineCoords.length*4);
			}
			this.roundRectLineBuffer.put(this.roundRectLineCoords);
			this.roundRectLineBuffer.position(0);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.roundRectLineBuffer);
			gl.glDrawArrays(GL10.GL_LINES, 0, this.roundRectLineCoords.length/2);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if (alpha < 1f) {
				gl.glDisable(GL10.GL_BLEND);
			}
		}
		
		// Line smoothing is enabled only around the corner arcs and turned off right after. With y
		// growing downward, 180 to 270 degrees sweeps the top-left quarter, 270 to 360 the
		// top-right, 90 to 180 the bottom-left and 0 to 90 the bottom-right. Each arc is centred
		// radius in from both edges.
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glHint(GL10.GL_LINE_SMOOTH, GL10.GL_NICEST);
		//corners
		this.drawArc(gl, centerX + radius, centerY + radius, radius, radius, 180, 270, col, fill, lineW, angleIncrement);
		this.drawArc(gl, centerX + w - radius, centerY + radius, radius, radius, 270, 360, col, fill, lineW, angleIncrement);
		this.drawArc(gl, centerX + radius, centerY + h - radius, radius, radius, 90, 180, col, fill, lineW, angleIncrement);
		this.drawArc(gl, centerX + w - radius, centerY + h - radius, radius, radius, 0, 90, col, fill, lineW, angleIncrement);
		gl.glDisable(GL10.GL_LINE_SMOOTH);
		
		gl.glLineWidth(1);
		gl.glColor4f(1, 1, 1, 1);
	}
	
	/**
	 * Draws filled or stroked rectangle with top left at x, y and dimensions specified, with default line width.
	 * @param gl
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param col
	 * @param fill true to fill shape and false to stroke outline
	 */
	public void drawRect(GL10 gl, int x, int y, int w, int h, int col, boolean fill) {
		// The 1-pixel width matters only when fill is false.
		this.drawRect(gl, x, y, w, h, col, fill, 1);
	}
	
	/**
	 * Quad and outline buffers shared across drawRect calls, allocated on first use.
	 */
	private FloatBuffer quadBuffer;
	private float[] quadCoords;
	private FloatBuffer lineBuffer;
	private float[] lineCoords;

	/**
	 * Draws filled or stroked rectangle with top left at x, y.
	 * @param gl
	 * @param x
	 * @param y
	 * @param w
	 * @param h
	 * @param col
	 * @param fill true to fill shape and false to stroke outline
	 * @param lineW
	 */
	public void drawRect(GL10 gl, int x, int y, int w, int h, int col, 
			boolean fill, int lineW) {
		if (fill) {
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			if (this.quadCoords == null) {
				this.quadCoords = new float[8];
			}
			// Vertices go top-left, top-right, bottom-left, bottom-right because GL_TRIANGLE_STRIP
			// builds its triangles from vertices (0, 1, 2) and (1, 2, 3).
			this.quadCoords[0] = x;
			this.quadCoords[1] = y;
			this.quadCoords[2] = x + w;
			this.quadCoords[3] = y;
			this.quadCoords[4] = x;
			this.quadCoords[5] = y + h;
			this.quadCoords[6] = x + w;
			this.quadCoords[7] = y + h;
			final float alpha = getAlphaF(col);
			if (alpha < 1f) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
			float[] coords = this.quadCoords;
	        if (this.quadBuffer == null) {
	        	this.quadBuffer = allocateFloatBuffer(coords.length*4);
	        } else {
	        	// clear() resets position and limit before the eight floats are refilled.
	        	this.quadBuffer.clear();
	        }
	        this.quadBuffer.put(coords);
	        this.quadBuffer.position(0);
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.quadBuffer);
	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, coords.length/2);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if (alpha < 1f) {
				gl.glDisable(GL10.GL_BLEND);
			}
		} else {
			gl.glLineWidth(lineW);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			if (this.lineCoords == null) {
				this.lineCoords = new float[16];
			}
			// Eight vertices form four independent GL_LINES segments: top, left, bottom and right.
			// Top and left sit at +1, so for x 0, y 0, w 10, h 10 the box spans 1 to 10 on both
			// axes, the same inset the round-rect outline uses.
			this.lineCoords[0] = x+1;
			this.lineCoords[1] = y+1;
			this.lineCoords[2] = x + w;
			this.lineCoords[3] = y+1;
			this.lineCoords[4] = x+1;
			this.lineCoords[5] = y+1;
			this.lineCoords[6] = x+1;
			this.lineCoords[7] = y + h;
			this.lineCoords[8] = x+1;
			this.lineCoords[9] = y + h;
			this.lineCoords[10] = x + w;
			this.lineCoords[11] = y + h;
			this.lineCoords[12] = x + w;
			this.lineCoords[13] = y+1;
			this.lineCoords[14] = x + w;
			this.lineCoords[15] = y + h;

			final float alpha = getAlphaF(col);
			if (alpha < 1f) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
			float[] coords = this.lineCoords;
	        if (this.lineBuffer == null) {
	        	this.lineBuffer = allocateFloatBuffer(coords.length*4);
	        } else {
	        	this.lineBuffer.clear();
	        }
	        this.lineBuffer.put(coords);
	        this.lineBuffer.position(0);
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.lineBuffer);
	        gl.glDrawArrays(GL10.GL_LINES, 0, coords.length/2);
	        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if (alpha < 1f) {
				gl.glDisable(GL10.GL_BLEND);
			}
			gl.glLineWidth(1);
		}
		gl.glColor4f(1, 1, 1, 1);
	}

	/**
	 * Shared by both arc modes. Its 2896 bytes hold 724 floats, or 362 x, y vertices.
	 */
	private FloatBuffer arcBuffer;

	/**
	 * Draws an elliptic arc; angles in degrees, 0 pointing right.
	 * @param gl
	 * @param centerX
	 * @param centerY
	 * @param radiusX horizontal radius
	 * @param radiusY vertical radius
	 * @param startAngle
	 * @param endAngle
	 * @param col
	 * @param fill true to fill shape and false to stroke outline
	 * @param lineW
	 * @param angleIncrement
	 */
	public void drawArc(GL10 gl, int centerX, int centerY, final int radiusX, final int radiusY, 
			int startAngle, int endAngle, int col, boolean fill, int lineW, int angleIncrement) {
		if (fill) {
			// Counts one vertex per whole step from start to end inclusive, one more for endAngle
			// when the sweep is not a multiple of the step, plus the centre that starts the fan.
			// For 0 to 90 at step 5 that is 18 + 1 + 0 + 1 = 20. For 0 to 100 at step 30 it is 3 +
			// 1 + 1 + 1 = 6, with rim points at 0, 30, 60, 90 and 100. A full 0 to 360 sweep at
			// step 1 needs 362, the buffer's capacity.
			int points = (endAngle-startAngle)/angleIncrement + 1 + (((endAngle-startAngle)%angleIncrement)!=0 ? 1 : 0) + 1;
			if (this.arcBuffer == null) {
				this.arcBuffer = allocateFloatBuffer(2896);//room for 362 vertices
			}
			// clear() resets the position so the centre goes in first, since GL_TRIANGLE_FAN fans
			// every triangle out from vertex 0.
			this.arcBuffer.clear();
			this.arcBuffer.put(centerX);
			this.arcBuffer.put(centerY);
			float x;
			float y;
			// Degrees are converted to radians. With y growing downward, increasing angles turn
			// clockwise on screen, so 90 points down. angleIncrement must be non-zero because it
			// divides the sweep. The loop stops at the last whole step not past endAngle, and the
			// block below adds endAngle itself.
			for (int ang = startAngle; ang <= endAngle; ang = ang + angleIncrement) {
				x = centerX+(float)(radiusX*Math.cos(ang*Math.PI/180.0));
				y = centerY+(float)(radiusY*Math.sin(ang*Math.PI/180.0));
				this.arcBuffer.put(x);
				this.arcBuffer.put(y);
			}
			if ( ((endAngle-startAngle) % angleIncrement) != 0) {//didn't complete full section of angle increment
				x = centerX+(float)(radiusX*Math.cos(endAngle*Math.PI/180.0));
				y = centerY+(float)(radiusY*Math.sin(endAngle*Math.PI/180.0));
				this.arcBuffer.put(x);
				this.arcBuffer.put(y);
			}
			this.arcBuffer.position(0);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			final float alpha = getAlphaF(col);
			if (alpha < 1f) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.arcBuffer);
			gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, points);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if (alpha < 1f) {
				gl.glDisable(GL10.GL_BLEND);
			}
			gl.glColor4f(1, 1, 1, 1);
		} else {
			gl.glLineWidth(lineW);
			// Same count as the fill branch minus the centre, since GL_LINE_STRIP connects only
			// the rim points; 0 to 90 at step 5 gives 19.
			int points = (endAngle-startAngle)/angleIncrement + 1 + (((endAngle-startAngle)%angleIncrement)!=0 ? 1 : 0);
			if (this.arcBuffer == null) {
				this.arcBuffer = allocateFloatBuffer(2896);//room for 362 vertices
			}
			this.arcBuffer.clear();
			float x;
			float y;
			for (int ang = startAngle; ang <= endAngle; ang = ang + angleIncrement) {
				x = centerX+(float)(radiusX*Math.cos(ang*Math.PI/180.0));
				y = centerY+(float)(radiusY*Math.sin(ang*Math.PI/180.0));
				this.arcBuffer.put(x);
				this.arcBuffer.put(y);
			}
			if ( ((endAngle-startAngle) % angleIncrement) != 0) {//didn't complete full section of angle increment
				x = centerX+(float)(radiusX*Math.cos(endAngle*Math.PI/180.0));
				y = centerY+(float)(radiusY*Math.sin(endAngle*Math.PI/180.0));
				this.arcBuffer.put(x);
				this.arcBuffer.put(y);
			}
			this.arcBuffer.position(0);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			final float alpha = getAlphaF(col);
			if (alpha < 1f) {
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.arcBuffer);
			gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, points);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if (alpha < 1f) {
				gl.glDisable(GL10.GL_BLEND);
			}
			gl.glColor4f(1, 1, 1, 1);
			gl.glLineWidth(1);
		}
	}

	/**
	 * Draws points given as x, y pairs.
	 * @param gl
	 * @param coords
	 * @param col
	 * @param size point size
	 */
	public void drawPoints(GL10 gl, float[] coords, int col, int size) {
		gl.glPointSize(size);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// A new direct buffer sized to coords is allocated on every call and replaces pointBuffer,
		// so any array length fits. coords.length / 2 points are drawn, which ignores a trailing
		// odd value.
		this.pointBuffer = allocateFloatBuffer(coords.length*4);
		this.pointBuffer.put(coords);
		this.pointBuffer.position(0);
		final float alpha = getAlphaF(col);
		if (alpha < 1f) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.pointBuffer);
		gl.glDrawArrays(GL10.GL_POINTS, 0, coords.length/2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (alpha < 1f) {
			gl.glDisable(GL10.GL_BLEND);
		}
		gl.glColor4f(1, 1, 1, 1);
		gl.glPointSize(1);
	}

	/**
	 * Draws connected line segments through points given as x, y pairs.
	 * @param gl
	 * @param coords
	 * @param col
	 * @param lineW
	 */
	public void drawPolyline(GL10 gl, float[] coords, int col, int lineW) {
		gl.glLineWidth(lineW);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Uses the same per-call buffer as drawPoints. Consecutive x, y pairs are joined, so n
		// pairs give n - 1 segments, and the strip is not closed back to the first point.
		this.pointBuffer = allocateFloatBuffer(coords.length*4);
		this.pointBuffer.put(coords);
		this.pointBuffer.position(0);
		final float alpha = getAlphaF(col);
		if (alpha < 1f) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		}
		gl.glColor4f(getRedF(col), getGreenF(col), getBlueF(col), alpha);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.pointBuffer);
		gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, coords.length/2);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		if (alpha < 1f) {
			gl.glDisable(GL10.GL_BLEND);
		}
		gl.glColor4f(1, 1, 1, 1);
		gl.glLineWidth(1);
	}

	/**
	 * Reads a screen region back into a bitmap.
	 * @param gl
	 * @param x
	 * @param y top of the region
	 * @param w
	 * @param h
	 */
	public Bitmap capturePixels(GL10 gl, int x, int y, int w, int h) {
		int[] pixels = new int[w*h];
		IntBuffer buffer = IntBuffer.wrap(pixels);
		// GL reads from a bottom-left origin, so the top-down y becomes screenHeight - y - h: with
		// screenHeight 480, y 100 and h 50 the read starts at row 330. The bytes land in the
		// wrapped pixels array, which the loop below rearranges in place.
		gl.glReadPixels(x, screenHeight - y - h, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);
		// Covers the top half of the rows, plus the middle row when h is odd: for h 5 that is rows
		// 0, 1 and 2, where row 2 mirrors itself.
		int halfRows = h/2 + (h%2 != 0 ? 1 : 0);
		//swap red and blue and flip the rows, GL reads bottom up
		for (int row = 0; row < halfRows; row++) {
			for (int col = 0; col < w; col++) {
				int index = row*w + col;
				int pixel = pixels[index];
				// Masking with ~0xff00ff keeps bits 24-31 and 8-15, and the two shifted terms
				// exchange bits 0-7 with bits 16-23, so 0xFF0000FF becomes 0xFFFF0000.
				pixels[index] = pixel & ~0xff00ff | pixel << 16 & 0xff0000 | pixel >> 16 & 0xff;
				// The mirror row gets the same byte swap before the two pixels trade places. The
				// middle row of an odd height is swapped only once because this test skips its
				// self-mirror.
				if (h - row - 1 != row) {
					int mirrorIndex = (h - row - 1)*w + col;
					int mirrorPixel = pixels[mirrorIndex];
					pixels[mirrorIndex] = mirrorPixel & ~0xff00ff | mirrorPixel << 16 & 0xff0000 | mirrorPixel >> 16 & 0xff;
					int swap = pixels[index];
					pixels[index] = pixels[mirrorIndex];
					pixels[mirrorIndex] = swap;
				}
			}
		}
		// RGB_565 stores no alpha, so the read-back alpha is dropped from the returned bitmap.
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.RGB_565);
	}
	
	/**
	 * Endpoint buffer reused by drawLine.
	 */
	private FloatBuffer segmentBuffer;
	
	private float[] segmentCoords;
	
	/**
	 * Replaced on every drawPoints or drawPolyline call.
	 */
	private FloatBuffer pointBuffer;
	
	/**
	 * Quad vertices and texture coordinates shared by the offscreen paths of drawText5 and
	 * drawText4.
	 */
	private FloatBuffer textVertexBuffer;
	private float[] textVertices;
	private FloatBuffer textTexBuffer;
	private float[] textTexCoords;
	
	/**
	 * One-slot array because glGenTextures and glDeleteTextures take arrays.
	 */
	private int[] textureIdHolder;

	/**
	 * Draws a number from a texture holding the digits 0-9 followed by a minus sign, with full alpha.
	 * @param gl
	 * @param number
	 * @param x
	 * @param y
	 * @param digits
	 * @param digitWidth
	 * @param digitHeight
	 * @param spacing
	 * @param minDigits number is padded with leading zeros to this length
	 * @param alignment
	 */
	public void drawNumber(GL10 gl, int number, int x, int y, Texture2D digits, 
			int digitWidth, int digitHeight, int spacing, int minDigits, int alignment) {
		drawNumber(gl, number, x, y, digits, digitWidth, digitHeight, spacing, minDigits, alignment, 255);
	}

	/**
	 * Draws a number from a texture holding the digits 0-9 followed by a minus sign.
	 * @param gl
	 * @param number
	 * @param x
	 * @param y
	 * @param digits
	 * @param digitWidth
	 * @param digitHeight
	 * @param spacing
	 * @param minDigits number is padded with leading zeros to this length
	 * @param alignment
	 * @param alpha
	 */
	public void drawNumber(GL10 gl, int number, int x, int y, Texture2D digits, 
			int digitWidth, int digitHeight, int spacing, int minDigits, int alignment, int alpha) {
		// Pads with leading zeros only when the string is shorter than minDigits: 42 with
		// minDigits 4 becomes "0042", while 12345 stays as it is.
		String text = String.valueOf(number);
		if (minDigits > 1 && text.length() < minDigits) {
			String padding = Tools.repeatString("0", minDigits - text.length());
			text = new StringBuilder(String.valueOf(padding)).append(text).toString();
		}
		// Centring moves x left by half the width of the drawn text's glyphs. Each glyph
		// is then placed left-aligned from there.
		if ((alignment & 1) == 1) {
			// With digitWidth 10, spacing 2 and three glyphs, the step is 12 and x moves left by
			// 36 / 2 = 18.
			x -= (digitWidth + spacing) * text.length() / 2;
		}
		for (int i = 0; i < text.length(); i++) {
			// Subtracting 48, the code of '0', maps '0' to '9' onto 0 to 9, which selects the
			// glyph at digit * digitWidth in the strip; '-' (45) maps to -3, and other characters
			// are skipped.
			byte digit = (byte) (text.charAt(i) - 48);
			if (digit >= 0 && digit <= 9) {
				// Bit 4 is tested first, then 8, then 1, so a mix such as 5 draws left-aligned,
				// and an alignment with none of these bits draws no glyphs. Left alignment places
				// glyph i at x + i * step. Right alignment places glyph i at x - (length - i - 1)
				// * step, so the last glyph sits at x.
				if ((alignment & 4) == 4) {
					digits.drawPart(gl, digit * digitWidth, 0, digitWidth, digitHeight, 
							0, x + (digitWidth + spacing) * i, y, alignment, alpha, 1.0, 1.0);
				} else if ((alignment & 8) == 8) {
					digits.drawPart(gl, digit * digitWidth, 0, digitWidth, digitHeight, 
							0, x - (text.length() - i - 1) * (digitWidth + spacing), y, alignment, alpha, 1.0, 1.0);
				} else if ((alignment & 1) == 1) {
					// Centring has already moved x, so each glyph is drawn left-anchored:
					// alignment & 0x32 keeps bits 2, 16 and 32, and | 4 adds left, turning 17 into
					// 16 | 4 = 20.
					digits.drawPart(gl, digit * digitWidth, 0, digitWidth, digitHeight, 
							0, x + (digitWidth + spacing) * i, y, alignment & 0x32 | 4, alpha, 1.0, 1.0);
				}
			} else if (digit == -3) {//minus sign, stored after the ten digits
				if ((alignment & 4) == 4) {
					digits.drawPart(gl, digitWidth * 10, 0, digitWidth, digitHeight, 
							0, x + (digitWidth + spacing) * i, y, alignment, alpha, 1.0, 1.0);
				} else if ((alignment & 8) == 8) {
					digits.drawPart(gl, digitWidth * 10, 0, digitWidth, digitHeight, 
							0, x - (text.length() - i - 1) * (digitWidth + spacing), y, alignment, alpha, 1.0, 1.0);
				} else if ((alignment & 1) == 1) {
					digits.drawPart(gl, digitWidth * 10, 0, digitWidth, digitHeight, 
							0, x + (digitWidth + spacing) * i, y, alignment & 0x32 | 4, alpha, 1.0, 1.0);
				}
			}
		}
	}

	/**
	 * Draws ninepatch image border (right and bottom edges with their corners).
	 * @param gl
	 * @param img
	 * @param x the x position to draw at (top left)
	 * @param y the y position to draw at (top left)
	 * @param width 
	 * @param height
	 * @param alpha offset added to all drawn positions
	 */
	public void drawNinePatch(GL10 gl, Texture2D img, int x, int y, int width, int height, int alpha) {
		// The box grows by marginSize on every side, so a 100 by 60 request covers 116 by 76,
		// starting 8 pixels up and to the left. Corner tiles are cornerSize square and are cut
		// from the image corners.
		final int marginSize = 8;
		final int cornerSize = 16;
		width = width+marginSize*2;
		height = height+marginSize*2;
		x = x-marginSize;
		y = y-marginSize;
		
		// The stretchable middle of the source spans the image size minus two corners. The anchors
		// passed to drawPart are bit sums: 24 is 16 | 8, 40 is 32 | 8 and 36 is 32 | 4, combining
		// the top, bottom, right and left flags used by the text alignment in this file.
		final int middleHeight = img.getHeight() - cornerSize*2;
		final int middleWidth = img.getWidth() - cornerSize*2;
		//corners: top right, bottom right, bottom left
		img.drawPart(gl, img.getWidth() - cornerSize, 0, cornerSize, cornerSize,
				0, x+width+alpha, y+alpha, 24, 255, 1.0, 1.0);
		img.drawPart(gl, img.getWidth() - cornerSize, img.getHeight() - cornerSize, cornerSize, cornerSize,
				0, x+width+alpha, y+height+alpha, 40, 255, 1.0, 1.0);
		img.drawPart(gl, 0, img.getHeight() - cornerSize, cornerSize, cornerSize,
				0, x+0+alpha, y+height+alpha, 36, 255, 1.0, 1.0);
		//middle right
		int staticX = x+width+alpha;
		int staticY = y+0+alpha+cornerSize;
		// The right edge is tiled downward between the two right corners in chunks of at most
		// middleHeight. Height 116 leaves 84 to fill, so an image 48 tall (middleHeight 16) gives
		// five 16-pixel pieces and one of 4. The loop stops once nothing is left, and stops at
		// once if middleHeight is zero or negative, since the chunk is then not positive.
		int totalHeightToFill = height - cornerSize*2;
		int totalFilled = 0;
		int nextHeight;
		while (true) {
			nextHeight = Math.min(totalHeightToFill-totalFilled, middleHeight);
			if (nextHeight > 0) {
				img.drawPart(gl, img.getWidth() - cornerSize, cornerSize, cornerSize, nextHeight, 
						0, staticX, staticY, 24, 255, 1.0, 1.0);
				totalFilled = totalFilled + nextHeight;
				staticY += nextHeight;
			} else {
				break;
			}
		}
		//bottom middle
		staticX = x+cornerSize+alpha;
		staticY = y+alpha+height;
		// The bottom edge is tiled the same way, left to right from cornerSize past x, in pieces
		// of at most middleWidth.
		int totalWidthToFill = width - cornerSize*2;
		totalFilled = 0;
		int nextWidth;
		while (true) {
			nextWidth = Math.min(totalWidthToFill-totalFilled, middleWidth);
			if (nextWidth > 0) {
				img.drawPart(gl, cornerSize, img.getHeight() - cornerSize, nextWidth, cornerSize,
						0, staticX, staticY, 36, 255, 1.0, 1.0);
				totalFilled = totalFilled + nextWidth;
				staticX += nextWidth;
			} else {
				break;
			}
		}
	}
	
	/**
	 * The pair at offscreenSizes[2k] and [2k+1] is the size of offscreenBitmaps[k] and
	 * offscreenCanvases[k].
	 */
	private int[] offscreenSizes;//width, height alternate
	private Canvas[] offscreenCanvases;

	private Bitmap[] offscreenBitmaps;

	/**
	 * Draws text from the text cache if enabled and paint is opaque, else through the offscreen buffer.
	 * @param gl
	 * @param string
	 * @param x
	 * @param y
	 * @param alignment position of text relative to x,y
	 * @param paint
	 */
	public void drawText5(GL10 gl, String string, int x, int y, int alignment, Paint paint) {
		if (string == null || string.equals("")) {
			return;
		}

		// The cache path uses only the measured width, for horizontal alignment; the offscreen
		// path also uses both values to size the bitmap.
		int textOffsetX = Tools.measureText(paint, string);
		int textOffsetY = Tools.getFontHeight(paint);
		// Alignment 0 means left | top (20). Vertical offsets use textSize - descent + 4: with
		// textSize 20 and descent 5, centring moves y up by 19 / 2 = 9 and bottom alignment by 19.
		// Horizontal centring subtracts half the width, truncated toward zero, so a width of 101
		// shifts x by 50.
		if (alignment == 0) {
			alignment = 20;//left | top
		}
		final Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		final int fontOffset = (int) paint.getTextSize();
		if ((alignment & 2) != 0) {//vertical center
			y = y + -(fontOffset-fontMetrics.descent + 4)/2;
		} else if ((alignment & 0x20) != 0) {//bottom
			y = y + -(fontOffset-fontMetrics.descent + 4);
		}
		if ((alignment & 1) != 0) {//horizontal center
			x = x + -textOffsetX/2;
		} else if ((alignment & 8) != 0) {//right
			x = x + -textOffsetX;
		}
		// The cache is used only for fully opaque paints, keyed by the string, the integer text
		// size and the color, with zero border and outline. On a miss the text is rendered once
		// with group 0, so it joins no release group, and then stored. Anchor 20 is passed because
		// x and y are already aligned.
		if (textCacheEnabled && paint.getAlpha() == 255) {
			Texture2D texture = TextureCache.find(
				string, (int)paint.getTextSize(), paint.getColor(), 0, 0, 255);
			if (texture == null) {
				texture = createText(string, paint, 0);
				TextureCache.add(texture, string, 
					(int)paint.getTextSize(), paint.getColor(), 0, 0, 255);
			}
			texture.draw(gl, x, y, 20);
		} else {
			ensureOffscreenBuffer(textOffsetX, textOffsetY);
			// Clears the whole pooled bitmap to transparent first, since it is reused and may
			// still hold an earlier string. The baseline sits at textSize - descent + 2 from the
			// top.
			textCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			textCanvas.drawText(string, 0.0f, fontOffset - fontMetrics.descent + 2, paint);
			if (textureIdHolder == null) {
				textureIdHolder = new int[1];
			}
			// Each offscreen draw deletes the previous offscreen text texture and generates a
			// fresh id, so a drawer keeps at most one such texture; textureId 0 means none yet,
			// and drawText4 shares the same id.
			if (this.textureId != 0) {
				textureIdHolder[0] = this.textureId;
				gl.glDeleteTextures(textureIdHolder.length, textureIdHolder, 0);
			}
			gl.glGenTextures(1, textureIdHolder, 0);
			this.textureId = textureIdHolder[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);			
	        // Uploads the whole power-of-two bitmap, not just the area holding text.
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.textBitmap, 0);
			// Blending is enabled for every offscreen text draw, since most of the bitmap is
			// transparent, and disabled at the end.
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			// Texture2D.smooth picks linear or nearest filtering; clamping to the edge keeps the
			// quad from sampling across the opposite border.
			if (Texture2D.smooth) {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			} else {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			}
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			if (this.textVertices == null) {
				this.textVertices = new float[8];
			}
			if (this.textTexCoords == null) {
				this.textTexCoords = new float[8];
			}
			// The quad takes the bitmap's full power-of-two size and maps texture coordinates 0 to
			// 1 across it, so texels land one to one and the text is not stretched. For a 128 by
			// 32 bitmap drawn at (10, 20), the quad spans x 10 to 138 and y 20 to 52, with t 0 on
			// the top edge for the bitmap's first row.
			this.textVertices[0] = x;
			this.textVertices[1] = y;
			this.textVertices[2] = x + this.textWidth;
			this.textVertices[3] = y;
			this.textVertices[4] = x;
			this.textVertices[5] = y + this.textHeight;
			this.textVertices[6] = x + this.textWidth;
			this.textVertices[7] = y + this.textHeight;
			this.textTexCoords[0] = 0f;
			this.textTexCoords[1] = 0f;
			this.textTexCoords[2] = 1f;
			this.textTexCoords[3] = 0f;
			this.textTexCoords[4] = 0f;
			this.textTexCoords[5] = 1f;
			this.textTexCoords[6] = 1f;
			this.textTexCoords[7] = 1f;
	        if (this.textVertexBuffer == null) {
	        	this.textVertexBuffer = allocateFloatBuffer(this.textVertices.length*4);
	        } else {
	        	this.textVertexBuffer.clear();
	        }
	        if (this.textTexBuffer == null) {
	        	this.textTexBuffer = allocateFloatBuffer(this.textTexCoords.length*4);
	        } else {
	        	this.textTexBuffer.clear();
	        }
	        this.textVertexBuffer.put(this.textVertices);
	        this.textVertexBuffer.position(0);
	        this.textTexBuffer.put(this.textTexCoords);
	        this.textTexBuffer.position(0);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textTexBuffer);
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.textVertexBuffer);
	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_BLEND);
		}
	}
	/**
	 * GL name of the last offscreen text texture; 0 until the first upload.
	 */
	private int textureId = 0;

	private int cacheLimit;

	/**
	 * Rounded size of the bitmap currently selected by ensureOffscreenBuffer, used as the size of
	 * the text quad.
	 */
	private int textWidth;

	private int textHeight;
	private Canvas textCanvas;
	private Bitmap textBitmap;

	/**
	 * Static map from a non-zero group number to a Vector of the textures created with that group,
	 * shared by all drawers so releaseGroup can free them together.
	 */
	private static HashMap textGroups;

	/**
	 * Starts false, so until it is enabled every text call takes the offscreen path.
	 */
	private boolean textCacheEnabled;
	
	public void setTextCacheEnabled(boolean b) {
		textCacheEnabled = b;
	}

	/**
	 * Draws text with a border of width 1 and full alpha.
	 * @param gl
	 * @param string
	 * @param x
	 * @param y
	 * @param stringColor
	 * @param borderColor
	 * @param alignment position of text relative to x,y
	 * @param paint
	 */
	public void drawText4(GL10 gl, String string, int x, int y, 
			int stringColor, int borderColor, int alignment, Paint paint) {
		drawText4(gl, string, x, y, stringColor, borderColor, 1, alignment, paint, 255);
	}

	/** The bordered forms under the name drawText5 (call sites name both); same as drawText4. */
	public void drawText5(GL10 gl, String string, int x, int y, int stringColor, int borderColor, int alignment, Paint paint) {
		drawText4(gl, string, x, y, stringColor, borderColor, alignment, paint);
	}

	public void drawText5(GL10 gl, String string, int x, int y, int stringColor, int borderColor, int outlineSize, int alignment, Paint paint) {
		drawText4(gl, string, x, y, stringColor, borderColor, outlineSize, alignment, paint);
	}

	public void drawText5(GL10 gl, String string, int x, int y, int stringColor, int borderColor, int outlineSize, int alignment, Paint paint, int alpha) {
		drawText4(gl, string, x, y, stringColor, borderColor, outlineSize, alignment, paint, alpha);
	}

	/**
	 * Draws text with a border in borderColor and full alpha.
	 * @param gl
	 * @param string
	 * @param x
	 * @param y
	 * @param stringColor
	 * @param borderColor
	 * @param outlineSize
	 * @param alignment position of text relative to x,y
	 * @param paint
	 */
	public void drawText4(GL10 gl, String string, int x, int y, 
			int stringColor, int borderColor, int outlineSize, int alignment, Paint paint) {
		drawText4(gl, string, x, y, stringColor, borderColor, outlineSize, alignment, paint, 255);
	}
	
	/**
	 * Draws text with a border in borderColor.
	 * @param gl
	 * @param string
	 * @param x
	 * @param y
	 * @param stringColor
	 * @param borderColor
	 * @param outlineSize
	 * @param alignment position of text relative to x,y
	 * @param paint
	 * @param alpha
	 */
	public void drawText4(GL10 gl, String string, int x, int y, 
			int stringColor, int borderColor, int outlineSize, int alignment, Paint paint, int alpha) {
		if (string == null || string.equals("")) {
			return;
		}
		
		int textOffsetX = Tools.measureText(paint, string);
		int textOffsetY = Tools.getFontHeight(paint);
		// The outline adds outlineSize on every side, so width and height each grow by twice its
		// size before alignment: text 100 wide with an outline of 2 is aligned as 104.
		textOffsetX = textOffsetX+outlineSize*2;
		textOffsetY = textOffsetY+outlineSize*2;
		if (alignment == 0) {
			alignment = 20;//left | top
		}
		final Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		final int fontOffset = (int) paint.getTextSize();
		if ((alignment & 2) != 0) {//vertical center
			y = y + -(fontOffset-fontMetrics.descent + 4)/2;
		} else if ((alignment & 0x20) != 0) {//bottom
			y = y + -(fontOffset-fontMetrics.descent + 4);
		}
		if ((alignment & 1) != 0) {//horizontal center
			x = x + -textOffsetX/2;
		} else if ((alignment & 8) != 0) {//right
			x = x + -textOffsetX;
		}
		// Here the cache key also includes both colors, the outline size and the alpha. Only an
		// alpha argument of 255 reaches the cache, whatever the paint's own alpha is. The texture
		// is drawn outlineSize up and to the left because its glyphs are rendered outlineSize in
		// from the bitmap corner.
		if (textCacheEnabled && alpha == 255) {
			Texture2D texture = TextureCache.find(
				string, (int)paint.getTextSize(), stringColor, borderColor, outlineSize, alpha);
			if (texture == null) {
				texture = createStrokedText(string, 
					stringColor, borderColor, outlineSize, alpha, paint, 0);
			    TextureCache.add(texture, string, 
					(int)paint.getTextSize(), stringColor, borderColor, outlineSize, alpha);
			}
			texture.draw(gl, x-outlineSize, y-outlineSize, 20);
		} else {
			ensureOffscreenBuffer(textOffsetX, textOffsetY);
			textCanvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
			// The caller's paint is modified: it leaves with stringColor, FILL style, stroke width
			// 1, and with its alpha replaced when alpha is in 0 to 255. setAlpha must follow
			// setColor, because setColor also sets alpha from the color value.
			paint.setColor(borderColor);
			if (alpha >= 0 && alpha <= 255) {
				paint.setAlpha(alpha);
			}
			// The outline is drawn first as a stroke of width outlineSize + 1, then the fill is
			// drawn over it at the same origin, so the fill covers the inner part of the stroke.
			paint.setStrokeWidth(outlineSize+1);
			paint.setStyle(Paint.Style.STROKE);
			textCanvas.drawText(string, outlineSize, fontOffset - fontMetrics.descent + outlineSize + 2, paint);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(stringColor);
			if (alpha >= 0 && alpha <= 255) {
				paint.setAlpha(alpha);
			}
			textCanvas.drawText(string, outlineSize, fontOffset - fontMetrics.descent + outlineSize + 2, paint);

			if (textureIdHolder == null) {
				textureIdHolder = new int[1];
			}
			if (this.textureId != 0) {
				textureIdHolder[0] = this.textureId;
				gl.glDeleteTextures(textureIdHolder.length, textureIdHolder, 0);
			}
			gl.glGenTextures(1, textureIdHolder, 0);
			this.textureId = textureIdHolder[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
			
	        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.textBitmap, 0);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			if (Texture2D.smooth) {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			} else {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			}
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			if (this.textVertices == null) {
				this.textVertices = new float[8];
			}
			if (this.textTexCoords == null) {
				this.textTexCoords = new float[8];
			}
			// Each vertex is shifted by -outlineSize to offset the outline margin in the bitmap;
			// the texture coordinates repeat drawText5's full-bitmap mapping.
			this.textVertices[0] = x - outlineSize;
			this.textVertices[1] = y - outlineSize;
			this.textVertices[2] = x + this.textWidth - outlineSize;
			this.textVertices[3] = y - outlineSize;
			this.textVertices[4] = x - outlineSize;
			this.textVertices[5] = y + this.textHeight - outlineSize;
			this.textVertices[6] = x + this.textWidth - outlineSize;
			this.textVertices[7] = y + this.textHeight - outlineSize;

			this.textTexCoords[0] = 0f;
			this.textTexCoords[1] = 0f;
			this.textTexCoords[2] = 1f;
			this.textTexCoords[3] = 0f;
			this.textTexCoords[4] = 0f;
			this.textTexCoords[5] = 1f;
			this.textTexCoords[6] = 1f;
			this.textTexCoords[7] = 1f;
	        if (this.textVertexBuffer == null) {
	        	this.textVertexBuffer = allocateFloatBuffer(this.textVertices.length*4);
	        } else {
	        	this.textVertexBuffer.clear();
	        }
	        if (this.textTexBuffer == null) {
	        	this.textTexBuffer = allocateFloatBuffer(this.textTexCoords.length*4);
	        } else {
	        	this.textTexBuffer.clear();
	        }
	        this.textVertexBuffer.put(this.textVertices);
	        this.textVertexBuffer.position(0);
	        this.textTexBuffer.put(this.textTexCoords);
	        this.textTexBuffer.position(0);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.textTexBuffer);
	        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.textVertexBuffer);
	        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_BLEND);
		}
	}

	/**
	 * Renders text into its own new power-of-two ARGB_4444 bitmap and wraps it as a Texture2D. The
	 * texture's width and height are set to the measured text size, not the bitmap size. Null
	 * input gives null. A non-zero group records the texture in textGroups for releaseGroup, while
	 * group 0 leaves it unrecorded. The paint is only read here.
	 */
	public static Texture2D createText(String string, Paint paint, int group) {
		Bitmap bmp = null;
		Texture2D t2d = null;
		if (string == null) {
			return null;
		} else {
			int width = Tools.measureText(paint, string);
			int height = Tools.getFontHeight(paint);
			final Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			final int fontOffset = (int) paint.getTextSize();
			bmp = Bitmap.createBitmap(nextPowerOfTwo(width), 
				nextPowerOfTwo(height), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bmp);
			canvas.drawText(string, 0.0f, fontOffset - fontMetrics.descent + 2, paint);
			t2d = GlDrawer.newTexture(bmp);
			t2d.setWidth(width);
			t2d.setHeight(height);
			if (group != 0) {
				if (textGroups == null) {
					textGroups = new HashMap();
				}
				// The int group is autoboxed to an Integer key, so get and put here and in
				// releaseGroup find the same entry.
				Vector texture1 = (Vector) textGroups.get(group);
				if (texture1 == null) {
					texture1 = new Vector();
					textGroups.put(group, texture1);
				}
				texture1.add(t2d);
			}
		}
		return t2d;
	}
	
	/**
	 * Releases every texture registered under the group, using the GL object from ResourcePool,
	 * then removes the entry so a later call for that group does nothing until it is refilled;
	 * unknown groups are ignored.
	 */
	public static void releaseGroup(int group) {
		if (textGroups != null) {
			Vector texture1 = (Vector) textGroups.get(group);
			if (texture1 != null) {
				for (int i = 0; texture1 != null && i < texture1.size(); i ++) {
					((Texture2D)texture1.elementAt(i)).release(ResourcePool.getGl());
				}
				textGroups.remove(group);
			}
		}
	}
	
	/**
	 * Copies the shorts into a direct buffer in native byte order, which GL reads as raw memory,
	 * and rewinds it so reads start at index 0; each short takes two bytes.
	 */
	public static ShortBuffer toShortBuffer(short[] buff) {
	ByteBuffer dbb = ByteBuffer.allocateDirect(buff.length*2); //short is 2 bytes
	dbb.order(ByteOrder.nativeOrder());
	ShortBuffer db = dbb.asShortBuffer();
	db.put(buff);
	db.position(0);
	return db;
	}
		
	/**
	 * requiredSize is in bytes, so callers pass the float count times 4. The buffer is direct and
	 * in native order for GL, starts at position 0 and holds requiredSize / 4 floats.
	 */
	public static FloatBuffer allocateFloatBuffer(int requiredSize) {
		ByteBuffer bbuf = ByteBuffer.allocateDirect(requiredSize);//size in bytes, each float uses 4 bytes
		bbuf.order(ByteOrder.nativeOrder());
		FloatBuffer fbuf = bbuf.asFloatBuffer();
		return fbuf;	
	}
	
	/**
	 * Works like createText, but paints an outline stroke and then the fill, with the same paint
	 * changes as drawText4's offscreen path. The height is textSize plus two outlines, and the
	 * baseline sits at textSize - descent + outlineSize + 1. Text 100 wide at size 20 with an
	 * outline of 2 gives 104 by 24, stored in a 128 by 32 bitmap.
	 */
	public static Texture2D createStrokedText(String string, 
			int stringColor, int outlineColor, int outlineSize, int alpha, Paint paint, int group) {
		Bitmap bmp = null;
		Texture2D t2d = null;
		if (string == null) {
			return null;
		} else {
			int width = Tools.measureText(paint, string) + outlineSize*2;
			int height = outlineSize*2 + (int) paint.getTextSize();
			final Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
			final int fontOffset = (int) paint.getTextSize();
			bmp = Bitmap.createBitmap(nextPowerOfTwo(width), 
				nextPowerOfTwo(height), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bmp);
			paint.setColor(outlineColor);
			if (alpha >= 0 && alpha <= 255) {
				paint.setAlpha(alpha);
			}
			paint.setStrokeWidth(outlineSize+1);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawText(string, outlineSize, fontOffset - fontMetrics.descent + outlineSize + 1, paint);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(stringColor);
			if (alpha >= 0 && alpha <= 255) {
				paint.setAlpha(alpha);
			}
			canvas.drawText(string, outlineSize, fontOffset - fontMetrics.descent + outlineSize + 1, paint);

			t2d = newTexture(bmp);
			t2d.setWidth(width);
			t2d.setHeight(height);
			if (group != 0) {
				if (textGroups == null) {
					textGroups = new HashMap();
				}
				Vector texture1 = (Vector) textGroups.get(group);
				if (texture1 == null) {
					texture1 = new Vector();
					textGroups.put(group, texture1);
				}
				texture1.add(t2d);
			}
		}
		return t2d;
	}

}
