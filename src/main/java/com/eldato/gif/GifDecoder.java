package com.eldato.gif;

import com.eldato.XianMo_OL.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes every frame of a GIF (87a or 89a) into full-canvas ARGB pixels. Frames are composed the
 * way a viewer shows them: each frame is drawn over the previous picture, honouring the disposal
 * method and the transparent index of its graphic control block. A broken file keeps the frames
 * decoded before the damage; with none, getFrameCount returns 0.
 */
public class GifDecoder {
	static final String logTag = GifDecoder.class.getSimpleName() + " ";

	/** LZW codes are at most 12 bits wide. */
	private static final int MAX_CODES = 4096;

	private byte[] data;
	private int pos;

	private int width;
	private int height;
	private int[] globalColors;

	// Graphic control values for the next image; they apply to that one image only.
	private int disposal;
	private int transparentIndex = -1;

	// Picture built so far, and its copy for disposal 3 (restore to previous).
	private int[] canvas;
	private int[] savedCanvas;
	// Disposal and area of the previous frame, applied before the next one is drawn.
	private int lastDisposal;
	private int lastX, lastY, lastW, lastH;

	private int[][] frames = new int[0][];

	/**
	 * @param gifBytes the whole file; when null the file is read from in
	 * @param in read to its end only when gifBytes is null; it is not closed here
	 */
	public GifDecoder(byte[] gifBytes, InputStream in) {
		data = gifBytes;
		if (data == null && in != null) {
			data = readAll(in);
		}
		if (data == null) {
			DebugLog.logError(logTag, "没有GIF数据");
		} else {
			try {
				decode();
			} catch (RuntimeException e) {
				// Truncated or malformed data: the frames finished so far are kept.
				DebugLog.logError(logTag, "GIF解码出错: " + e + ", 已解出" + frames.length + "帧");
			}
		}
		// The raw bytes and the work buffers are not needed once the frames exist.
		data = null;
		canvas = null;
		savedCanvas = null;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getFrameCount() {
		return frames.length;
	}

	/**
	 * ARGB pixels of frame index, row by row, getWidth() * getHeight() values. Transparent pixels
	 * are 0.
	 */
	public int[] getFrame(int index) {
		return frames[index];
	}

	private static byte[] readAll(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			DebugLog.logError(logTag, "读取GIF数据出错: " + e);
			return null;
		}
	}

	private void decode() {
		String signature = new String(data, 0, Math.min(6, data.length));
		if (!signature.startsWith("GIF")) {
			DebugLog.logError(logTag, "不是GIF文件");
			return;
		}
		pos = 6;
		// Logical screen descriptor.
		width = readShort();
		height = readShort();
		int packed = readByte();
		// Background colour index and pixel aspect ratio: disposal 2 clears to transparent
		// instead, and pixels are taken as square.
		readByte();
		readByte();
		if ((packed & 0x80) != 0) {
			globalColors = readColorTable(2 << (packed & 7));
		}
		if (width <= 0 || height <= 0) {
			DebugLog.logError(logTag, "GIF尺寸错误: " + width + "x" + height);
			return;
		}
		canvas = new int[width * height];

		boolean done = false;
		while (!done && pos < data.length) {
			int block = readByte();
			if (block == 0x2C) {
				readImage();
			} else if (block == 0x21) {
				readExtension();
			} else {
				// 0x3B is the trailer; anything else means the stream is damaged, and it ends here
				// too.
				done = true;
			}
		}
	}

	private void readExtension() {
		int label = readByte();
		if (label == 0xF9) {
			// Graphic control: size byte (4), flags, delay (2 bytes), transparent index.
			int size = readByte();
			int start = pos;
			int flags = readByte();
			readShort(); // delay in 1/100 s; the owner steps frames at its own pace
			int transparent = readByte();
			disposal = (flags >> 2) & 7;
			transparentIndex = (flags & 1) != 0 ? transparent : -1;
			pos = start + size;
		}
		// Application, comment and plain text blocks carry nothing the frames need.
		skipSubBlocks();
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlaced = (packed & 0x40) != 0;
		int[] colors = globalColors;
		if ((packed & 0x80) != 0) {
			colors = readColorTable(2 << (packed & 7));
		}

		int minCodeSize = readByte();
		byte[] indexes = decodeLzw(minCodeSize, iw * ih);

		// The previous frame's disposal runs now, just before this frame covers the canvas.
		if (lastDisposal == 2) {
			fillRect(lastX, lastY, lastW, lastH, 0);
		} else if (lastDisposal == 3 && savedCanvas != null) {
			System.arraycopy(savedCanvas, 0, canvas, 0, canvas.length);
		}
		if (disposal == 3) {
			if (savedCanvas == null) {
				savedCanvas = new int[canvas.length];
			}
			System.arraycopy(canvas, 0, savedCanvas, 0, canvas.length);
		}

		if (colors != null) {
			drawIndexes(indexes, colors, ix, iy, iw, ih, interlaced);
		}

		int[] frame = new int[canvas.length];
		System.arraycopy(canvas, 0, frame, 0, canvas.length);
		int[][] grown = new int[frames.length + 1][];
		System.arraycopy(frames, 0, grown, 0, frames.length);
		grown[frames.length] = frame;
		frames = grown;

		lastDisposal = disposal;
		lastX = ix;
		lastY = iy;
		lastW = iw;
		lastH = ih;
		// A graphic control block applies to the next image only.
		disposal = 0;
		transparentIndex = -1;
	}

	/**
	 * Interlaced images store rows in four passes: every 8th row from 0, every 8th from 4, every
	 * 4th from 2, then every 2nd from 1.
	 */
	private void drawIndexes(byte[] indexes, int[] colors, int ix, int iy, int iw, int ih, boolean interlaced) {
		int pass = 0;
		int step = 8;
		int row = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlaced) {
				// A short image can skip whole passes, so this may advance more than once.
				while (row >= ih && pass < 3) {
					pass++;
					if (pass == 1) {
						row = 4;
					} else if (pass == 2) {
						row = 2;
						step = 4;
					} else {
						row = 1;
						step = 2;
					}
				}
				line = row;
				row += step;
			}
			int y = iy + line;
			if (y < 0 || y >= height) {
				continue;
			}
			int src = i * iw;
			int dst = y * width;
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				int index = indexes[src + j] & 0xFF;
				// Pixels outside the canvas, transparent ones and indexes past the table are left
				// as they were.
				if (x >= 0 && x < width && index != transparentIndex && index < colors.length) {
					canvas[dst + x] = colors[index];
				}
			}
		}
	}

	private void fillRect(int x, int y, int w, int h, int color) {
		for (int row = Math.max(0, y); row < Math.min(height, y + h); row++) {
			for (int col = Math.max(0, x); col < Math.min(width, x + w); col++) {
				canvas[row * width + col] = color;
			}
		}
	}

	/**
	 * Variable-width LZW as GIF uses it: codes are packed from the low bit up, a clear code resets
	 * the table, and the code width grows by one bit whenever the table fills the current width,
	 * up to 12 bits. Short data leaves the rest of the pixels at index 0.
	 */
	private byte[] decodeLzw(int minCodeSize, int pixelCount) {
		byte[] block = readSubBlocks();
		byte[] pixels = new byte[pixelCount];
		if (minCodeSize < 1 || minCodeSize > 11) {
			return pixels;
		}
		int clearCode = 1 << minCodeSize;
		int endCode = clearCode + 1;
		int[] prefix = new int[MAX_CODES];
		byte[] suffix = new byte[MAX_CODES];
		byte[] stack = new byte[MAX_CODES + 1];
		for (int code = 0; code < clearCode; code++) {
			prefix[code] = -1;
			suffix[code] = (byte) code;
		}

		int codeSize = minCodeSize + 1;
		int nextCode = clearCode + 2;
		int oldCode = -1;
		byte first = 0;
		int bitPos = 0;
		int totalBits = block.length * 8;
		int out = 0;

		while (out < pixelCount && bitPos + codeSize <= totalBits) {
			int code = 0;
			for (int b = 0; b < codeSize; b++, bitPos++) {
				if ((block[bitPos >> 3] & (1 << (bitPos & 7))) != 0) {
					code |= 1 << b;
				}
			}
			if (code == clearCode) {
				codeSize = minCodeSize + 1;
				nextCode = clearCode + 2;
				oldCode = -1;
				continue;
			}
			if (code == endCode) {
				break;
			}
			if (oldCode == -1) {
				// The first code after a clear must be a plain pixel.
				if (code >= clearCode) {
					break;
				}
				pixels[out++] = (byte) code;
				first = (byte) code;
				oldCode = code;
				continue;
			}

			int inCode = code;
			int sp = 0;
			if (code >= nextCode) {
				// A code not yet in the table can only be the one being defined now: the old
				// string plus its own first pixel.
				if (code > nextCode) {
					break;
				}
				stack[sp++] = first;
				code = oldCode;
			}
			while (code >= clearCode) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code];
			stack[sp++] = first;

			if (nextCode < MAX_CODES) {
				prefix[nextCode] = oldCode;
				suffix[nextCode] = first;
				nextCode++;
				if (nextCode == (1 << codeSize) && codeSize < 12) {
					codeSize++;
				}
			}
			oldCode = inCode;
			while (sp > 0 && out < pixelCount) {
				pixels[out++] = stack[--sp];
			}
		}
		return pixels;
	}

	private int[] readColorTable(int count) {
		int[] colors = new int[count];
		for (int i = 0; i < count; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			colors[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
		}
		return colors;
	}

	private byte[] readSubBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			int n = Math.min(size, data.length - pos);
			out.write(data, pos, n);
			pos += n;
		}
		return out.toByteArray();
	}

	private void skipSubBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	/** Reading past the end gives 0, which ends every block loop. */
	private int readByte() {
		if (pos >= data.length) {
			pos++;
			return 0;
		}
		return data[pos++] & 0xFF;
	}

	private int readShort() {
		int low = readByte();
		return low | (readByte() << 8);
	}
}
