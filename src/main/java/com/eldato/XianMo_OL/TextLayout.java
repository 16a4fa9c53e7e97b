/*
 * Parses a marked-up string into rows of text textures, images, sprite animations and GIF sprites,
 * then draws those rows inside a box, with optional auto-scrolling. addText calls parseAndLayout,
 * which splits the input into lines, reads tags, wraps at boxWidth and appends to three parallel
 * stores. These are elements (the drawable objects), rowMetrics (row index, width, height and
 * per-kind values) and elementTypes (a kind code), and index i means the same item in all three.
 * Text pieces are stored as strings first and turned into textures at the end of each call. The
 * drawing methods group entries by row index and place them left to right, so setSize must come
 * before addText for wrapping to use the intended width.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.UI.Widget;
import com.eldato.UI.ScrollBar;
import com.eldato.UI.ItemList;
import com.eldato.util.AppConfig;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.gif.GifDecoder;
import com.eldato.gif.GifSprite;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * TextLayout advanced text layout engine with word-wrap, markup, scrolling.
 */
public class TextLayout extends Widget {
	private static final String TAG = TextLayout.class.getSimpleName() + " ";
	/**
	 * Box origin and size. boxWidth is the wrap width that addText passes on, and both size values
	 * bound the clip and the scrolling in drawLayout.
	 */
	public int posX, posY, boxWidth, boxHeight;
	static byte ALIGN_CENTER = 1;
	static byte ALIGN_RIGHT = 2;
	private Vector elements;
	/**
	 * One row per element: [0] row index, [1] width, [2] height, then kind-specific values. These
	 * are colour and outline colour for text, frame count for framed textures, and the vertical
	 * anchor for animations.
	 */
	private long[][] rowMetrics;
	/**
	 * Kind code per element as set by parseAndLayout: 0 plain text, 1 image, 2 framed texture, 3
	 * outlined text, 4 animation, 8 GIF; drawRow also handles 6 and 7.
	 */
	private byte[] elementTypes;
	/**
	 * Scroll offsets in pixels, zero or negative; drawLayout lowers them by 2 per call while the
	 * content overflows the box.
	 */
	private short scrollH, scrollV;
	/**
	 * Counts calls of pause before scrolling starts and before the offset snaps back to zero; the
	 * vertical and horizontal modes share it, and drawLayout sets scrollDelayMax to 8 on every
	 * call.
	 */
	private short scrollDelay;
	private short scrollDelayMax;

	private int lineSpacing;

	/**
	 * Index of the row being filled, so getRowCount reports lineCount + 1 once any element exists.
	 */
	private int lineCount;
	private Paint paint;
	int styleId;
	/**
	 * Alignment bytes appended as rows end, read by row index in drawLayout when no alignment is
	 * forced; being non-null also tells parseAndLayout that earlier text exists.
	 */
	private byte[] pageBreaks;
	/**
	 * Rectangle that draw() tests each row against; while it is null, draw() renders nothing.
	 */
	private ItemList clipArea;
	private ScrollBar scroller;
	/**
	 * Colours chosen by single-digit tags such as <2> or <1-3>, with the digit counted from 1.
	 */
	private long[] palette = new long[] { -6474982L, -16711936L, -16776961L, -27136L };

	Vector items = new Vector<>();

	/**
	 * The Paint is stored by reference and parseAndLayout sets its colour while rasterising text,
	 * so the caller's Paint ends up holding the last text colour used.
	 */
	public TextLayout(Context context, Paint paint, int style) {
		super(context);
		init();
		this.paint = paint;
		this.styleId = style;
		scroller = new ScrollBar();
		scroller.setMode(0);
	}

	/**
	 * Builds this call's elements in local lists and appends them to the shared stores at the end.
	 * track records what the content before the next "</>" means: 0 coloured text, 3 outlined
	 * text, 1 image name, 2 framed texture spec, 4 animation name, 8 GIF resource. Line width only
	 * grows under tracks 0 and 3, because under the other tracks the buffer holds a resource name
	 * rather than visible text.
	 */
	private void parseAndLayout(String text, String seperator, int maxWidth,
			int color, byte align) {
		String[] lines = Tools.split2(text, "\r\n");
		if (lines == null) {
			return;
		}
		int fontHeight;
		int lineWidth, rowHeight, elementWeight;
		int offset, textColor;
		byte[] byteArray = null;
		// A null, empty or CRLF separator leaves the CRLF split as it is; otherwise each line is
		// split again and every piece is treated as its own source line, starting its own row.
		if (seperator != null && !seperator.equals("")
				&& !seperator.equals("\r\n")) {
			Vector pieces = new Vector<>();
			for (int i1 = 0; i1 < lines.length; ++i1) {
				String[] parts = Tools.split2(lines[i1], seperator);
				for (int i2 = 0; parts != null && i2 < parts.length; ++i2) {
					pieces.addElement(parts[i2]);
				}
			}
			if (pieces.size() > 0) {
				lines = new String[pieces.size()];
				pieces.copyInto(lines);
			} else {
				lines = null;
			}
		}

		Vector textList = new Vector<>();
		Vector metricList = new Vector<>();
		int track = 0;
		long currentColor = color;
		long outlineColor = -1L;
		// When earlier calls have already laid out text, new text starts on a fresh row instead of
		// continuing the last one.
		if (pageBreaks != null && lines != null) {
			lineCount++;
		}
		for (int lineIndex = 0; lines != null && lineIndex < lines.length; ++lineIndex) {
			// Each source line after the first begins a new row.
			if (lineIndex != 0) {
				lineCount++;
			}
			StringBuffer buffer = new StringBuffer("");
			String s = lines[lineIndex];
			lineWidth = 0;
			rowHeight = 0;
			elementWeight = 0;
			for (int i = 0; i < s.length(); i++) {
				// A '<' not followed by "/>" opens a tag and the first shape that matches wins; a
				// '<' that matches no shape is dropped without being added to the text.
				if (s.charAt(i) == '<') {
					if (s.charAt(i + 1) != '/' || s.charAt(i + 2) != '>') {
						// Form with two ten-character 0x values split by '-' at offset 11, giving
						// colour and outline. Pending text is flushed first with the old colour so
						// the colour change only affects what follows.
						if (s.charAt(i + 1) == '0'
								&& (s.charAt(i + 2) == 'x' || s.charAt(i + 2) == 'X')
								&& s.charAt(i + 11) == '-') {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							// substring(i + 1, i + 11) is "0x" plus eight characters, and i + 22
							// lands on the closing '>' so the loop increment steps past it.
							currentColor = Tools.parseLong(s.substring(
									i + 1, i + 11));
							outlineColor = Tools.parseLong(s.substring(i + 12,
									i + 22));
							i = i + 22;
							track = 3;
							continue;
						}

						// Form "<0x", eight characters, then '>': sets the text colour only. After
						// i += 11, i sits on the '>' and the colour is the ten characters just
						// before it.
						if (s.charAt(i + 1) == '0'
								&& (s.charAt(i + 2) == 'x' || s.charAt(i + 2) == 'X')) {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							i = i + 11;
							track = 0;
							currentColor = Tools.parseLong(s.substring(
									i - 10, i));

							continue;
						}

						// Form "<c=", six characters, then '>': the six characters are prefixed
						// with "0xff" before parsing, and i + 9 is the '>'.
						if (s.charAt(i + 1) == 'c' && s.charAt(i + 2) == '=') {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							currentColor = Tools.parseLong("0xff"
									+ s.substring(i + 3, i + 9));
							i = i + 9;
							track = 0;
							continue;
						}

						// Form "<N>" with one digit: selects palette[N - 1]; digits outside the
						// palette leave the colour unchanged.
						if (s.charAt(i + 1) != '/' && s.charAt(i + 2) == '>') {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							offset = Tools.parseInt(s.substring(i + 1, i + 2)) - 1;
							if (offset >= 0 && offset < palette.length) {
								currentColor = palette[offset];
							}
							i = i + 2;
							track = 0;
							continue;
						}

						// Form "<N-M>": takes the text colour from palette entry N and the outline
						// from entry M, both counted from 1, and switches to outlined text.
						if (s.charAt(i + 2) == '-' && s.charAt(i + 4) == '>') {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							currentColor = palette[Tools.parseInt(s
									.substring(i + 1, i + 2)) - 1];
							int outlineIndex = Tools
									.parseInt(s.substring(i + 3, i + 4)) - 1;
							outlineColor = palette[outlineIndex];
							i = i + 4;
							track = 3;
							continue;
						}
						// Media tags "<img>", "<img1>", "<av>" and "<gif>" set track so the
						// characters up to "</>" are read as a name or spec. "<img1>" fails the
						// first test because its fifth character is '1', not '>'.
						if (s.substring(i + 1, i + 4).equals("img")
								&& s.charAt(i + 4) == '>') {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							i = i + 4;
							track = 1;
						} else if (s.substring(i + 1, i + 5).equals("img1")
								&& s.charAt(i + 5) == '>') {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							i = i + 5;
							track = 2;
						} else if (s.substring(i + 1, i + 3).equals("av")
								&& s.charAt(i + 3) == '>') {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							i = i + 3;
							track = 4;
						} else if (s.substring(i + 1, i + 4).equals("gif")
								&& s.charAt(i + 4) == '>') {
							if (buffer.length() > 0) {
								byteArray = Tools.appendByte(byteArray,
										(byte) 0);
								textList.addElement(buffer.toString());
								elementWeight = Tools.measureText(paint,
										buffer.toString());
								rowHeight = Tools.getFontHeight(paint);
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight,
										currentColor, });
								buffer.delete(0, buffer.length());
							}
							i = i + 4;
							track = 8;
						}
					} else {
						// Closing "</>": the buffer becomes a single element according to track.
						if (track == 2) {
							// A framed texture spec is "name-width-height-frames". Width and
							// height come from the spec, not the texture, and the frame count
							// becomes the fourth metric. Nothing is added when the texture is
							// missing, which keeps the three stores aligned.
							String[] tk1 = Tools.split2(buffer.toString(),
									"-");
							Texture2D t5 = ResourcePool.getTexture(tk1[0],
									styleId);
							if (t5 != null) {
								byteArray = Tools.appendByte(byteArray, (byte) 2);
								textList.addElement(t5);
								elementWeight = Tools.parseByte(tk1[1]);
								rowHeight = Tools.parseByte(tk1[2]);
								byte frames = Tools.parseByte(tk1[3]);
								lineWidth += elementWeight;
								// Media wraps as a whole. Example: with maxWidth 100 and a row at
								// 80, a 30-wide image gives 110, so the image opens the next row
								// and lineWidth restarts at 30.
								if (lineWidth > maxWidth) {
									lineCount++;
									pageBreaks = Tools.appendByte(
											pageBreaks, align);
									lineWidth = 0 + elementWeight;
								}
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight, frames });
							}
						} else if (track == 1) {

							Texture2D image = ResourcePool.getTexture(
									buffer.toString(), styleId);

							if (image != null) {
								byteArray = Tools
										.appendByte(byteArray, (byte) 1);
								textList.addElement(image);
								elementWeight = image.getWidth();
								rowHeight = image.getHeight();
								lineWidth += elementWeight;
								if (lineWidth > maxWidth) {
									lineCount++;
									pageBreaks = Tools.appendByte(
											pageBreaks, align);
									lineWidth = 0 + elementWeight;
								}
								metricList.addElement(new long[] {
										lineCount, elementWeight, rowHeight });
							}

						} else if (track == 4) {// 动画
							int align0 = 0;
							String animName = buffer.toString();
							// An optional single digit before '/' sets the vertical anchor that
							// drawRow later reads from the fourth metric (0, 1 or 2); without it
							// the anchor is 0.
							if (animName.indexOf("/") == 1) {
								align0 = Tools.parseInt(animName.substring(0, 1));
								animName = animName.substring(1);
							}
							SpriteAnimation anim = new SpriteAnimation();
							anim.data = ResourcePool.getAnim(animName, "pics", styleId);
							byteArray = Tools.appendByte(byteArray, (byte) 4);
							textList.addElement(anim);
							short[] bounds = null;
							if (anim != null) {
								bounds = anim.getBounds();
							}
							if (bounds != null) {
								elementWeight = bounds[2];
								rowHeight = bounds[3];
							}
							lineWidth += elementWeight;
							if (lineWidth > maxWidth) {
								lineCount++;
								pageBreaks = Tools.appendByte(
										pageBreaks, align);
								lineWidth = 0 + elementWeight;
							}
							metricList.addElement(new long[] { lineCount,
									elementWeight, rowHeight, align0 });
						} else if (track == 8) {
							// GIF bytes are loaded by resource name and decoded into a sprite
							// whose own size becomes the metrics.
							byte[] data = Tools.loadResourceBytes(buffer.toString());
							GifDecoder d = new GifDecoder(data, null);
							GifSprite gifSprite = new GifSprite(d);
							if (gifSprite != null) {
								byteArray = Tools.appendByte(byteArray, (byte) 8);
								textList.addElement(gifSprite);
								elementWeight = gifSprite.getWidth();
								rowHeight = gifSprite.getHeight();
								lineWidth += elementWeight;
								if (lineWidth > maxWidth) {
									lineCount++;
									pageBreaks = Tools.appendByte(
											pageBreaks, align);
									lineWidth = 0 + elementWeight;
								}
								metricList.addElement(new long[] { lineCount,
										elementWeight, rowHeight });
							}
						} else {
							// Plain or outlined text closed by "</>". Outlined rows get 2 extra
							// pixels of height. Afterwards the colour returns to the call's
							// default, while the outline resets only after an outlined span.
							rowHeight = Tools.getFontHeight(paint);
							if (track == 3) {
								byteArray = Tools
										.appendByte(byteArray, (byte) 3);
								rowHeight = Tools.getFontHeight(paint) + 2;
							} else {
								byteArray = Tools
										.appendByte(byteArray, (byte) 0);
							}

							textList.addElement(buffer.toString());
							elementWeight = Tools.measureText(paint,
									buffer.toString());
							metricList.addElement(new long[] { lineCount,
									elementWeight, rowHeight,
									currentColor, outlineColor });
							currentColor = color;
							if (track == 3) {
								outlineColor = -1L;
							}
						}
						// i points at the '<' of "</>", so adding 2 reaches the '>' and the loop
						// increment steps past it. When the tag ends the line, the row's alignment
						// is recorded here, because the buffer is now empty and the end-of-line
						// flush will not run.
						i += 2;
						track = 0;
						buffer.delete(0, buffer.length());
						if (i >= s.length() - 1) {
							pageBreaks = Tools.appendByte(pageBreaks, align);
							lineWidth = 0;
							track = 0;
						}
					}
				} else {
					offset = Tools.measureChar(paint, s.charAt(i));
					if (track == 0 || track == 3) {
						lineWidth += offset;
					}
					buffer.append(s.charAt(i));
					// Requiring lineWidth > offset keeps at least one character on each row, so a
					// character wider than maxWidth is still placed. With boxWidth 0, every
					// character ends up on its own row.
					if (lineWidth > maxWidth && lineWidth > offset) {
						int futureWidth = lineWidth - offset;
						// The overflowing character is removed, and the rest is emitted as a
						// finished segment. i-- makes the loop handle that character again on the
						// new row. Example: with maxWidth 100 and 12-pixel characters, the ninth
						// character brings the width to 108, so eight characters (96 px) are
						// emitted and the ninth starts the next row.
						buffer.deleteCharAt(buffer.length() - 1);
						rowHeight = Tools.getFontHeight(paint);
						if (track == 3) {

							byteArray = Tools
									.appendByte(byteArray, (byte) 3);
							rowHeight = Tools.getFontHeight(paint) + 2;
						} else {
							byteArray = Tools
									.appendByte(byteArray, (byte) 0);
						}
						String sss = buffer.toString();

						textList.addElement(sss);
						elementWeight = Tools
								.measureText(paint, sss);
						metricList.addElement(new long[] { lineCount,
								elementWeight, rowHeight, currentColor,
								outlineColor });
						lineCount++;
						pageBreaks = Tools.appendByte(pageBreaks, align);
						buffer.delete(0, buffer.length());
						i--;
						lineWidth = 0;
					}
				}
			}
			// Flushes text left over at the end of a source line and records that row's alignment.
			if (lineWidth > 0 && buffer.length() > 0) {
				fontHeight = Tools.getFontHeight(paint);
				if (track == 3) {
					byteArray = Tools.appendByte(byteArray, (byte) 3);
					fontHeight = Tools.getFontHeight(paint) + 2;
				} else {
					byteArray = Tools.appendByte(byteArray, (byte) 0);
				}

				textList.addElement(buffer.toString());
				int width = Tools.measureText(paint, buffer.toString());
				metricList.addElement(new long[] { lineCount, width, fontHeight,
						currentColor, outlineColor });
				pageBreaks = Tools.appendByte(pageBreaks, align);
			}
		}
		// The local lists are appended in the same order as they were built, so index i keeps
		// matching across elements, rowMetrics and elementTypes.
		if (textList.size() > 0) {
			if (elements == null) {
				elements = new Vector<>();
			}
			for (int i = 0; i < textList.size(); i++) {
				elements.addElement(textList.elementAt(i));
			}
		}
		// entries from earlier calls already hold textures, only new ones are raw strings
		int firstNew = rowMetrics == null ? 0 : rowMetrics.length;
		if (metricList.size() > 0) {
			for (int i = 0; i < metricList.size(); i++) {
				rowMetrics = Tools.appendLongRow(rowMetrics,
						(long[]) metricList.elementAt(i));
			}
		}
		for (int i = 0; byteArray != null && i < byteArray.length; i++) {
			elementTypes = Tools.appendByte(elementTypes, byteArray[i]);
		}

		// Kind 0 is rasterised with the paint set to the stored colour, and kind 3 as stroked text
		// with the stored colour and outline. The texture replaces the string at the same index;
		// every other kind is already drawable.
		for (int i = firstNew; rowMetrics != null && i < rowMetrics.length; i++) {
			if (elementTypes[i] == 0) {
				textColor = (int) rowMetrics[i][3];
				paint.setColor(textColor);

				Texture2D j = GlDrawer.createText((String) elements
						.elementAt(i), paint, styleId);

				elements.setElementAt(j, i);
			} else if (elementTypes[i] == 3) {
				textColor = (int) rowMetrics[i][3];
				int outline = (int) rowMetrics[i][4];
				paint.setColor(textColor);
				Texture2D j = GlDrawer.createStrokedText(
						(String) elements.elementAt(i), textColor, outline, 1, 255,
						paint, styleId);
				elements.setElementAt(j, i);
			}
		}
	}

	/**
	 * Empties the layout stores; lineCount 0 makes the first text start on row 0.
	 */
	private void init() {
		elements = new Vector<>();
		rowMetrics = null;
		elementTypes = null;
		lineCount = 0;
		pageBreaks = null;
	}

	public void setSpacing(int spacing) {
		lineSpacing = spacing;
	}

	public void setClipArea(ItemList container) {
		clipArea = container;
	}

	public void addText(String s, String sep, int color) {
		addText(s, sep, color, (byte) 0);
	}

	/**
	 * A null string is ignored. Each call appends to the current layout rather than replacing it,
	 * and wraps at the boxWidth current at that moment.
	 */
	public void addText(String str, String seperator, int color, byte align) {
		if (str != null) {
			parseAndLayout(str, seperator, boxWidth, color, align);
		}
	}

	//绘制图形文本块
	@Override
	public void draw(GL10 gl) {
		// Stacks rows down from getY() with lineSpacing between them, and draws a row only when
		// its band intersects clipArea. Rows use alignment 0, which leaves them at getX(). This
		// path uses the widget position, not posX/posY.
		int targetY;
		short rowHeight;
		int rows = getRowCount();
		short targetY1 = 0;
		for (int k = 0; k < rows; k++) {
			rowHeight = getRowHeight(k);
			targetY = getY() + targetY1;
			if (clipArea != null
					&& Tools.rectIntersects(getX(), targetY, getWidth2(),
							rowHeight, clipArea.getX(), clipArea.getY(),
							clipArea.getWidth2(), clipArea.getHeight2())) {
				drawRowAligned(gl, k, getX(), targetY, 0);
			}

			targetY1 = (short) (targetY1 + lineSpacing + rowHeight);
		}
	}

	public void drawPart(GL10 gl, int direction) {
		drawLayout(gl, direction, -1, 255);
	}

	/**
	 * Clips to the posX/posY box and draws in one of three modes. Direction 0 stacks rows and
	 * auto-scrolls upward, 1 lays all rows on one line as a horizontal ticker, and any other value
	 * stacks rows without changing scrollV. A negative alignment uses each row's stored alignment;
	 * any other value is forced on every row. Scrolling moves one step per call, so the method is
	 * expected once per frame.
	 */
	public void drawLayout(GL10 gl, int direction, int alignment, int alpha) {
		short rowHeight;
		int rowAlign;
		scrollDelayMax = 8;
		if (AppConfig.debugLog) {
			GlDrawer.getInstance(gl).drawRect(gl, posX, posY, boxWidth,
					boxHeight, -65536, false);
		}
		GlDrawer.getInstance(gl).setClip(gl, posX, posY, boxWidth,
				boxHeight);
		if (direction == 0) {
			int rows = getRowCount();
			short targetY1 = 0;
			for (int k = 0; k < rows; k++) {
				rowHeight = getRowHeight(k);
				rowAlign = 0;
				if (alignment < 0) {
					if (pageBreaks != null && k < pageBreaks.length) {
						rowAlign = pageBreaks[k];
					}
				} else {
					rowAlign = alignment;
				}
				// Rows more than one row height outside the box are skipped, and the clip set
				// above trims rows that are only partly inside.
				if (scrollV + targetY1 > -rowHeight
						&& scrollV + targetY1 < boxHeight + rowHeight) {
					drawRow(gl, k, posX, posY + scrollV + targetY1, rowAlign,
							alpha);
				}
				targetY1 = (short) (targetY1 + lineSpacing + rowHeight);
			}
			// Example with total height 120 and box height 80: after 8 paused calls, scrollV drops
			// by 2 per call until it reaches -40, where the bottom fits. The delay then restarts,
			// and once it reaches 8 again, scrollV snaps back to 0 and the cycle repeats.
			if (scrollV + getTotalHeight() > boxHeight) {
				if (scrollDelay < scrollDelayMax) {
					scrollDelay++;
				} else {
					scrollV -= 2;
					if (scrollV + getTotalHeight() <= boxHeight) {
						scrollDelay = 0;
					}
				}
			} else if (scrollDelay < scrollDelayMax) {
				scrollDelay++;
			} else if (scrollV < 0) {
				scrollV = 0;
				scrollDelay = 0;
			}
		} else if (direction == 1) {
			int drawX = posX;
			// Content narrower than the box is centred horizontally. The line is centred
			// vertically on getMaxRowHeight, which includes lineSpacing.
			if (getTotalWidth() < boxWidth) {
				drawX += (boxWidth - getTotalWidth()) / 2;
			}
			int drawY = posY + (boxHeight - getMaxRowHeight()) / 2;

			int rows = getRowCount();
			short rowOffset = 0;
			for (int k = 0; k < rows; k++) {
				// Each row starts where the previous one ended, shifted by scrollH, so all rows
				// read as one line.
				drawRow(gl, k, drawX + rowOffset + scrollH, drawY, 0, alpha);
				rowOffset = (short) (getRowWidth(k) + rowOffset);
			}
			// Same pause, scroll and snap-back cycle as the vertical mode, using scrollH and the
			// summed row width.
			if (scrollH + rowOffset > boxWidth) {// 长的文字到刷新
				if (scrollDelay < scrollDelayMax) {
					scrollDelay++;
				} else {
					scrollH -= 2;
					if (scrollH + rowOffset <= boxWidth) {
						scrollDelay = 0;
					}
				}
			} else if (scrollDelay < scrollDelayMax) {
				scrollDelay++;
			} else if (scrollH < 0) {
				scrollH = 0;
				scrollDelay = 0;
			}
		} else {
			int rows = getRowCount();
			short targetY1 = 0;
			for (int k = 0; k < rows; k++) {
				rowHeight = getRowHeight(k);
				rowAlign = 0;
				if (alignment < 0) {
					if (pageBreaks != null && k < pageBreaks.length) {
						rowAlign = pageBreaks[k];
					}
				} else {
					rowAlign = alignment;
				}
				if (scrollV + targetY1 > -rowHeight
						&& scrollV + targetY1 < boxHeight + rowHeight) {
					drawRow(gl, k, posX, posY + scrollV + targetY1, rowAlign,
							alpha);
				}
				targetY1 = (short) (targetY1 + lineSpacing + rowHeight);
			}
		}
		GlDrawer.getInstance(gl).restoreClip(gl);
	}

	public void drawRowAligned(GL10 gl, int row, int posX, int posY, int align) {
		drawRow(gl, row, posX, posY, align, 255);
	}

	/**
	 * Scans every entry and draws those whose row index matches, advancing x by each stored width
	 * so items sit left to right. align 1 puts the row flush with the right edge of boxWidth, 2
	 * centres it, and any other value leaves it at posX. Each item is centred vertically on the
	 * row's tallest height.
	 */
	public void drawRow(GL10 gl, int row, int posX, int posY, int align,
			int alpha) {
		short posX1 = (short) posX;
		short rowWidth = getRowWidth(row);
		if (align == 1) {
			posX1 += boxWidth - rowWidth;
		} else if (align == 2) {
			posX1 += (boxWidth - rowWidth) / 2;
		}
		for (int i = 0; rowMetrics != null && i < rowMetrics.length; i++) {
			int rowNum = (int) rowMetrics[i][0];
			if (row != rowNum) {
				continue;
			}
			short rowHeight = getRowHeight(rowNum);
			short elementWidth = (short) (int) rowMetrics[i][1];
			if (elementTypes[i] == 0 || elementTypes[i] == 1 || elementTypes[i] == 3) {
				Texture2D t = (Texture2D) elements.elementAt(i);
				if (t != null) {
					t.drawPart(gl, 0, 0, t.getWidth(), t.getHeight(), 0,
							posX1, posY + (rowHeight - t.getHeight()) / 2,
							20, alpha, 1.0, 1.0);
				}
			} else if (elementTypes[i] == 6) {
				// Kind 6 holds an array of textures drawn side by side, skipping null slots.
				Texture2D t[] = (Texture2D[]) elements.elementAt(i);
				short offset = 0;
				for (byte j = 0; t != null && j < t.length; j+=1) {
					if(t[j] == null) continue;
					t[j].draw(gl, posX1 + offset, (rowHeight - t[j].getHeight())
							/ 2 + posY, 20);
					offset += t[j].getWidth();
				}
			} 
			else if (elementTypes[i] == 2) {
				Texture2D j = (Texture2D) elements.elementAt(i);
				byte imageW = (byte) (int) rowMetrics[i][1];
				byte imageH = (byte) (int) rowMetrics[i][2];
				byte i5 = (byte) (int) rowMetrics[i][3];

				j.drawPart(gl, 0, 0, imageW * i5, imageH * i5, 0, posX1,
						posY + (rowHeight - imageH) / 2, 20, alpha, (double) 1,
						(double) 1);
			} 
			else if (elementTypes[i] == 7) {
				Texture2D j = (Texture2D) elements.elementAt(i);
				byte imageWidth = (byte) (int) rowMetrics[i][3];

				byte imageHeight = (byte) (int) rowMetrics[i][4];
				short offset = 0;

				// Kind 7 draws once per metric value from index 5 on, stepping right each time by
				// the width stored at index 3.
				for (int k = 5; rowMetrics[i].length > 5
						&& k < rowMetrics[i].length; k+=1) {
					int imageCount = (byte) (int) rowMetrics[i][k];
					j.drawPart(gl, 0, 0, imageWidth * imageCount, imageHeight
							* imageCount, 0, posX1 + offset, posY
							+ (rowHeight - imageHeight) / 2, 20, alpha,
							(double) 1, (double) 1);
					offset += imageWidth;
				}
			} 
			else if (elementTypes[i] == 4) {// 动态图标
				int animY = 0;
				int animWidth = (int) rowMetrics[i][1];
				int animHeight = (int) rowMetrics[i][2];
				int anchor = (int) rowMetrics[i][3];
				SpriteAnimation animation = (SpriteAnimation) elements
						.elementAt(i);
				// Anchor from the animation's tag: 1 puts its y at the row's middle, 0 at the
				// bottom of its centred band, and 2 at the top of that band. x is the item's
				// centre.
				if (anchor == 1) {
					animY = posY + rowHeight / 2;// 行高/2
				} else if (anchor == 0) {
					animY = (posY + rowHeight) - ((rowHeight - animHeight) / 2);// 行高-距离
				} else if (anchor == 2) {
					animY = posY + (rowHeight - animHeight) / 2;
				}
				animation.setPosition(posX1 + animWidth / 2, animY);
				animation.draw(gl);
				// Animations advance on every second value of CityScene.frameCounter and GIFs on
				// every fifth, so playback speed follows that counter rather than the number of
				// draw calls.
				if(CityScene.frameCounter%2 ==0)
					animation.advance(true);
			}
			else if (elementTypes[i] == 8){
				GifSprite gs = (GifSprite) elements.elementAt(i);
				// The GIF's x is its horizontal centre with anchor 17, while textures above use
				// the left edge with anchor 20.
				gs.draw(gl, (int)(posX1 + rowMetrics[i][1]/2), (posY + (rowHeight - (int)rowMetrics[i][2]) / 2), 17, 1.0, 1.0);
				if(CityScene.frameCounter%5 ==0)
					gs.advance(true);
			}
			
			posX1 += elementWidth;
		}
	}

	/**
	 * Sum of the widths of one row's entries, held in a short.
	 */
	public short getRowWidth(int row) {
		short w = 0;
		for (int i = 0; rowMetrics != null && i < rowMetrics.length; i+=1) {
			if ((int) rowMetrics[i][0] == row) {
				w += rowMetrics[i][1];
			}
		}
		return w;
	}

	/**
	 * The values are cut to short before being stored in the int fields.
	 */
	public void setPosition2(int posX, int posY) {
		this.posX = (short) posX;
		this.posY = (short) posY;
	}

	/**
	 * Height of the tallest entry on the row; 0 for a row with no entries.
	 */
	public short getRowHeight(int row) {
		short h = 0;
		for (int i = 0; rowMetrics != null && i < rowMetrics.length; i+=1) {
			int i2 = (int) rowMetrics[i][0];
			short j2 = (short) (int) rowMetrics[i][2];
			if (i2 == row && h < j2) {
				h = j2;
			}
		}
		return h;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}

	/**
	 * Sum of every entry's width across all rows, which horizontal mode treats as the length of
	 * the single line.
	 */
	public int getTotalWidth() {
		int w = 0;
		for (int i = 0; rowMetrics != null && i < rowMetrics.length; i+=1) {
			w += rowMetrics[i][1];
		}
		return w;
	}

	@Override
	public void setSize(int width, int height) {
		boxWidth = width;
		boxHeight = height;
		super.setSize(width, height);
	}

	/**
	 * Adds lineSpacing after every row, including the last. Example: 3 rows of height 20 with
	 * spacing 4 give 72.
	 */
	public int getTotalHeight() {
		int h = 0;
		for (short i = 0; i < getRowCount(); i++) {
			h += getRowHeight(i) + lineSpacing;
		}
		return h;
	}

	/**
	 * Tallest row height plus lineSpacing; horizontal mode centres the line on this value.
	 */
	public int getMaxRowHeight() {
		int i1 = 0;
		for (short k = 0; k < getRowCount(); k++) {
			int j1 = getRowHeight(k) + lineSpacing;
			if (i1 < j1) {
				i1 = j1;
			}
		}
		return i1;
	}

	/**
	 * Returns 0 until an element exists, then lineCount + 1, which also counts rows that hold no
	 * entries.
	 */
	public short getRowCount() {
		if (elements != null && elements.size() > 0) {
			return (short) (lineCount + 1);
		}
		return 0;
	}

}
