/*
 * Wraps an Android Bitmap as an OpenGL ES 1.x texture and draws rectangular parts of it as
 * textured quads. The constructor pads the bitmap to the size from GlDrawer.nextPowerOfTwo when
 * needed, or adjusts its alpha through Tools.adjustBitmap. The first bind uploads the pixels, then
 * recycles the bitmap. Every draw variant funnels into drawPartAnchored, which binds and sets
 * filtering from the shared static smooth flag. It then builds vertex and texture coordinates from
 * the anchor and transform codes, draws a triangle strip and restores GL state. release deletes
 * the GL texture and recycles any bitmap not yet uploaded.
 */
package com.eldato.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.util.Log;

import com.eldato.util.Tools;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Texture2D {

	/**
	 * Created on the first padded texture and then shared by all later ones.
	 */
	private static Paint paint;
	/**
	 * Read on every draw, so changing it switches linear or nearest filtering for all textures
	 * from their next draw onward.
	 */
	public static boolean smooth = true;

	/**
	 * When true, most bitmaps keep their own size and bind uploads raw pixels through glTexImage2D
	 * instead of GLUtils.
	 */
	private static boolean noResize = false;
	private static boolean logEnabled;

	/**
	 * Holds the pixels only until the first successful bind or a release; after either it is null
	 * and cannot be uploaded again.
	 */
	private Bitmap bitmap = null;
	private int textureId = 0;
	private int maxSize = 65536;
	private byte bytesPerPixel = 4;

	private float[] vertices = null;
	private float[] texCoords = null;

	/**
	 * width and height are the logical size used by the draw helpers; texWidth and texHeight are
	 * the uploaded size and divide every texture coordinate.
	 */
	private int width;
	private int height;
	private int texWidth;
	private int texHeight;

	/**
	 * Allocated on the first draw and refilled on each later one, so drawing from several threads
	 * at once would share them.
	 */
	private FloatBuffer vertexStream;
	private FloatBuffer texCoordStream;

	private String name;

	private boolean released;

	public Texture2D(Bitmap bitmap) {
		this(bitmap, false, 255);
	}

	/**
	 * Takes ownership of bitmap: when padding is needed the caller's bitmap is recycled. exactSize
	 * or an alpha below 255 always leads through Tools.adjustBitmap.
	 */
	public Texture2D(Bitmap bitmap, boolean exactSize, int alpha) {
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();

		// With noResize, only a plain fully opaque request keeps the original size; any other
		// request is still padded.
		if (Texture2D.noResize && !exactSize && alpha == 255) {
			this.texWidth = this.width;
			this.texHeight = this.height;
		} else {
			this.texWidth = GlDrawer.nextPowerOfTwo(this.width);
			this.texHeight = GlDrawer.nextPowerOfTwo(this.height);
		}

		// Only getByteSize reads this.
		if (bitmap.hasAlpha())
			this.bytesPerPixel = 4;
		else
			this.bytesPerPixel = 2;

		if (Texture2D.noResize && !exactSize && alpha == 255) {
			this.bitmap = bitmap;
		} else if (this.width == this.texWidth && this.height == this.texHeight && !exactSize && alpha >= 255) {
			this.bitmap = bitmap;
		} else {
			// The source is drawn at the origin, so padding fills the right and bottom edges and
			// texture coordinates still start at 0. Opaque sources become RGB_565; alpha sources
			// become ARGB_4444 when exactSize or translucent, else ARGB_8888.
			if (this.width != this.texWidth || this.height != this.texHeight) {
				// 贴图的尺寸必须是2的n次方倍，所以这里要调整大小到2的n次方倍。
				if (paint == null)
					paint = Tools.createDefaultPaint();
				Bitmap newBitmap = Bitmap.createBitmap(this.texWidth, this.texHeight, bitmap.hasAlpha() ? ((exactSize || alpha < 255) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888) : Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(newBitmap);
				canvas.drawBitmap(bitmap, 0, 0, paint);
				bitmap.recycle();
				bitmap = newBitmap;
			}

			// 根据alpha值调整bitmap
			if (!exactSize && alpha >= 255) {
				this.bitmap = bitmap;
			} else {
				this.bitmap = Tools.adjustBitmap(bitmap, alpha, exactSize);
			}
		}
	}

	public static void setSmooth(boolean smooth) {
		Texture2D.smooth = smooth;
	}

	public String getName() {
		return name;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Can be called repeatedly; later calls find a zero id and null bitmap and do nothing.
	 * released is set only when a GL texture existed, so a never-bound texture keeps reporting
	 * false.
	 */
	public void release(GL10 gl) {
		if (this.textureId != 0) {
			if (logEnabled)
				Log.v("Texture2D", "清除" + getName() + " id=" + textureId + "的纹理");
			gl.glDeleteTextures(1, new int[] { this.textureId }, 0);
			this.textureId = 0;
			this.released = true;
		}

		if (this.bitmap != null) {
			if (this.bitmap.isRecycled() == false) {
				this.bitmap.recycle();
			}

			this.bitmap = null;
		}
	}

	public void draw(GL10 gl, int x, int y, int anchor) {
		// Uses the logical size, which setWidth and setHeight can change, and the same point for
		// rotation and placement.
		drawPartRotated(gl, 0, 0, this.getWidth(), this.getHeight(), 0, x, y, anchor, 255, 1.0, 1.0, 0);
	}

	public void drawRotated(GL10 gl, int x, int y, int anchor, int rotationAngle) {
		drawPartRotated(gl, 0, 0, this.getWidth(), this.getHeight(), 0, x, y, anchor, 255, 1.0, 1.0, rotationAngle);
	}

	public void drawScaled(GL10 gl, int x, int y, int anchor, int alpha, double scaleX, double scaleY) {
		drawPartRotated(gl, 0, 0, this.getWidth(), this.getHeight(), 0, x, y, anchor, alpha, scaleX, scaleY, 0);
	}

	public void drawScaledRotated(GL10 gl, int x, int y, int anchor, int alpha, double scaleX, double scaleY, int rotationAngle) {
		drawPartRotated(gl, 0, 0, this.getWidth(), this.getHeight(), 0, x, y, anchor, alpha, scaleX, scaleY, rotationAngle);
	}

	public void drawPart(GL10 gl, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor, int alpha, double scaleX, double scaleY) {
		drawPartRotated(gl, srcX, srcY, width, height, transform, x, y, anchor, alpha, scaleX, scaleY, 0);
	}

	public void drawPartRotated(GL10 gl, int srcX, int srcY, int width, int height, int transform, int anchorX, int anchorY, int anchor, int alpha, double scaleX, double scaleY,
			int rotationAngle) {
		// Passes the one point as both rotation pivot and placement anchor.
		drawPartAnchored(gl, srcX, srcY, width, height, transform, anchorX, anchorY, anchorX, anchorY, anchor, alpha, scaleX, scaleY, rotationAngle);
	}

	/**
	 * Draws the source rectangle srcX,srcY,width,height, mirrored or turned by transform (0 to 7).
	 * It is placed by anchor at the position point, then rotated and scaled about the rotation
	 * point. It throws IllegalArgumentException for an anchor with conflicting or missing bits.
	 */
	public void drawPartAnchored(GL10 gl, int srcX, int srcY, int width, int height, int transform, int rotationAnchorX, int rotationAnchorY, int positionAnchorX, int positionAnchorY, int anchor,
			int alpha, double scaleX, double scaleY, int rotationAngle) {
		// Binding first triggers the lazy upload; without a texture id nothing is drawn.
		this.bind(gl);

		if (this.isReleased() || this.getTextureId() == 0)
			return;

		if (Texture2D.smooth) {
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		} else {
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
		}

		// 设置转换矩阵
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();

		// Translate, rotate, scale, translate back: the quad turns and scales about the rotation
		// point, not the origin.
		gl.glTranslatef(rotationAnchorX, rotationAnchorY, 0f);
		gl.glRotatef(rotationAngle, 0f, 0f, 1f);
		gl.glScalef((float) scaleX, (float) scaleY, 1f);
		gl.glTranslatef(-rotationAnchorX, -rotationAnchorY, 0f);

		// 设置纹理的拉伸图案
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

		// 设置透明度
		float a = alpha / 255.0f;
		// Color is changed only for translucent draws and reset at the end, so opaque draws leave
		// it alone.
		if (a < 1.0f) {
			gl.glColor4f(1.0f, 1.0f, 1.0f, a);
		}

		// 启动纹理坐标和几何坐标
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // 启动纹理坐标
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY); // 启动几何坐标

		if (vertices == null)
			vertices = new float[8];
		if (texCoords == null)
			texCoords = new float[8];

		float realWidth = width * 1.0f;
		float realHeight = height * 1.0f;

		// 这几种变换需要交换宽高
		switch (transform) {
		case 4:
		case 5:
		case 6:
		case 7: {
			realWidth = height * 1.0f;
			realHeight = width * 1.0f;
		}
			break;
		}

		float drawXOffset = 0;
		float drawYOffset = 0;
		boolean anchorFound = true;
		// 0 becomes 20, which is 0x10 plus 0x04, so both offsets stay zero and the point is the
		// top-left corner.
		if (anchor == 0) {
			anchor = 20;
		}
		// 垂直方向的锚点
		if ((anchor & 0x10) != 0) {
			if ((anchor & 0x22) != 0) {
				anchorFound = false;
			}
		} else if ((anchor & 0x20) != 0) {
			if ((anchor & 0x02) != 0) {
				anchorFound = false;
			} else {
				drawYOffset -= realHeight;
			}
		} else if ((anchor & 0x02) != 0) {
			// The half is truncated: a height of 33 gives (int)33 >>> 1 = 16, so the offset is
			// -16.
			drawYOffset -= (int) (realHeight) >>> 1;
		} else {
			anchorFound = false;
		}

		// 水平方向的锚点
		if ((anchor & 0x04) != 0) {
			if ((anchor & 0x09) != 0) {
				anchorFound = false;
			}
		} else if ((anchor & 0x08) != 0) {
			if ((anchor & 0x01) != 0) {
				anchorFound = false;
			} else {
				drawXOffset -= realWidth;
			}
		} else if ((anchor & 0x01) != 0) {
			drawXOffset -= (int) (realWidth) >>> 1;
		} else {
			anchorFound = false;
		}

		// Undoes the pushed matrix, client states and color before throwing so the caller's GL
		// state stays balanced.
		if (!anchorFound) {
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glPopMatrix();
			if (a < 1.0f) {
				gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			}
			throw new IllegalArgumentException("Bad Anchor");
		}

		// Corners go top-left, top-right, bottom-left, bottom-right, the order a four-vertex
		// triangle strip needs.
		vertices[0] = positionAnchorX + drawXOffset;
		vertices[1] = positionAnchorY + drawYOffset;
		vertices[2] = positionAnchorX + realWidth + drawXOffset;
		vertices[3] = positionAnchorY + drawYOffset;
		vertices[4] = positionAnchorX + drawXOffset;
		vertices[5] = positionAnchorY + realHeight + drawYOffset;
		vertices[6] = drawXOffset + (realWidth + positionAnchorX);
		vertices[7] = drawYOffset + (realHeight + positionAnchorY);

		// Coordinates are normalised by the padded size: srcX 16, width 32 on a 64-wide texture
		// gives u from 0.25 to 0.75. Each case only reorders which corner gets which coordinate;
		// an unknown code leaves the previous draw's values.
		switch (transform) {
		case 0:
			texCoords[0] = (float) srcX / this.texWidth;
			texCoords[1] = (float) srcY / this.texHeight;
			texCoords[2] = (float) (srcX + width) / this.texWidth;
			texCoords[3] = (float) srcY / this.texHeight;
			texCoords[4] = (float) srcX / this.texWidth;
			texCoords[5] = (float) (srcY + height) / this.texHeight;
			texCoords[6] = (float) (srcX + width) / this.texWidth;
			texCoords[7] = (float) (srcY + height) / this.texHeight;
			break;
		case 1:
			texCoords[0] = (float) srcX / this.texWidth;
			texCoords[1] = (float) (srcY + height) / this.texHeight;
			texCoords[2] = (float) (srcX + width) / this.texWidth;
			texCoords[3] = (float) (srcY + height) / this.texHeight;
			texCoords[4] = (float) srcX / this.texWidth;
			texCoords[5] = (float) srcY / this.texHeight;
			texCoords[6] = (float) (srcX + width) / this.texWidth;
			texCoords[7] = (float) srcY / this.texHeight;
			break;
		case 2:
			texCoords[0] = (float) (srcX + width) / this.texWidth;
			texCoords[1] = (float) srcY / this.texHeight;
			texCoords[2] = (float) srcX / this.texWidth;
			texCoords[3] = (float) srcY / this.texHeight;
			texCoords[4] = (float) (srcX + width) / this.texWidth;
			texCoords[5] = (float) (srcY + height) / this.texHeight;
			texCoords[6] = (float) srcX / this.texWidth;
			texCoords[7] = (float) (srcY + height) / this.texHeight;
			break;
		case 3:
			texCoords[0] = (float) (srcX + width) / this.texWidth;
			texCoords[1] = (float) (srcY + height) / this.texHeight;
			texCoords[2] = (float) srcX / this.texWidth;
			texCoords[3] = (float) (srcY + height) / this.texHeight;
			texCoords[4] = (float) (srcX + width) / this.texWidth;
			texCoords[5] = (float) srcY / this.texHeight;
			texCoords[6] = (float) srcX / this.texWidth;
			texCoords[7] = (float) srcY / this.texHeight;
			break;
		case 4:
			texCoords[0] = (float) srcX / this.texWidth;
			texCoords[1] = (float) srcY / this.texHeight;
			texCoords[2] = (float) srcX / this.texWidth;
			texCoords[3] = (float) (srcY + height) / this.texHeight;
			texCoords[4] = (float) (srcX + width) / this.texWidth;
			texCoords[5] = (float) srcY / this.texHeight;
			texCoords[6] = (float) (srcX + width) / this.texWidth;
			texCoords[7] = (float) (srcY + height) / this.texHeight;
			break;
		case 5:
			texCoords[0] = (float) srcX / this.texWidth;
			texCoords[1] = (float) (srcY + height) / this.texHeight;
			texCoords[2] = (float) srcX / this.texWidth;
			texCoords[3] = (float) srcY / this.texHeight;
			texCoords[4] = (float) (srcX + width) / this.texWidth;
			texCoords[5] = (float) (srcY + height) / this.texHeight;
			texCoords[6] = (float) (srcX + width) / this.texWidth;
			texCoords[7] = (float) srcY / this.texHeight;
			break;
		case 6:
			texCoords[0] = (float) (srcX + width) / this.texWidth;
			texCoords[1] = (float) srcY / this.texHeight;
			texCoords[2] = (float) (srcX + width) / this.texWidth;
			texCoords[3] = (float) (srcY + height) / this.texHeight;
			texCoords[4] = (float) srcX / this.texWidth;
			texCoords[5] = (float) srcY / this.texHeight;
			texCoords[6] = (float) srcX / this.texWidth;
			texCoords[7] = (float) (srcY + height) / this.texHeight;
			break;
		case 7:
			texCoords[0] = (float) (srcX + width) / this.texWidth;
			texCoords[1] = (float) (srcY + height) / this.texHeight;
			texCoords[2] = (float) (srcX + width) / this.texWidth;
			texCoords[3] = (float) srcY / this.texHeight;
			texCoords[4] = (float) srcX / this.texWidth;
			texCoords[5] = (float) (srcY + height) / this.texHeight;
			texCoords[6] = (float) srcX / this.texWidth;
			texCoords[7] = (float) srcY / this.texHeight;
			break;
		}

		if (this.vertexStream == null) {
			vertexStream = GlDrawer.allocateFloatBuffer(vertices.length * 4);
		} else {
			vertexStream.clear();
		}
		if (this.texCoordStream == null) {
			texCoordStream = GlDrawer.allocateFloatBuffer(texCoords.length * 4);
		} else {
			texCoordStream.clear();
		}

		vertexStream.put(vertices);
		// Rewinds after filling so GL reads the coordinates from the start.
		vertexStream.position(0);
		texCoordStream.put(texCoords);
		texCoordStream.position(0);

		gl.glEnable(GL10.GL_TEXTURE_2D); // 启动纹理
		gl.glEnable(GL10.GL_BLEND); // 启用混合
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordStream); // 指定纹理坐标
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, this.vertexStream); // 指定几何坐标

		// Blending and texturing are enabled only around this call and disabled right after.
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

		// 关闭纹理坐标和几何坐标
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);

		gl.glPopMatrix();

		if (a < 1.0f) {
			// 恢复颜色，各分量乘以1.0f即不作任何改变
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
	}

	public int getTextureId() {
		return textureId;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Generates and uploads the texture on first use, then binds it on every call. Once the bitmap
	 * is gone after upload or release, no new id is made.
	 */
	public void bind(GL10 gl) {
		if (textureId == 0) {
			if (this.isReleased() || this.bitmap == null)
				return;

			int[] textures = new int[1];

			// 产生纹理
			gl.glGenTextures(1, textures, 0);
			textureId = textures[0];
			if (textureId != 0 && Texture2D.logEnabled)
				Log.v("Texture2D", "绑定纹理:" + this.getName() + " id=" + textureId);

			if (textureId != 0 && bitmap != null) {
				// 绑定纹理
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);

				// Reads the pixels out and recycles the bitmap before upload, so the raw array is
				// the only copy.
				if (Texture2D.noResize) {
					int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
					int cw = bitmap.getWidth();
					int ch = bitmap.getHeight();
					bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
					bitmap.recycle();
					bitmap = null;

					for (int i = 0; i < pixels.length; i++) {
						int a = GlDrawer.getAlpha(pixels[i]);
						int r = GlDrawer.getRed(pixels[i]);
						int g = GlDrawer.getGreen(pixels[i]);
						int b = GlDrawer.getBlue(pixels[i]);
						// Repacks with red in the low byte and blue in bits 16 to 23, swapping red
						// and blue relative to the component order read out.
						pixels[i] = (a << 24) | (b << 16) | (g << 8) | r;
					}

					IntBuffer pixelBuffer = IntBuffer.allocate(pixels.length);
					pixelBuffer.put(pixels);
					gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, cw, ch, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixelBuffer);
				} else {
					// 载入纹理
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, this.bitmap, 0);
					bitmap.recycle(); // 原图象的bitmap已经释放，之后的bind不会再度装载。
					bitmap = null;
				}
			}
		}

		// 作为纹理使用
		if (textureId != 0)
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public boolean isReleased() {
		return this.released;
	}

	/**
	 * Estimate from the padded size, 4 bytes per pixel with alpha or 2 without; a 128 by 64 alpha
	 * texture gives 32768.
	 */
	public long getByteSize() {
		return this.texWidth * this.texHeight * this.bytesPerPixel;
	}

	public int getTexWidth() {
		return texWidth;
	}

	public int getTexHeight() {
		return texHeight;
	}
}
