/*
 * Static helpers for an Android app: lenient string-to-number parsing, array append and remove
 * helpers that return new arrays, parsing of key=value and delimited text tables, Canvas drawing
 * of anchored and transformed bitmaps and text, bitmap adjustments, and lookup of resource files.
 * Resource bytes flow from loadResourceBytes or loadBytes through loadResource. loadResource tries
 * external storage under basePath via loadFileBytes, then PackedAssets, then app assets via
 * loadAsset, each with /pub/ and /pub/pics/ fallbacks. Encoded extensions (.gf, .jp, .fig) are
 * then turned back into image bytes by encodeResource. init must run first so that context is set,
 * and setBasePath must run before any storage lookup, because getBasePath and getBaseFile
 * concatenate basePath. resourceExists keeps its lookup results in the shared existingPaths and
 * missingPaths vectors.
 */
package com.eldato.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.eldato.graphics.GlDrawer;
import com.eldato.b.resource.TextResourceCache;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

public class Tools
{
	/**
	 * Created lazily by resourceExists and filled with every path it finds on external storage or
	 * in assets; this class never clears it.
	 */
	public static Vector existingPaths;
	
	/**
	 * Created lazily by resourceExists and consulted before any lookup; a path is added only when
	 * an asset open returns null rather than throwing.
	 */
	public static Vector missingPaths;

	/**
	 * Holds the subdirectory below external storage, normalized by setBasePath to begin and end
	 * with "/"; getBasePath, getBaseFile and every storage lookup append it.
	 */
	public static String basePath = null;
	
	public static Object lock = new Object();

	/**
	 * Custom font cached by getFontTypeface; clearFontTypeface resets it so the next call loads
	 * the font again.
	 */
	private static Typeface fontTypeface;
	
	/** 文本资源解密密钥 */
	private static final byte textKey[] =
		{0};
	
	private static Hashtable resourceCache = new Hashtable();

	/** 图片资源解密密钥 */
	private static final byte fileKey[] =
		{0};
	
	/**
	 * Prefix that encodeResource places in front of decoded .gf data before it is handed to
	 * BitmapFactory.
	 */
	private static final byte pngHeader[] =
	{
	    (byte)0x89, 0x50, 0x4E, 0x47,
	    (byte)0x0D, 0x0A, 0x1A, 0x0A,

	    0x00, 0x00, 0x00, 0x0D,
	    'I', 'H', 'D', 'R',

	};

	/**
	 * Text size used by createPaint(style) and createDefaultPaint; setDefaultTextSize replaces it,
	 * and paints created earlier keep their old size.
	 */
	private static int defaultTextSize = 18;

	/**
	 * Runs setDefaultTextSize with the field's initial value, so defaultTextSize holds that value
	 * once the class is loaded.
	 */
	static
	{
		setDefaultTextSize(defaultTextSize);

	}

	/**
	 * One matrix reused by every drawTransformedBitmap call; each call resets it before building
	 * that call's transform.
	 */
	private static Matrix transformMatrix = new Matrix();

	/**
	 * Paint created on the first rotateBitmap call and reused by later rotations.
	 */
	private static Paint defaultPaint;
	
	public static boolean enabled = true;

	private static boolean active = true;

	/**
	 * Screen density factor read from the display metrics in init.
	 */
	static float density;
	
	private static String manufacturer;
	
	/**
	 * Set only by init; the asset, memory, media, font and device helpers read it, and most of
	 * them log a message and return a default when it is null.
	 */
	private static Context context;
	
	/**
	 * 去除字符串中[]中的字符
	 */
	public static String stripBrackets(String str)
	{
		// Removes each bracketed run whose content uses only the listed ASCII letters, digits,
		// whitespace and punctuation, e.g. "a[b 1]c" becomes "ac"; a bracket containing any other
		// character, such as a CJK character, is left in place.
		if (str != null)
			return regexReplace(str, "\\[[A-Za-z0-9\\s\\.\\-\\+\\?\"/:=#&;_'%!@()]*\\]", "");

		else
			return null;
	}

	/**
	 * 设置资源路径
	 */
	public static void setBasePath(String path)
	{
		// Normalizes the path so that it always has one leading and one trailing slash, e.g.
		// "game" becomes "/game/"; a null path throws NullPointerException.
		if (!path.startsWith("/"))
		{
			path = "/" + path;
		}

		if (!path.endsWith("/"))
		{
			path += "/";
		}

		basePath = path;
	}

	/**
	 * 判断是否是“1”
	 */
	public static final boolean isOneString(String str)
	{
		// Goes through parseInt, so "1", "0x1" and "1.9" all count as one, while "", null and
		// unparseable text give false.
		if (str == null || str.equals("")) return false;

		return parseInt(str) == 1;
	}

	/**
	 * 字符串转为byte型<br>
	 * 可以解析十六进制数
	 */
	public static final byte parseByte(String str)
	{
		if (str == null || str.equals(""))
		{
			return 0;
		} else
		{
			try
			{
				// A 0x or 0X prefix is parsed as base 16 and must fit a signed byte ("0x7F" gives
				// 127, while "0x80" throws and yields 0); text with a dot goes through parseDouble
				// and is cast, so "3.9" gives 3; every failure returns 0.
				return (str.startsWith("0x") || str.startsWith("0X")) ? Byte.parseByte(str.substring(2), 16) : str.indexOf(".") != -1 ? (byte) parseDouble(str)
					: Byte.parseByte(str);
			} catch (Exception e)
			{
				return 0;
			}
		}
	}

	/**
	 * 字符串解析成double型
	 */
	public static final double parseDouble(String str)
	{
		if (str == null || str.equals(""))
		{
			return 0;
		} else
		{
			try
			{
				// Any NumberFormatException is swallowed, so malformed input returns 0, the same
				// result as null or "".
				return Double.parseDouble(str);
			} catch (Exception e)
			{
				return 0;
			}
		}
	}

	/**
	 * 字符串解析成int型<br>
	 * 如果是16进制数转换为int类型<br>
	 */
	public static final int parseInt(String str)
	{
		if (str == null || str.equals(""))
		{
			return 0;
		} else
		{
			try
			{
				// Decimal path: text with a dot is truncated toward zero through parseDouble
				// ("2.7" gives 2, "-2.7" gives -2), and anything else goes to Integer.parseInt.
				if (!(str.startsWith("0x") || str.startsWith("0X"))) return str.indexOf(".") != -1 ? (int) parseDouble(str) : Integer.parseInt(str);

				try
				{
					// Hex values above Integer.MAX_VALUE fail here and are reparsed as long, then
					// truncated to int, so "0xFFFFFFFF" becomes -1.
					return Integer.parseInt(str.substring(2), 16);
				} catch (Exception e)
				{
					return (int) Long.parseLong(str.substring(2), 16);
				}
			} catch (Exception e)
			{
				// Also catches a failure of the long fallback, so "abc" and "0xZZ" both return 0.
				return 0;
			}
		}
	}

	/**
	 * 解析成long型<br>
	 * 可以解析十六进制数<br>
	 */
	public static final long parseLong(String str)
	{
		if (str == null || str.equals(""))
		{
			return 0;
		} else
		{
			try
			{
				// Same rules as parseByte but for the long range; a hex value needing all 64 bits,
				// such as sixteen F digits, overflows Long.parseLong and yields 0.
				return (str.startsWith("0x") || str.startsWith("0X")) ? Long.parseLong(str.substring(2), 16) : str.indexOf(".") != -1 ? (long) parseDouble(str)
					: Long.parseLong(str);
			} catch (Exception e)
			{
				return 0;
			}
		}
	}

	/**
	 * 解析成short型<br>
	 * 可以解析十六进制数<br>
	 */
	public static final short parseShort(String str)
	{
		if (str == null || str.equals(""))
		{
			return 0;
		} else
		{
			try
			{
				// Same rules as parseByte within the short range, e.g. "0x7FFF" gives 32767 and
				// "0x8000" gives 0.
				return (str.startsWith("0x") || str.startsWith("0X")) ? Short.parseShort(str.substring(2), 16) : str.indexOf(".") != -1 ? (short) parseDouble(str)
					: Short.parseShort(str);
			} catch (Exception e)
			{
				return 0;
			}
		}
	}

	/**
	 * 传入字符串，如果是null就转为空字符串
	 */
	public static final String nullToEmpty(String str)
	{
		return str == null ? "" : str;
	}

	public static void setManufacturer(String manufacturer)
	{
		Tools.manufacturer = manufacturer;
	}

	/**
	 * 转换为灰度颜色，完全透明的颜色保持不变
	 */
	public static int toGrayscale(int c)
	{
		// Fully transparent pixels are returned with their colour bits untouched instead of being
		// converted.
		int a = GlDrawer.getAlpha(c);
		if (a == 0)
		{
			return c;
		}
		int r = GlDrawer.getRed(c);
		int g = GlDrawer.getGreen(c);
		int b = GlDrawer.getBlue(c);
		// Integer weights of 3:6:1 over 10, e.g. r=100, g=200, b=50 gives (300+1200+50)/10 = 155
		// for all three channels.
		int gray = (3 * r + 6 * g + b) / 10;
		return Color.argb(a, gray, gray, gray);
	}

	/**
	 * 计算两点间连线的角度
	 */
	public static final int computeAngle(int x1, int y1, int x2, int y2)
	{
		// Builds the distance with FixedMath helpers, takes arcCos of dx/distance converted by
		// toDegrees, and returns 0 when the two points coincide.
		long dis_x, dis_y, dis, result = 0;

		dis_x = x2 - x1;
		dis_y = y2 - y1;

		dis_x = FixedMath.fromInt((int) dis_x);
		dis_y = FixedMath.fromInt((int) dis_y);

		dis_x = FixedMath.multiply(dis_x, dis_x);
		dis_y = FixedMath.multiply(dis_y, dis_y);
		dis = dis_x + dis_y;

		dis = FixedMath.sqrt(dis);

		// 计算两点相对于x轴的夹角
		if (dis > 0) result = FixedMath.toInt(FixedMath.toDegrees(FixedMath.arcCos(FixedMath.divide(FixedMath.fromInt(x2 - x1), dis))));

		// 终点在起点上方时取补角
		if (y2 < y1)
		{
			// The arcCos part only covers one half-turn, so when the end point is above the start
			// (smaller y on screen) the value is mirrored to 360 minus the angle, which covers the
			// other half.
			result = 360 - result;
		}

		// Keeps the result below 360, turning a 360 produced by the complement into 0.
		result = result % 360;

		return (int) result;
	}

	/**
	 * 得到字符串的高度 
	 */
	public static int getFontHeight(Paint p)
	{
		Paint.FontMetricsInt metrics = p.getFontMetricsInt();
		// Returns the int that Paint.getFontMetricsInt(FontMetricsInt) yields, which Android
		// defines as the font's recommended line spacing, not the text's ink height.
		return p.getFontMetricsInt(metrics);
	}
	
	/**
	 * 测量字符宽度
	 */
	public static int measureChar(Paint p, char ch)
	{
		// The float width from measureText is truncated toward zero.
		return (int) p.measureText(String.valueOf(ch));
	}
	
	/**
	 * 测量字符串宽度
	 */
	public static int measureText(Paint p, String str)
	{
		return (int) p.measureText(str);
	}

	public static Bitmap applyAlpha(Bitmap bitmap, int alpha)
	{
		// Passes no grey conversion; like adjustBitmap, this recycles the source bitmap, so
		// callers must keep only the returned one.
		Bitmap newBitmap = adjustBitmap(bitmap, alpha, false);
		return newBitmap;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
	{
		// Filtering is on, so scaled pixels are interpolated instead of sampled from the nearest
		// pixel.
		Bitmap temp = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return temp;
	}

	/**
	 * 对位图做灰度和透明度处理，原位图会被回收
	 */
	public static Bitmap adjustBitmap(Bitmap bmp, int alpha, boolean isGrey)
	{
		// Copies every pixel into an int array first, because the source is recycled right after
		// the copy and must not be touched by the caller afterwards.
		boolean hasAlpha = bmp.hasAlpha();

		int width = bmp.getWidth();

		int height = bmp.getHeight();

		int[] bmpInt = new int[bmp.getWidth() * bmp.getHeight()];

		bmp.getPixels(bmpInt, 0, width, 0, 0, width, height);

		bmp.recycle();

		if (isGrey)
		{
			for (int i = 0; i < bmpInt.length; ++i)
			{

				bmpInt[i] = toGrayscale(bmpInt[i]);

			}
		}

		// Alpha is applied only for 0 to 254; a negative value or 255 and above leaves colours as
		// they are, e.g. alpha 128 roughly halves each RGB channel through applyColorAlpha.
		if (!(alpha < 0 || alpha >= 255))
		{
			for (int i = 0; i < bmpInt.length; ++i)
			{

				bmpInt[i] = applyColorAlpha(bmpInt[i], alpha);

			}
		}

		// The result uses ARGB_4444 when the source had alpha and RGB_565 otherwise, so both keep
		// fewer bits per channel than ARGB_8888.
		Bitmap newBmp = Bitmap.createBitmap(width, height, hasAlpha ? Bitmap.Config.ARGB_4444 : Bitmap.Config.RGB_565);

		newBmp.setPixels(bmpInt, 0, width, 0, 0, width, height);

		return newBmp;
	}

	/**
	 * 创建画笔
	 * 
	 * @param style
	 *            ：Paint.Style.FILL, STROKE
	 */
	public static Paint createPaint(Paint.Style style)
	{
		// Uses whatever defaultTextSize holds at call time.
		return createPaint(style, defaultTextSize);
	}

	/**
	 * Each call returns a new paint with anti-aliasing, bitmap filtering and the default bold
	 * typeface; callers may change it without affecting other paints.
	 */
	static synchronized public Paint createPaint(Paint.Style style, float textSize)
	{
		Paint paint = new Paint();

		paint.setStyle(style);

		paint.setAntiAlias(true);

		paint.setFilterBitmap(true);
		
		Typeface typeface = Typeface.DEFAULT_BOLD;

		paint.setTextSize(textSize);

		paint.setTypeface(typeface);

		return paint;
	}

	/**
	 * 数字转为固定位字符串
	 */
	public static String formatDecimal(double val, int pl)
	{
		// A non-negative pl fixes the number of decimals, e.g. (3.14159, 2) gives "3.14" and (2.0,
		// 0) gives "2"; a negative pl drops decimals for whole numbers ((5.0, -2) gives "5") and
		// otherwise shows |pl| digits ((5.5, -2) gives "5.50").
		if (pl >= 0) return new DecimalFormat("0" + ((pl == 0) ? "" : ".") + repeatString("0", pl)).format(val);

		// 整数不显示小数部分
		if (isInteger(val))
		{
			return new DecimalFormat("0").format(val);
		}

		return new DecimalFormat("0." + repeatString("0", Math.abs(pl))).format(val);
	}
	
	/**
	 * 格式化时间
	 */
	public static String formatDate(long time, String format)
	{
		SimpleDateFormat sdf;
		// An empty or null format falls back to a pattern with year, month and day markers in
		// Chinese followed by time.
		if (format == null || format.equals("")) sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		else sdf = new SimpleDateFormat(format);
		// The time zone is fixed to GMT+8, so output is the same on every device regardless of its
		// local zone.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(new Date(time));
	}

	/**
	 * 重复字符串
	 */
	public static final String repeatString(String str, int repeat)
	{
		// A zero or negative repeat count returns "".
		StringBuffer bf = new StringBuffer("");
		if (repeat >= 0) for (int i = 1; i <= repeat; i++)
			bf.append(str);
		return bf.toString();
	}

	/**
	 * 用逗号连接整数
	 */
	public static final String joinInts(int ints[])
	{
		StringBuffer bf = new StringBuffer("");
		// A null array gives "", and a single element is written without commas, e.g. {1,2,3}
		// gives "1,2,3".
		for (int i = 0; (ints != null) && (i < ints.length); i++)
		{
			if (i > 0) bf.append(",");
			bf.append(ints[i]);
		}
		return bf.toString();
	}

	/**
	 * 按指定位置锚定，绘制图片
	 * 
	 * @param g
	 * @param img
	 * @param nx
	 *            ：在图片中裁剪起点X坐标
	 * @param ny
	 *            ：在图片中裁剪起点Y坐标
	 * @param nWOfTruck
	 *            ：在图片中裁剪宽度
	 * @param nHOfTruck
	 *            ：在图片中裁剪高度
	 * @param nTransByAxisY
	 *            ：线性变换方式(0-7)
	 * @param xPos
	 *            ：显示图片的X坐标
	 * @param yPos
	 *            ：显示图片的Y坐标
	 * @param usAnchor
	 *            ：锚点(HCENTER=1, VCENTER=2, LEFT=4, RIGHT=8, TOP=16, BOTTOM=32)
	 * @param ucTransparentPercent
	 *            ：透明度（0-100：完全透明-完全不透明）
	 * @param fZoomXPercent
	 *            ：缩放比例
	 * @param fZoomYPercent
	 *            ：缩放比例
	 */
	
	public static void drawTransformedBitmap(Canvas g, Bitmap img, int nx, int ny, int nWOfTruck, int nHOfTruck,
			int nTransByAxisY, int xPos, int yPos, int usAnchor, int ucTransparentPercent, double fZoomXPercent,
			double fZoomYPercent, Paint paint)
	{

		// A zero or negative crop size returns before the null and range checks, so it draws
		// nothing and throws nothing even when img is null.
		if (nWOfTruck <= 0 || nHOfTruck <= 0)
		{
			return;
		}
		if (img == null)
		{
			throw new NullPointerException();
		}
		if (nx < 0 || ny < 0)
		{
			throw new IllegalArgumentException("Area out of Image: x" + nx + " y:" + ny);
		}

		// Clears the previous call's transform before this call prepends its own scale and
		// rotation.
		transformMatrix.reset();

		double width, height, x, y;

		// Each case sets the matrix, the on-screen width and height of the cropped region, and an
		// offset (x, y) from the anchored corner to where the bitmap origin must land so that
		// pixel (nx, ny) ends up at the clip corner; e.g. case 0 with nx=10 and zoom 2 gives x =
		// -20.
		switch (nTransByAxisY)
		{

			case 0:

				transformMatrix.preScale((float) fZoomXPercent, (float) fZoomYPercent);

				width = nWOfTruck * fZoomXPercent;
				height = nHOfTruck * fZoomYPercent;
				x = -nx * fZoomXPercent;
				y = -ny * fZoomYPercent;

				break;
			// Mirrors x and rotates by -180 degrees, which together flip only vertically, so the y
			// offset becomes (nHOfTruck + ny) * zoom to bring row ny + nHOfTruck to the top.
			case 1:

				transformMatrix.preScale(-1.0f * (float) fZoomXPercent, 1.0f * (float) fZoomYPercent);
				transformMatrix.preRotate(-180);

				width = nWOfTruck * fZoomXPercent;
				height = nHOfTruck * fZoomYPercent;
				x = -nx * fZoomXPercent;
				y = (nHOfTruck + ny) * fZoomYPercent;

				break;

			// Pure horizontal mirror; the x offset (nWOfTruck + nx) * zoom moves the flipped crop
			// back into the clip rectangle.
			case 2:

				transformMatrix.preScale(-1.0f * (float) fZoomXPercent, 1.0f * (float) fZoomYPercent);

				width = nWOfTruck * fZoomXPercent;
				height = nHOfTruck * fZoomYPercent;
				x = (nWOfTruck + nx) * fZoomXPercent;
				y = -ny * fZoomYPercent;

				break;
			// Rotation by 180 degrees flips both axes, so both offsets use the far edges of the
			// crop.
			case 3:

				transformMatrix.preScale((float) fZoomXPercent, (float) fZoomYPercent);
				transformMatrix.preRotate(180);

				width = nWOfTruck * fZoomXPercent;
				height = nHOfTruck * fZoomYPercent;
				x = (nWOfTruck + nx) * fZoomXPercent;
				y = (nHOfTruck + ny) * fZoomYPercent;

				break;
			// Mirror combined with -270 degrees maps (x, y) to (y, x), a transpose, so width and
			// height swap and the offsets use ny for x and nx for y.
			case 4:

				transformMatrix.preScale(-1.0f * (float) fZoomXPercent, 1.0f * (float) fZoomYPercent);
				transformMatrix.preRotate(-270);

				width = nHOfTruck * fZoomXPercent;
				height = nWOfTruck * fZoomYPercent;
				x = -ny * fZoomXPercent;
				y = -nx * fZoomYPercent;

				break;
			// A 90 degree rotation maps (x, y) to (-y, x), so the swapped width is shifted right
			// by (nHOfTruck + ny) * zoom.
			case 5:

				transformMatrix.preScale((float) fZoomXPercent, (float) fZoomYPercent);
				transformMatrix.preRotate(90);

				width = nHOfTruck * fZoomXPercent;
				height = nWOfTruck * fZoomYPercent;
				x = (nHOfTruck + ny) * fZoomXPercent;
				y = -nx * fZoomYPercent;

				break;
			// A 270 degree rotation maps (x, y) to (y, -x), so only the y offset uses the far edge
			// (nWOfTruck + nx).
			case 6:

				transformMatrix.preScale((float) fZoomXPercent, (float) fZoomYPercent);
				transformMatrix.preRotate(270);

				width = nHOfTruck * fZoomXPercent;
				height = nWOfTruck * fZoomYPercent;
				x = -ny * fZoomXPercent;
				y = (nWOfTruck + nx) * fZoomYPercent;

				break;

			// Mirror combined with -90 degrees maps (x, y) to (-y, -x), an anti-transpose, so both
			// offsets use far edges and width and height swap.
			case 7:

				transformMatrix.preScale(-1.0f * (float) fZoomXPercent, 1.0f * (float) fZoomYPercent);
				transformMatrix.preRotate(-90);

				width = nHOfTruck * fZoomXPercent;
				height = nWOfTruck * fZoomYPercent;
				x = (nHOfTruck + ny) * fZoomXPercent;
				y = (nWOfTruck + nx) * fZoomYPercent;

				break;
			// Only transforms 0 to 7 are supported; rotateBitmap relies on 0, 3, 5 and 6.
			default:
				throw new IllegalArgumentException("Bad transform");

		}

		if (usAnchor == 0)
		{
			// TOP | LEFT
			usAnchor = 20;
		}

		boolean invalid = false;

		// Vertical anchor: TOP (16) keeps yPos, BOTTOM (32) moves it up by the height, VCENTER (2)
		// moves it up by (height - zoomY) shifted right one bit (height 40 at zoom 1 gives 19),
		// and a conflicting or missing vertical flag marks the anchor invalid; the compound
		// subtraction of a double truncates, e.g. 100 - 30.5 gives 69.
		if ((usAnchor & 0x10) != 0)
		{

			// ...top cannot be combined with bottom or vertical center...

			if ((usAnchor & 0x22) != 0) invalid = true;
		} else if ((usAnchor & 0x20) != 0)
		{

			// ...bottom cannot be combined with vertical center...

			if ((usAnchor & 2) != 0) invalid = true;

			// ...then adjust the y location to top corner...

			else yPos -= height;

		} else if ((usAnchor & 2) != 0)
		{

			// ...for vertical center, adjust y location
			// down by half of height...

			yPos -= (int) (height - (1.0 * fZoomYPercent)) >>> 1;

		} else
		{
			invalid = true;
		}

		// Horizontal anchor follows the same pattern with LEFT 4, RIGHT 8 and HCENTER 1, using
		// width and zoomX.
		if ((usAnchor & 4) != 0)
		{

			// ...left cannot be combined with right or horizontal center...

			if ((usAnchor & 9) != 0) invalid = true;

		} else if ((usAnchor & 8) != 0)
		{
			// ...right cannot be combined with horizontal center...

			if ((usAnchor & 1) != 0) invalid = true;

			// ...then adjust the x location to left corner...

			else xPos -= width;

		} else if ((usAnchor & 1) != 0)
		{

			// ...for horizontal center, adjust x location
			// by half of width...

			xPos -= (int) (width - (1.0 * fZoomXPercent)) >>> 1;

		} else
		{
			invalid = true;
		}

		if (invalid)
		{
			// Reached before any canvas state changes, so a bad anchor leaves the canvas
			// untouched.
			throw new IllegalArgumentException("Bad Anchor");
		}

		// save and restore wrap the clip and translate so the caller's canvas state is unchanged
		// after drawing.
		g.save();

		// Clipping to the destination rectangle hides every part of the bitmap outside the cropped
		// region.
		g
			.clipRect(xPos, yPos, Math.round(width + xPos), Math.round(height + yPos), Region.Op.INTERSECT);

		// Moves the origin to the anchored corner plus the case offset; the matrix then places the
		// bitmap relative to that origin.
		g.translate(Math.round(xPos + x), Math.round(yPos + y));

		// The paint's alpha is changed only for the duration of a partial-transparency draw and
		// then restored, so a shared paint keeps its setting.
		int savedAlpha = paint.getAlpha();

		// Percent 1 to 99 maps to alpha percent * 255 / 100 (50 gives 127); exactly 100 draws with
		// the paint as given; 0 or any other value draws nothing.
		if ((ucTransparentPercent < 100) && (ucTransparentPercent > 0))
		{

			paint.setAlpha(ucTransparentPercent * 255 / 100);

			g.drawBitmap(img, transformMatrix, paint);

			paint.setAlpha(savedAlpha);

		} else if (ucTransparentPercent == 100) g
			.drawBitmap(img, transformMatrix, paint);

		g.restore();

	}

	/**
	 * 采用线性变换方式绘制图片，不透明且不缩放
	 */
	public static void drawBitmap(Canvas g, Bitmap img, int nx, int ny, int nWOfTruck, int nHOfTruck,
			int nTransByAxisY, int xPos, int yPos, int usAnchor, Paint paint)
	{
		// Fixed to 100 percent opacity and unit zoom, so only crop, transform and anchor vary.
		Tools.drawTransformedBitmap(g, img, nx, ny, nWOfTruck, nHOfTruck, nTransByAxisY, xPos, yPos, usAnchor, 100,
			1.0, 1.0, paint);
	}

	/**
	 * 按指定的锚点，在位置(x,y) 绘制文字
	 */
	public static void drawAnchoredText(Canvas canvas, Paint paint, String text, int x, int y, int usAnchor)
	{
		// Anchor 0 is treated as TOP|LEFT (16 + 4 = 20), the same default as
		// drawTransformedBitmap.
		if (usAnchor == 0)
		{
			// TOP | LEFT
			usAnchor = 20;
		}

		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

		int fontSize = (int) paint.getTextSize();

		// drawText takes a baseline, so TOP moves down by text size minus descent (size 18 with
		// descent 4 adds 14) and VCENTER by half of that; BOTTOM or no vertical flag uses y as the
		// baseline.
		if ((usAnchor & 0x10) != 0)
		{
			y += fontSize - metrics.descent;
		} else if ((usAnchor & 2) != 0)
		{
			y += (fontSize - metrics.descent) / 2;
		}

		Paint.Align oldAlign = paint.getTextAlign();

		// Horizontal placement is delegated to Paint.Align; with none of the flags 1, 8 or 4 the
		// paint's current alignment is used.
		if ((usAnchor & 1) != 0)
		{
			paint.setTextAlign(Paint.Align.CENTER);
		} else if ((usAnchor & 8) != 0)
		{
			paint.setTextAlign(Paint.Align.RIGHT);
		} else if ((usAnchor & 4) != 0)
		{
			paint.setTextAlign(Paint.Align.LEFT);
		}

		canvas.drawText(text, x, y, paint);

		// The previous alignment is restored, but the vertical shift leaves no state on the paint.
		paint.setTextAlign(oldAlign);
	}

	public static final void drawOutlinedText(Canvas canvas, String text, int xPos, int yPos, int foreground,
			int outline, int margin, int usAnchor, Paint paint)
	{

		// Draws the text twice at the same point: a stroked pass in the outline colour with width
		// margin + 1, then a filled pass in the foreground colour on top.
		paint.setColor(outline);

		int offset = margin - 1;

		paint.setStrokeWidth(margin + 1);

		paint.setStyle(Paint.Style.STROKE);

		drawAnchoredText(canvas, paint, text, xPos + offset, yPos + offset, usAnchor);

		// The paint is left in FILL style with stroke width 1 and the foreground colour, so
		// callers sharing it see those values afterwards.
		paint.setStrokeWidth(1);

		paint.setStyle(Paint.Style.FILL);

		paint.setColor(foreground);

		drawAnchoredText(canvas, paint, text, xPos + offset, yPos + offset, usAnchor);

	}

	public static final void drawOutlinedText(Canvas canvas, String text, int xPos, int yPos, int foreground,
			int outline, int usAnchor, Paint paint)
	{

		// A margin of 1 gives an offset of 0 and a stroke width of 2.
		drawOutlinedText(canvas, text, xPos, yPos, foreground, outline, 1, usAnchor, paint);

	}

	/**
	 * 按 size() 对数组进行希尔排序，order 为 0 时升序，否则降序；null 元素视为最大
	 */
	public static void shellSort(Sized items[], int order)
	{
		// A null array returns at once; otherwise gaps halve from length / 2 down to 1, and each
		// element is compared by size() with the one a gap before it, shifting larger (or, in
		// descending mode, smaller) entries up.
		if (items == null)
		{
			return;
		}

		int length = items.length;

		int gap = 0;

		Sized thisObject = null;

		for (gap = length / 2; gap != 0; gap /= 2)
		{
			for (int i = gap; i < length; i++)
			{
				thisObject = null;

				int thisSize;

				int thatSize;

				if (items[i] == null)
				{
					// A null slot counts as Integer.MAX_VALUE, so nulls move to the end in
					// ascending order and to the front in descending order.
					thisSize = Integer.MAX_VALUE;
				} else
				{
					thisObject = items[i];
					thisSize = thisObject.size();
				}
				int j = i - gap;

				if (items[j] == null)
				{
					thatSize = Integer.MAX_VALUE;
				} else
				{
					thatSize = items[j].size();
				}

				if (order == 0)
				{

					while (thisSize < thatSize && (j >= 0))
					{
						if (j >= length)
						{
							break;
						}

						items[j + gap] = items[j];

						j = j - gap;

						if (j < 0)
						{
							break;
						}
						if (j >= length)
						{
							break;
						}

						thatSize = items[j] == null ? Integer.MAX_VALUE : items[j].size();
					}
				} else
				{
					while (thisSize > thatSize && (j >= 0) && (j < length))
					{
						items[j + gap] = items[j];

						j -= gap;

						if (j < 0)
						{
							break;
						}

						if (j >= length)
						{
							break;
						}

						thatSize = items[j] == null ? Integer.MAX_VALUE : items[j].size();
					}
				}

				// Writes the saved element into the gap left by the shifts; a null slot writes
				// null back.
				items[j + gap] = thisObject;
			}
		}
	}

	/**
	 * 是否为整数
	 */
	public static boolean isInteger(double num)
	{
		// Compares the value with its int-truncated form, e.g. 3.0 gives true and 3.5 gives false.
		Double numDou = new Double(num);
		return (num - numDou.intValue()) == 0;
	}
	
	/**
	 * 矩形碰撞检测
	 */
	public static final boolean rectIntersects(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
	{
		// Uses strict comparisons, so rectangles that only share an edge do not intersect, e.g.
		// (0,0,10,10) and (10,0,5,5) give false.
		return ((x2 < x + w) && (y2 < y + h) && ((x2 + w2) > x) && ((y2 + h2) > y));
	}

	/**
	 * 判断数组中是否包含对象(注意：按引用而非按值比较)
	 */
	public static final boolean containsRef(Object items[], Object item)
	{
		// Compares by identity, so an equal but distinct object is not found; a null array gives
		// false, and a null item matches a null element.
		boolean result = false;

		for (int i = 0; (items != null) && (i < items.length); i++)

			if (items[i] == item)
			{
				result = true;
				break;
			} // if

		return result;
	}

	/**
	 * 读取文件的全部字节，失败时返回null
	 */
	public static final byte[] readFileBytes(File file)
	{
		// Reads in 100 KB chunks until end of stream; a missing file or any IOException returns
		// null, and the stream is closed in every case.
		if (!file.exists()) return null;
		byte[] result = null;
		FileInputStream input = null;
		try
		{
			input = new FileInputStream(file);
			int len = 0;
			byte[] temp = new byte[1024 * 100];
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			while ((len = input.read(temp)) != -1)
			{
				outputStream.write(temp, 0, len);
			}
			result = outputStream.toByteArray();
		} catch (FileNotFoundException e)
		{
		} catch (IOException e)
		{
		} finally
		{
			if (input != null) try
			{
				input.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 读取输入流的全部字节，失败时返回null
	 */
	public static byte[] readStream(InputStream in)
	{
		// When available() reports a positive count it allocates that size and reads once;
		// otherwise it reads to end of stream in 4 KB chunks. The stream is left open for the
		// caller, which loadAsset closes.
		byte[] data = null;
		try
		{
			int byteSize = in.available();
			if (byteSize > 0)
			{
				data = new byte[byteSize];
				in.read(data);
			} else
			{
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte temp[] = new byte[1024 * 4];
				int len = 0;
				while ((len = in.read(temp)) != -1)
					outputStream.write(temp, 0, len);
				data = outputStream.toByteArray();
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**
	 * 读取资源文件<br>
	 * 依次在外部存储、打包资源和assets中查找，同时尝试/pub/与/pub/pics/目录下的同名文件
	 */
	public static final byte[] loadResource(String path, boolean needEncode)
	{
		// Search order: the path as given on external storage, then /pub/ and /pub/pics/ plus the
		// file name; when needEncode, PackedAssets for the path and the /pub/ name; then the same
		// three names in assets and finally PackedAssets again. E.g. "img/a.png" tries
		// "img/a.png", "/pub/a.png" and "/pub/pics/a.png".
		byte[] resourceBytes = null;
		if (path == null || path.equals("")) return resourceBytes;		
		String name = getFileName(path);
		String pubPath = "/pub/" + name;// 如果在pub文件下不存在该资源文件则尝试在pub/pics目录下加载
		String pics = "/pub/pics/" + name;
		resourceBytes = loadFileBytes(path);
		if (resourceBytes == null)
		{
			if (pubPath != null) resourceBytes = loadFileBytes(pubPath);

			if (resourceBytes == null && pics != null) resourceBytes = loadFileBytes(pics);

			if (resourceBytes == null && needEncode)
			{
				resourceBytes = PackedAssets.readEntry(path);
				if (resourceBytes == null && pubPath != null) resourceBytes = PackedAssets.readEntry(pubPath);
			} // if

		}
		if (resourceBytes == null)
		{
			resourceBytes = loadAsset(path);
			if (resourceBytes == null)
			{
				if (pubPath != null) resourceBytes = loadAsset(pubPath);

				if (resourceBytes == null && pics != null) resourceBytes = loadAsset(pics);

				if (resourceBytes == null)
				{
					if (needEncode)
					{
						resourceBytes = PackedAssets.readEntry(path);
						if (resourceBytes == null && pubPath != null) resourceBytes = PackedAssets.readEntry(pubPath);
					} else resourceBytes = null;
				} // if

			}
		}
		return resourceBytes;
	}

	/**
	 * 将点(x2,y2)绕点(x1,y1)旋转angle弧度后的坐标
	 */
	public static double[] arcPoint(double x1, double y1, double x2, double y2, double angle)
	{
		// A zero angle returns the original point unchanged without computing the radius.
		if (angle == 0.0)
		{
			return new double[]
			{x2, y2};
		}

		// Converts to polar form around (x1, y1) and adds the angle, so rotating (1, 0) about the
		// origin by pi/2 gives about (0, 1), which appears clockwise on a y-down canvas.
		double r = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

		double a = Math.atan2(y2 - y1, x2 - x1) + angle;

		return new double[]
		{r * Math.cos(a) + x1, r * Math.sin(a) + y1};
	}

	/**
	 * 将点(x2,y2)绕点(x1,y1)旋转angle度后的坐标
	 */
	public static double[] arcPoint(double x1, double y1, double x2, double y2, int angle)
	{
		// Overload resolution picks this degree version for an int angle and the radian version
		// for a double, so a literal 90 and 90.0 rotate by very different amounts.
		return arcPoint(x1, y1, x2, y2, Math.toRadians(angle));
	}

	/**
	 * 截取字符串，当字符串宽度超过最大限度时换行继续截取，直到截断整个字符串
	 * 
	 * @param str
	 *            ：需要截断的字符串
	 * @param maxWidth
	 *            ：每行最大宽度
	 * @return 截断后的字符串
	 */
	public static final String[] wrapText(Paint paint, String str, int maxWidth)
	{
		// A non-positive width returns null, and null or "" returns a single empty line.
		String result[] = null;
		if (maxWidth <= 0) return result;

		if (str == null || str.equals(""))
		{
			result = new String[]
			{""};
			return result;
		}

		String text[] = null;// 已截取的行

		StringBuffer cache = new StringBuffer("");

		int cacheWidth = 0;
		for (int i = 0; i < str.length(); ++i)
		{
			cache.append(str.charAt(i));
			// Remeasures the whole pending line after each added character; when it exceeds
			// maxWidth and holds more than one character, the last character is taken back, the
			// line is emitted and the loop revisits that character.
			cacheWidth = measureText(paint, cache.toString());
			// The length check keeps a lone character that is wider than maxWidth on its own line,
			// so the loop cannot stall; e.g. with room for three characters "abcdefg" gives "abc",
			// "def", "g".
			if (cacheWidth > maxWidth && cache.length() > 1)
			{
				cache.deleteCharAt(cache.length() - 1);
				if (text == null) text = new String[1];
				else
				{
					String ss[] = new String[text.length + 1];
					System.arraycopy(text, 0, ss, 0, text.length);
					text = ss;
				}
				text[text.length - 1] = cache.toString();
				cache.delete(0, cache.length());// 清空换行缓存
				--i;// 当前没有截取到该字符
			}
		}

		// The text still pending after the loop becomes the last line, appended by copying into a
		// new array one element longer.
		if (cache.length() > 0)
		{

			if (text == null) result = new String[1];
			else
			{
				result = new String[text.length + 1];
				System.arraycopy(text, 0, result, 0, text.length);
			}
			result[result.length - 1] = cache.toString();
			return result;
		} else
		{
			return text;
		}
	}

	/**
	 * 先按分隔符分段，再按宽度分行
	 * 
	 * @param delim
	 *            ：分行关键字
	 * @param maxWidth
	 *            ：需要显示的文本宽度
	 */
	public static final String[] wrapTextSegments(Paint paint, String source, String delim, int maxWidth)
	{
		// Splits the source by delim first, wraps each piece to maxWidth and flattens all lines in
		// order; returns null when no lines result.
		String result[] = null;
		String strs[] = split2(source, delim);
		Vector lines = new Vector();
		for (int i = 0; (strs != null) && (i < strs.length); i++)
		{
			String text[] = wrapText(paint, strs[i], maxWidth);
			for (int j = 0; (text != null) && (j < text.length); j++)
				lines.addElement(text[j]);
		}
		if (lines.size() > 0)
		{
			result = new String[lines.size()];
			lines.copyInto(result);
		}
		return result;
	}

	/**
	 * 删除指定位置的字符串
	 */
	public static final String[] removeStringAt(String sources[], int index)
	{
		String result[] = null;
		// Null or a one-element array gives null rather than an empty array; e.g. ["a","b","c"]
		// with index 1 gives ["a","c"] and the input is not modified.
		if ((sources == null) || (sources.length == 1)) return null;
		result = new String[sources.length - 1];
		if (index == 0) System.arraycopy(sources, 1, result, 0, sources.length - 1);
		else if (index == sources.length - 1) System.arraycopy(sources, 0, result, 0, sources.length - 1);
		else
		{
			System.arraycopy(sources, 0, result, 0, index);
			System.arraycopy(sources, index + 1, result, index, sources.length - index - 1);
		}
		return result;
	}

	/**
	 * 向数组中加入元素
	 */
	public static final short[] appendShort(short vals[], int s)
	{
		// Always returns a new array one longer; a null input gives a one-element array, and s is
		// truncated to short.
		short result[] = null;

		if (vals == null)
		{
			result = new short[]
			{(short) s};
			return result;
		}
		result = new short[vals.length + 1];
		System.arraycopy(vals, 0, result, 0, vals.length);
		result[result.length - 1] = (short) s;
		return result;
	}

	/**
	 * 合并short数组
	 */
	public static short[] concatShorts(short shorts[], short appends[])
	{
		// A null appends returns shorts as the same reference; a null shorts returns a copy of
		// appends.
		if (appends != null)
		{
			if (shorts == null)
			{
				shorts = new short[appends.length];
				System.arraycopy(appends, 0, shorts, 0, appends.length);
			} else
			{
				short temps[] = new short[shorts.length + appends.length];
				System.arraycopy(shorts, 0, temps, 0, shorts.length);
				System.arraycopy(appends, 0, temps, shorts.length, appends.length);
				shorts = temps;
			}
		}
		return shorts;
	}

	/**
	 * 向数组中加入元素
	 */
	public static final boolean[] appendBoolean(boolean vals[], boolean s)
	{
		// Same pattern as appendShort: null gives a one-element array, otherwise a copy one
		// longer.
		boolean result[] = null;
		if (vals == null)
		{
			result = new boolean[]
			{s};
			return result;
		}
		result = new boolean[vals.length + 1];
		System.arraycopy(vals, 0, result, 0, vals.length);
		result[result.length - 1] = s;
		return result;
	}

	/**
	 * 向二维数组中加入一行
	 */
	public static final byte[][] appendBytes(byte vals[][], byte s[])
	{
		// Only the row reference is stored, so later changes to s show through the returned table.
		byte result[][] = null;
		if (vals == null)
		{
			result = new byte[][]
			{s};
			return result;
		}
		result = new byte[vals.length + 1][];
		System.arraycopy(vals, 0, result, 0, vals.length);
		result[result.length - 1] = s;
		return result;
	}

	/**
	 * 取出start与end之间的文本，按行解析为整数表<br>
	 * flagLevl不为空时只解析每行中该标记之后的部分
	 */
	public static final int[][] parseIntTable(String tags, String start, String end, String flagLevl)
	{
		// Takes the text between start and end, splits it into CRLF lines and parses each line as
		// comma-separated ints, e.g. "[t]\r\nA:1,2\r\nB:3\r\n[/t]" with flag ":" gives {1,2} and
		// {3}.
		int result[][] = null;
		String text = substringBetween(tags, start, end);
		if (text != null)
		{
			String cells[] = split2(text, "\r\n");
			if (cells != null)
			{
				result = new int[cells.length][];
				for (int i = 0; (cells != null) && (i < cells.length); i++)

					if (flagLevl != null)
					{
						// With a flag, only the part after its first occurrence is parsed; a line
						// without the flag is parsed whole.
						int equal = cells[i].indexOf(flagLevl);
						if (equal == -1) result[i] = splitToInts(cells[i], ",");
						else
						{
							cells[i] = cells[i].substring(equal + flagLevl.length());
							result[i] = splitToInts(cells[i], ",");
						}
					} else result[i] = splitToInts(cells[i], ",");
			}
		} // if

		return result;
	}

	/**
	 * 删除指定的整型数组行
	 */
	public static final int[][] removeIntRow(int sources[][], int index)
	{
		// Shifts rows down inside the caller's array before copying, so sources is modified, e.g.
		// rows A,B,C with index 0 leave sources as B,C,C and return B,C.
		int result[][] = null;
		if ((sources == null) || (sources.length == 1)) return null;
		for (int i = index; i < (sources.length - 1); i++)
			sources[i] = sources[i + 1];
		result = new int[sources.length - 1][];
		System.arraycopy(sources, 0, result, 0, sources.length - 1);
		return result;
	}

	/**
	 * 向二维数组中加入一行
	 */
	public static final int[][] appendIntRow(int vals[][], int s[])
	{
		// A null table gives a one-row table; the row array is stored by reference.
		int result[][] = null;
		if (vals == null)
		{
			result = new int[][]
			{s};
			return result;
		} // if

		result = new int[vals.length + 1][];
		System.arraycopy(vals, 0, result, 0, vals.length);
		result[result.length - 1] = s;
		return result;
	}

	/**
	 * 向二维数组中加入一行
	 */
	public static final long[][] appendLongRow(long vals[][], long s[])
	{
		long result[][] = null;
		if (vals == null)
		{
			result = new long[][]
			{s};

			return result;
		} // if

		result = new long[vals.length + 1][];
		System.arraycopy(vals, 0, result, 0, vals.length);
		result[result.length - 1] = s;
		return result;
	}

	/**
	 * 取出start与end之间的文本，按行和分隔符解析为字符串表
	 */
	public static final String[][] parseStringTable(String tags, String start, String end, String flagLevl, String delim)
	{
		String result[][] = null;
		// A null delimiter falls back to a comma; lines and flag work as in parseIntTable but
		// cells stay strings.
		if (delim == null) delim = ",";
		String text = substringBetween(tags, start, end);
		if (text != null)
		{
			String cells[] = split2(text, "\r\n");
			if (cells != null)
			{
				result = new String[cells.length][];
				for (int i = 0; (cells != null) && (i < cells.length); i++)

					if (flagLevl != null)
					{
						int equal = cells[i].indexOf(flagLevl);
						if (equal == -1) result[i] = split2(cells[i], delim);
						else
						{
							cells[i] = cells[i].substring(equal + flagLevl.length());
							result[i] = split2(cells[i], delim);
						}
					} else result[i] = split2(cells[i], delim);
			}
		} // if

		return result;
	}

	/**
	 * Fixes the cell delimiter to a comma.
	 */
	public static final String[][] parseStringTableDefault(String tags, String start, String end, String flagLevl)
	{
		return parseStringTable(tags, start, end, flagLevl, ",");
	}

	/**
	 * Same pattern as appendIntRow, for string rows.
	 */
	public static final String[][] appendStringRow(String vals[][], String s[])
	{
		String result[][] = null;
		if (vals == null)
		{
			result = new String[][]
			{s};
			return result;
		} // if

		result = new String[vals.length + 1][];
		System.arraycopy(vals, 0, result, 0, vals.length);
		result[result.length - 1] = s;
		return result;
	}

	/**
	 * Like removeIntRow, shifts rows inside the caller's array before copying.
	 */
	public static final short[][] removeShortRow(short sources[][], int index)
	{
		short result[][] = null;
		if ((sources == null) || (sources.length == 1)) return null;
		for (int i = index; i < (sources.length - 1); i++)
			sources[i] = sources[i + 1];
		result = new short[sources.length - 1][];
		System.arraycopy(sources, 0, result, 0, sources.length - 1);
		return result;
	}

	/**
	 * Same pattern as appendIntRow, for short rows.
	 */
	public static final short[][] appendShortRow(short vals[][], short s[])
	{
		short result[][] = null;
		if (vals == null)
		{
			result = new short[][]
			{s};
			return result;
		}

		result = new short[vals.length + 1][];
		System.arraycopy(vals, 0, result, 0, vals.length);
		result[result.length - 1] = s;
		return result;
	}

	/**
	 * 计算两点间连线的角度（定点数形式）
	 */
	public static final long computeAngleFixed(int x1, int y1, int x2, int y2)
	{
		// Same computation as computeAngle, but returns the FixedMath arcCos value directly
		// without converting it to degrees.
		long dis_x, dis_y, dis, result = 0;

		dis_x = x2 - x1;
		dis_y = y2 - y1;

		dis_x = FixedMath.fromInt((int) dis_x);
		dis_y = FixedMath.fromInt((int) dis_y);

		dis_x = FixedMath.multiply(dis_x, dis_x);
		dis_y = FixedMath.multiply(dis_y, dis_y);
		dis = dis_x + dis_y;

		dis = FixedMath.sqrt(dis);

		// compute the angle corresponding to the x axis;

		if (dis > 0)
		{
			result = FixedMath.arcCos(FixedMath.divide(FixedMath.fromInt(x2 - x1), dis));
			// end point above the start point
			if (y2 < y1)
			{
				// For an end point above the start, the value is mirrored by subtracting it from
				// the constant 25736; coinciding points return 0.
				result = (25736 - result);
			}
		}

		return result;
	}

	/**
	 * 按90度的倍数旋转位图
	 */
	public static Bitmap rotateBitmap(Bitmap t, int angle, boolean hasAlpha)
	{
		// A null bitmap gives null, and an angle that is not a multiple of 90 prints a message and
		// gives null.
		if (t == null) return null;

		if (angle % 90 != 0)
		{
			System.out.println("旋转角度必须是90的倍数");
			return null;
		}
		
		if (defaultPaint == null) defaultPaint = createDefaultPaint();

		// Normalizes into 0 to 359, so -90 becomes 270 and 450 becomes 90; a normalized 0 (such as
		// 360) skips the branch below and returns null rather than a copy.
		angle = angle % 360;

		if (angle < 0) angle += 360;

		Bitmap result = null;

		if (angle > 0)
		{

			if (angle == 90)
			{

				// Quarter turns create a bitmap with width and height swapped and draw through
				// transform 5 (90) or 6 (270); 180 uses transform 3, all anchored TOP|LEFT at (0,
				// 0). The source is not recycled.
				result = Bitmap.createBitmap(t.getHeight(), t.getWidth(), (hasAlpha) ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);

				Canvas canvas = new Canvas(result);

				drawBitmap(
					canvas, t, 0, 0, t.getWidth(), t.getHeight(), 5, 0, 0, 20,
					defaultPaint);

			} else if (angle == 270)
			{

				result = Bitmap.createBitmap(t.getHeight(), t.getWidth(), (hasAlpha) ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);

				Canvas canvas = new Canvas(result);

				drawBitmap(
					canvas, t, 0, 0, t.getWidth(), t.getHeight(), 6, 0, 0,
					20, defaultPaint);

			} else if (angle == 180)
			{

				result = Bitmap.createBitmap(t.getWidth(), t.getHeight(), (hasAlpha) ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);

				Canvas canvas = new Canvas(result);

				drawBitmap(
					canvas, t, 0, 0, t.getWidth(), t.getHeight(), 3, 0, 0,
					20, defaultPaint);
			} else if (angle == 0)
			{

				result = Bitmap.createBitmap(t.getWidth(), t.getHeight(), (hasAlpha) ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);

				Canvas canvas = new Canvas(result);

				drawBitmap(
					canvas, t, 0, 0, t.getWidth(), t.getHeight(), 0, 0, 0, 20,
					defaultPaint);

			} else
			{
				System.out.println("旋转角度" + angle + "不支持");
			}

		}

		return result;
	}


	/**
	 * 获取存放游戏数据的基准目录
	 * @return 字符串类型的游戏数据存放基准路径
	 */
	public static String getBasePath()
	{
		// External storage root plus basePath, e.g. basePath "/game/" gives root + "/game/";
		// callers append names without a leading slash.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
			   + basePath;
	}

	/**
	 * 读取文本资源<br>
	 * 
	 * @param name
	 *            ：文件名称<br>
	 * @param needEncode
	 *            :是否加密<br>
	 */
	public static final String readTextFile(String name, boolean needEncode)
	{
		// When AppConfig.enableTrace is set, loading is handed entirely to TextResourceCache with
		// AppConfig.maxDepth.
		String content = null;
		if (name == null || name.equals("")) return content;

		if (AppConfig.enableTrace)
		{
			content = TextResourceCache.loadText(name, needEncode, AppConfig.maxDepth);
		} // if

		else
		{
			if (needEncode && name.endsWith(".txt")) // 如果文件是txt文件
			{
				// Encoded requests for a .txt name ask for the .bin file instead, e.g. "cfg/a.txt"
				// becomes "cfg/a.bin".
				name = name.substring(0, name.length() - 4) + ".bin";
			}
			byte[] data = loadBytes(name);
			// If that load fails, a non-.bin name is retried with .bin and a .bin name with .txt,
			// so an encoded request can end up reading the plain file.
			if (data == null) // 读取失败
			{
				// 1.不是bin文件时改读bin文件
				if (!name.toLowerCase().endsWith(".bin"))
				{
					// 改后缀名为bin
					int pos = name.lastIndexOf('.');
					if (pos > 0)
					{
						name = name.substring(0, pos) + ".bin";
					} // if
					data = loadBytes(name);
				}
				// 2.是bin文件时改读txt文件
				else if (name.toLowerCase().endsWith(".bin"))
				{
					int pos = name.lastIndexOf('.');
					if (pos > 0)
					{
						name = name.substring(0, pos) + ".txt";
					} // if
					data = loadBytes(name);
				} 
				else
				{
					return content;
				} // else

			}

			if (data != null)
			{
				// Data from any name not ending in .txt is decoded in place before being turned
				// into a string.
				if (!name.toLowerCase().endsWith(".txt")) // 如果加载的是非txt文件则需要解密
				{
					if (textKey != null)
					{

						// The key index wraps after the last entry, so byte i is reduced by
						// textKey[i % textKey.length].
						int c = 0;
						for (int i = 0; i < data.length; i++)
						{
							data[i] -= textKey[c];
							if (c < (textKey.length - 1)) c++;
							else c = 0;
						} // for
					} // if
					else
					{
						for (int i = 0; i < data.length; i++)
							data[i] += 10;
					}
				}
				try
				{
					// The decoded bytes are read as UTF-8; a failure leaves content null.
					content = new String(data, "UTF-8");
				} catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
					content = null;
				} catch (Exception e)
				{
					e.printStackTrace();
					content = null;
				} // try

			} // if

		} // else

		return content;

	}

	/**
	 * 改变字体大小<br>
	 */
	public static void setDefaultTextSize(int size)
	{
		Typeface typeFace = Typeface.SANS_SERIF;

		// Only the stored size changes; paints already created keep their size.
		defaultTextSize = size;
	}

	/**
	 * 忽略明文与密文扩展名的差别比较两个文件名
	 */
	public static boolean equalsIgnoreExtension(String file1, String file2)
	{
		if (file1 == null || file2 == null) return false;
		// Plain extensions are mapped to their encoded forms before comparing, so "a.png" equals
		// "a.gf", "a.txt" equals "a.bin" and "a.gif" equals "a.fig"; the check is case-sensitive,
		// so "a.PNG" is not mapped.
		if (file1.endsWith(".png")) file1 = file1.substring(0, file1.lastIndexOf('.')) + ".gf";
		else if (file1.endsWith(".jpg")) file1 = file1.substring(0, file1.lastIndexOf('.')) + ".jp";
		else if (file1.endsWith(".txt")) file1 = file1.substring(0, file1.lastIndexOf('.')) + ".bin";
		else if (file1.endsWith(".gif")) file1 = file1.substring(0, file1.lastIndexOf('.')) + ".fig";

		if (file2.endsWith(".png")) file2 = file2.substring(0, file2.lastIndexOf('.')) + ".gf";
		else if (file2.endsWith(".jpg")) file2 = file2.substring(0, file2.lastIndexOf('.')) + ".jp";
		else if (file2.endsWith(".txt")) file2 = file2.substring(0, file2.lastIndexOf('.')) + ".bin";
		else if (file2.endsWith(".gif")) file2 = file2.substring(0, file2.lastIndexOf('.')) + ".fig";

		return file1.equals(file2);
	}

	
	/**
	 * 两组矩形是否有交叉<br>矩形为short数组{x,y,w,h}
	 */
	public static final boolean intersectsShortRects( short rects1[] , short rects2[] )
	{
		// Each array holds rectangles as groups of four shorts; trailing values that do not fill a
		// group are ignored, e.g. a length of 6 checks only the first group. Returns true at the
		// first intersecting pair.
		boolean result = false;
		if ( rects1 == null || rects2 == null ) return result;				
		for ( int i = 0 ; i < rects1.length - 3 ; i += 4 )
		{
			for ( int j = 0 ; j < rects2.length - 3 ; j += 4 )
			{
				if (rectIntersects(rects1[i], rects1[i + 1], rects1[i + 2], rects1[i + 3], rects2[j], rects2[j + 1], rects2[j + 2], rects2[j + 3])) return true;
			} // j											
		} // for
		
		return result;
	}
	
	public static byte[] compressJpeg( Bitmap bitmap , int qulity)
	{
		// Encodes the whole bitmap as JPEG at the given quality (0 to 100 for Bitmap.compress) and
		// returns the bytes.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress( Bitmap.CompressFormat.JPEG , qulity , outputStream );		
		return outputStream.toByteArray();
	}	
	
	public static final byte[] appendByte(byte bytes[], int newByte)
	{
		// Same pattern as appendShort; newByte is truncated to a byte.
		byte temp[] = null;
		if (bytes == null)
		{
			temp = new byte[] { (byte) newByte };
			return temp;
		} // if
		temp = new byte[bytes.length + 1];
		System.arraycopy(bytes, 0, temp, 0, bytes.length);
		temp[temp.length - 1] = (byte) newByte;
		return temp;
	}
	
	/**
	 * 取出start与end之间的文本并按行分隔
	 */
	public static final String[] splitLinesBetween(String text, String start, String end)
	{
		String between = substringBetween(text, start, end);
		// Returns null when the markers are not found, otherwise the CRLF lines between them.
		return between != null ? split2(between, "\r\n") : null;
	}
	
	/**
	 * 计算两个矩形的交集{x,y,w,h}，不相交时返回null
	 */
	public static final short[] intersectRect(int x, int y, int w, int h, int x2, int y2, int w2, int h2)
	{
		short result[] = null;
		// Uses the same strict test as rectIntersects and returns {left, top, width, height} cast
		// to short, e.g. (0,0,10,10) and (5,5,10,10) give {5,5,5,5}.
		if ((x2 < x + w) && (y2 < y + h) && ((x2 + w2) > x) && ((y2 + h2) > y))
		{
			short left = (short) Math.max(x, x2);
			short top = (short) Math.max(y, y2);
			result = new short[] { left, top, (short) (Math.min(x + w, x2 + w2) - left), (short) (Math.min(y + h, y2 + h2) - top) };
		}
		return result;
	}
	
	/**
	 * 按分隔符分隔字符串<br>
	 */
	public static String[] split2(String srcStr, String str)
	{
		String strSplit[] = null;
		if (str == null) // 如果分隔符为空返回原字符串
		{
			// A null delimiter returns a one-element array holding the source unchanged.
			strSplit = new String[] {srcStr};
		} else
		{
			// One leading delimiter is dropped first so the result does not start with an empty
			// string; String.split also drops trailing empties, so ",1,2," with "," gives
			// ["1","2"].
			if (srcStr.startsWith(str)) srcStr = srcStr.substring(str.length());
			// "." and "|" are escaped because String.split takes a regular expression; any other
			// delimiter is passed as a regex as it stands and must be valid as one.
			if (str.equals(".")) strSplit = srcStr.split("\\.");
			else if (str.equals("|")) strSplit = srcStr.split("\\|");
			else strSplit = srcStr.split(str);
		}

		return strSplit;
	}

	public static final short[] splitToShorts(String sourceString, String delim)
	{
		// Each cell goes through parseInt and is then truncated to short, e.g. "70000" becomes
		// 4464.
		short result[] = null;
		int shorts[] = splitToInts(sourceString, delim);
		if (shorts != null)
		{
			result = new short[shorts.length];
			for (int i = 0; i < shorts.length; i++)
				result[i] = (short) shorts[i];
		} // if

		return result;
	}

	public static long getTotalMemory() // 获取手机总内存
	{
		long totalKb = 0;
		long bytesTotal = 0;
		long returnMem = 0;
		try
		{
			FileReader fileReader = new FileReader("/proc/meminfo");
			BufferedReader reader = new BufferedReader(fileReader, 8192);
			// Takes the second whitespace-separated token of the first line of /proc/meminfo as
			// kilobytes, e.g. "MemTotal: 2000000 kB" gives 2048000000 bytes; any failure returns
			// 0.
			String[] temps = reader.readLine().split("\\s+");
			totalKb = Integer.valueOf(temps[1]).intValue();
			bytesTotal = totalKb * 1024;
			returnMem = bytesTotal;
			reader.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return returnMem;
	}

	/*** 获取剩余内存 ****/

	public static long getAvailableMemory()
	{
		long memLong = 0;
		// Returns the system's available memory in bytes, or 0 with a log message when init has
		// not been called.
		if (context != null) 
		{
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
			ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		
			activityManager.getMemoryInfo(memoryInfo);
		
			memLong = memoryInfo.availMem;
		}
		else Log.v("Tools", "Tools尚未通过Tools.init(context)初始化");
		return memLong;
	}

	/**
	 * 从assets中读取文件
	 */
	public static byte[] loadAsset(String name)
	{
		byte nchar[] = null;
		if (context != null)
		{
			InputStream inputStream = null;
			try
			{
				// Asset paths are relative, so one leading slash is removed; a missing asset
				// returns null without logging.
				if (name.startsWith("/")) name = name.substring(1);
				inputStream = context.getAssets().open(name);
				if (inputStream != null)
				{
					nchar = readStream(inputStream);
				}
			} catch (FileNotFoundException e)
			{
			} catch (IOException e)
			{
			} finally
			{
				if (inputStream != null) try
				{
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		else Log.v("Tools", "Tools尚未通过Tools.init(context)初始化");
		return nchar;
	}
	
	/**
	 * 读取资源字节，以http://开头时从网络读取
	 */
	public static final byte[] loadBytes(String name)
	{
		byte[] bytes = null;
		if (name == null || name.equals("")) return bytes;

		if (name.startsWith("http://"))  {
			try {
				URL url = new URL(name);
				bytes = null;
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream inStream = connection.getInputStream();
				try {
				BufferedInputStream bufIn = new BufferedInputStream(inStream);
				int len = 0;
				int count = 0;
				int offset = 0;
				len = connection.getContentLength();
				// The body is read only when the server reports a Content-Length; an unknown
				// length (-1) leaves bytes null.
				if (len >= 0)
				{
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] bbb = new byte[512];
					// Each read asks for at most the remaining byte count, so the loop stops
					// exactly at the reported length or when the stream ends early.
					while (offset < len && (count = bufIn.read(bbb, 0, Math.min(bbb.length, len - offset))) > 0)
					{
						outputStream.write(bbb, 0, count);
						offset += count;
					} // while	
					bytes = outputStream.toByteArray();
				} // if
				} finally {
					// Runs even when reading fails, so the stream is closed and the connection
					// released before the catch blocks return null.
					inStream.close();
					connection.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} 
		else {

			if (name.startsWith("/")) name = name.substring(1);
	
			// Resource lookup always runs with needEncode true, so PackedAssets is searched as
			// well.
			bytes = loadResource(name, true);
			if(bytes == null ){
				System.out.println("文件"+name+"不存在");
				
				bytes = null;
			}
		
		}
		
		return bytes;
	}

	/**
	 * 加载游戏外部数据资源文件 <br>
	 */	
	public static byte[] loadFileBytes(String name)
	{
		// Reads from external storage only, relative to getBasePath; a missing file returns null,
		// and a null name throws NullPointerException.
		if (name.startsWith("/")) name = name.substring(1);
		byte nchar[] = null;
		
		File file = new File( getBasePath() + name );
		if (file.exists())
		{
			FileInputStream inputStream = null;

			try
			{
				inputStream = new FileInputStream(file);
				// The buffer is sized from available() and filled with a single read call.
				nchar = new byte[inputStream.available()];
				inputStream.read(nchar);
			} catch (FileNotFoundException e)
			{				
				nchar = null;
			} catch (IOException e)
			{				
				nchar = null;
			} finally
			{
				if (inputStream != null) try 
				{ 
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return nchar;
	}
	
	public static final byte[] loadEncodedResource(String name)
	{
		// Loads the raw bytes, then lets encodeResource decode them according to the file
		// extension.
		return encodeResource(name, loadBytes(name));
	}

	public static String getFileName(String path)
	{
		// Returns the part after the last slash, e.g. "a/b/c.png" gives "c.png"; a name without a
		// slash is returned whole, and a trailing slash gives "".
		if (path == null) return null;
		int indexOfPath = path.lastIndexOf('/');
		String name = path.substring(indexOfPath + 1);
		return name;
	}

	/**
	 * 去掉开头的"/"后，先在外部存储目录中查找字体，失败时再从assets中加载
	 */
	public static Typeface createTypeface(String path)
	{
		// Tries external storage first and assets second, swallowing every exception, so a font
		// missing from both returns null.
		Typeface result = null;
		if (path.startsWith("/")) path = path.substring(1);
		try
		{
			result = Typeface.createFromFile(getBasePath() + path);
			if (result != null) return result;
		} catch (Exception ex)
		{
		}
		try
		{
			result = Typeface.createFromAsset(context.getAssets(), path);
		} catch (Exception e)
		{
		}
		return result;
	}

	/**
	 * 加载资源文件并解码为位图
	 */
	public static final Bitmap loadBitmap(String name)
	{
		Bitmap temp = null;
		// Returns null when no data is found or BitmapFactory cannot decode it.
		byte data[] = loadResourceBytes(name);
		if (data != null) temp = BitmapFactory.decodeByteArray(data, 0, data.length);
		return temp;
	}


	/**
	 * 从外部存储加载位图资源文件<br>
	 */
	public static Bitmap loadBitmapFile(String name)
	{
		// Looks only on external storage: .png and .jpg requests are first tried under their
		// encoded names .gf and .jp, then under the name swapped back, e.g. "a.png" tries "a.gf"
		// and then "a.png".
		Bitmap result = null;
		boolean isExist = false;

		if (name.startsWith("/")) name = name.substring(1);

		if (name.toLowerCase().endsWith(".png")) // 将图片转换为.gf图片进行加载
		{
			name = name.substring(0, name.length() - 4) + ".gf";
		} else if (name.toLowerCase().endsWith(".jpg")) // 将图片转换为.jp图片进行加载
		{
			name = name.substring(0, name.length() - 4) + ".jp";
		} // if
		
		/*
		 * 加载外部文件
		 */
		File file = new File(getBasePath() + name);
		if (file.exists())
		{
			isExist = true;
		} else
		{ // 换成以不同后缀加载图片
			if (name.toLowerCase().endsWith(".png")) // png -> gf
			{
				name = name.substring(0, name.length() - 4) + ".gf";
			} else if (name.toLowerCase().endsWith(".gf")) // gf -> png
			{
				name = name.substring(0, name.length() - 3) + ".png";
			} else if (name.toLowerCase().endsWith(".jpg")) // jpg -> jp
			{
				name = name.substring(0, name.length() - 4) + ".jp";
			} else if (name.toLowerCase().endsWith(".jp")) // jp -> jpg
			{
				name = name.substring(0, name.length() - 3) + ".jpg";
			}
			file = new File(getBasePath() + name);
			if (file.exists())
			{

				isExist = true;
			}
		} // else

		if (isExist)
		{
			// Plain files are decoded straight from a file stream; encoded ones are loaded through
			// loadResourceBytes, which may also find them in PackedAssets or assets.
			if (name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpg"))
			{
				// 使用系统方法进行解码
				FileInputStream in = null;
				try
				{
					// 使用输入流加载bitmap
					in = new FileInputStream(file);
					result = BitmapFactory.decodeStream(in);
					in.close();

				} catch (IOException e)
				{
					e.printStackTrace();
					System.out.println("文件" + name + "读取失败");
				}
			} else if (name.toLowerCase().endsWith(".gf") || name.toLowerCase().endsWith(".jp"))
			{
				// 解码加密文件
				byte data[] = loadResourceBytes(name);
				result = BitmapFactory.decodeStream(new ByteArrayInputStream(data));
			} else
			{
				System.out.println("不支持的图片格式" + name);
			}
		}

		return result;
	}

	/**
	 * 加载资源文件<br>
	 * 请求的文件及其/pub/、/pub/pics/下的同名文件都不存在时，改用另一种扩展名
	 * (png/gf、jpg/jp、gif/fig)；加密格式会先解码
	 */
	public static final byte[] loadResourceBytes(String name)
	{
		byte nchar[] = null;
		// Null or "" returns null before any lookup.
		if (name == null || name.equals("")) return nchar;
		
		// A leading slash is added so the /pub/ prefix test and the last-slash search work the
		// same way for every input.
		if (!name.startsWith("/")) name = "/" + name;
		
			String resname = name.substring(name.lastIndexOf('/') + 1);
			
			String findPubname = null;
			String findPicsName = null;

			// 加载pub资源
			if (!name.startsWith("/pub/"))
			{
				findPubname = "/pub/" + resname;
				findPicsName = "/pub/pics/" + resname;
			}
			
			boolean changeName = AppConfig.useCache;

			// When neither the name nor its /pub/ and /pub/pics/ counterparts exist, the other
			// extension of the pair is used, e.g. a missing "/ui/btn.png" is loaded as
			// "/ui/btn.gf" and decoded.
			if (name.endsWith(".png") && !resourceExists(name))
			{
				if (!resourceExists(findPubname) && !resourceExists(findPicsName))
				{
					name = name.substring(0, name.length() - 4) + ".gf";
				} // if
			} // if
			else if (name.endsWith(".gf") && !resourceExists(name))
			{
				if (!resourceExists(findPubname) && !resourceExists(findPicsName))
				{
					name = name.substring(0, name.length() - 3) + ".png";
				} // if

			}
			else if (name.endsWith(".jp") && !resourceExists(name))
			{
				if (!resourceExists(findPubname) && !resourceExists(findPicsName))
				{
					name = name.substring(0, name.length() - 3) + ".jpg";
				} // if						
			}
			else if (name.endsWith(".jpg") && !resourceExists(name))
			{
				if (!resourceExists(findPubname) && !resourceExists(findPicsName))
				{
					name = name.substring(0, name.length() - 4) + ".jp";
				} // if
			}
			else if (name.endsWith(".gif") && !resourceExists(name))
			{
				if (!resourceExists(findPubname) && !resourceExists(findPicsName))
				{
					name = name.substring(0, name.length() - 4) + ".fig";
				} // if						
			}
			else if (name.endsWith(".fig") && !resourceExists(name))
			{
				if (!resourceExists(findPubname) && !resourceExists(findPicsName))
				{
					name = name.substring(0, name.length() - 4) + ".gif";
				} // if						
			}

		try
		{
			// Plain image extensions are returned as loaded; encoded ones go through
			// loadEncodedResource; any other extension leaves the result null.
			if (name.toLowerCase().endsWith(".png") || name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".gif"))
			{
				nchar = loadBytes(name);
			} // if
			else if (name.toLowerCase().endsWith(".gf") || name.toLowerCase().endsWith(".jp") || name.toLowerCase().endsWith(".fig"))
			{
				nchar = loadEncodedResource(name);
			} // else if						
		}
		
		catch (Exception ex)
		{				
		}
		
		return nchar;

	}

	/**
	 * 创建播放器，先查找外部存储，再查找assets
	 */
	public static MediaPlayer createMediaPlayer(String name)
	{

		MediaPlayer result = null;

		if (name.startsWith("/")) name = name.substring(1);
		File file = new File(getBasePath() + name);
		// A file on external storage wins: the player gets that path as its data source and is
		// returned unprepared, so callers must prepare it before starting.
		if (file.exists())
		{
			result = new MediaPlayer();
			try
			{
				result.setDataSource(getBasePath() + name);
				return result;

			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			} 
			catch (IOException e)
			{
				System.out.println("音乐文件" + name + "读取错误");
				e.printStackTrace();
			}
		} 
	
		
		// Reached when no storage file exists or setting it failed; assets are opened with openFd,
		// and an IOException there is printed.
		if (context != null) 
		{
			if (name.startsWith("/")) name = name.substring(1);
			AssetManager am = context.getAssets();

			try
			{
				AssetFileDescriptor fd = am.openFd(name);
				try
				{
					// A player left from a failed storage attempt is released before being
					// replaced.
					if (result != null) result.release();

					result = new MediaPlayer();

					result.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				} finally
				{
					fd.close();
				}

			} catch (IOException e)
			{
				System.out.println("音乐文件" + name + "读取错误");
				e.printStackTrace();
			}
		}
		else Log.v("Tools", "Tools尚未通过Tools.init(context)初始化");
		return result;
	}

	/**
	 * 加载加密的文本资源
	 */
	public static final String readTextResource(String name)
	{
		// Always requests the encoded form, so a .txt name is first looked up as .bin.
		return readTextFile(name, true);
	}

	/**
	 * 取出start与end之间的子字符串
	 */
	public static final String substringBetween(String text, String start, String end)
	{
		String result = null;
		if (text == null || text.equals("")) return result;
		int startFrom = 0;
		// A null start means the beginning of the text; only the first occurrence of start is
		// used.
		if (start != null) startFrom = text.indexOf(start);
		if (startFrom > -1)
		{
			if (end != null)
			{
				// end is searched from where start ends. A null start means
				// from the beginning, and a null end means to the end of the text.
				int endTo = text.indexOf(end, start != null ? startFrom + start.length() : startFrom);
				if (endTo > -1)
				{
					if (start != null) result = text.substring(startFrom + start.length(), endTo);
					else result = text.substring(0, endTo);
				} // if

			} // if
			else
			{
				if (start != null) result = text.substring(startFrom + start.length());
				else result = text;
			} // else

		} // if

		return result;
	}

	public static final byte[] getTextKey()
	{
		// Returns the internal array itself, so writes by a caller change the key used by
		// readTextFile.
		return textKey;
	} // getTextKey

	/**
	 * 按行查找 key=value 形式的值
	 */
	public static final String getValue(String strText, String strKey)
	{
		if (strText == null || strKey == null || strText.equals("") || strKey.equals("")) return null;

		// Lines must be separated by CRLF; text using bare LF is treated as a single line.
		String strSplit[] = split2(strText, "\r\n");
		for (int i = 0; (strSplit != null) && (i < strSplit.length); i++)
		{
			// Requires the key followed directly by "=", so key "h" does not match the line
			// "hp=10"; the first matching line wins and its remainder is returned.
			if (strSplit[i] != null && !strSplit[i].equals("") && strSplit[i].startsWith(strKey + "=")) return strSplit[i].substring((strKey + "=").length());

		}
		return null;
	}

	/**
	 * 得到键对应的字节数组<br>
	 */
	public static final byte[] readBytesByKey(String strText, String strKey)
	{
		// Values are parsed as ints and then truncated, e.g. "1,2,300" gives {1, 2, 44}; a missing
		// key gives null.
		String strBytes = getValue(strText, strKey);
		return getByteArray(strBytes, ",");
	}

	public static final int getIntValue(String strText, String strKey)
	{
		// A missing key yields null, which parseInt turns into 0; the byte and short variants
		// below behave the same way.
		return parseInt(getValue(strText, strKey));
	}

	public static final byte getByteValue(String strText, String strKey)
	{
		return parseByte(getValue(strText, strKey));
	}

	public static final short getShortValue(String strText, String strKey)
	{
		return parseShort(getValue(strText, strKey));
	}

	public static final int[] getIntArray(String strText, String strKey)
	{
		// A missing key or empty value gives null; unparseable cells become 0.
		return splitToInts(getValue(strText, strKey), ",");
	}

	public static final short[] getShortArray(String strText, String strKey)
	{
		return splitToShorts(getValue(strText, strKey), ",");
	}

	public static final byte[] getByteArray(String text, String delim)
	{
		byte result[] = null;
		int bytes[] = splitToInts(text, delim);
		if (bytes != null)
		{
			// Each int is narrowed to a byte, keeping the low eight bits.
			result = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++)
				result[i] = (byte) bytes[i];
		} // if

		return result;
	}

	public static final int[] splitToInts(String text, String delim)
	{
		int result[] = null;
		// Null or "" returns null; otherwise each cell from split2 goes through parseInt, so bad
		// cells become 0.
		if (text == null || text.equals("")) return result;
		String strs[] = split2(text, delim);
		if (strs != null)
		{
			result = new int[strs.length];
			for (int i = 0; i < strs.length; i++)
				result[i] = parseInt(strs[i]);
		} // if						

		return result;
	}

	/**
	 * 按行分隔符和列分隔符解析为整数表
	 */
	public static final int[][] splitToIntTable(String text, String rowDelim, String colDelim)
	{
		int result[][] = null;
		if (text != null)
		{
			// Splits into rows, parses each with splitToInts and appends it through appendIntRow,
			// so an empty row becomes a null entry.
			String rows[] = split2(text, rowDelim);
			result = null;
			if (rows != null)
			{
				for (int i = 0; i < rows.length; i++)
					result = appendIntRow(result, splitToInts(rows[i], colDelim));
			}
		}
		return result;
	}

	/**
	 * 按行分隔符和列分隔符解析为short表
	 */
	public static final short[][] splitToShortTable(String text, String rowDelim, String colDelim)
	{
		short result[][] = null;
		if (text != null)
		{
			// Same as splitToIntTable but each cell is narrowed to short.
			String rows[] = split2(text, rowDelim);
			result = null;
			if (rows != null)
			{
				for (int i = 0; i < rows.length; i++)
					result = appendShortRow(result, splitToShorts(rows[i], colDelim));
			}
		}
		return result;
	}

	public static final String[] getStringArray(String strText, String strKey)
	{
		return split2(getValue(strText, strKey), ",");
	}

	/**
	 * 检查外部存储中资源是否存在
	 */
	public static final boolean fileExists(String path)
	{
		// Checks external storage only; null or any exception gives false.
		boolean result = false;
		if ( path == null ) return result;
		try
		{
			if ( path.startsWith("/") ) path = path.substring(1);
			
			File f = new File( getBasePath() + path );			
			return f.exists();
			
		} // try
		catch (Exception ex)
		{} // catch		
		return result;
	}

	/**
	 * 检查资源是否存在于打包资源、外部存储或assets中，查找结果会被缓存
	 */
	public static final boolean resourceExists( String strPath )
	{
		if ( strPath == null ) return false;

		boolean result = false;

		// PackedAssets is asked before the caches and is never cached here.
		if ( PackedAssets.contains( strPath ) ) return true;

		if ( existingPaths==null ) existingPaths = new Vector();

		if ( missingPaths == null ) missingPaths = new Vector();

		// Earlier results from existingPaths and missingPaths are reused, so a file created after
		// the first lookup for the same name is not noticed.
		if ( existingPaths.contains( strPath ) ) return true;

		if ( missingPaths.contains( strPath ) ) return false;

		InputStream inputStream = null;

		try
		{
			if ( strPath.startsWith("/") ) { strPath = strPath.substring( 1 ); }

			/* 外部存储 */

			File f = new File( getBasePath() + strPath );

			// A file on external storage counts as present and is remembered in existingPaths.
			if ( f.exists() )
			{
				existingPaths.addElement( strPath );
				
				return true;
			} // if

			/* assets */

			if ( context != null )
			{
			
			// The asset is opened only to prove it exists and is closed in the finally block; a
			// missing asset throws, which is caught and returns false.
			inputStream = context.getAssets().open(strPath);
			
			if ( inputStream != null )
			{
				existingPaths.addElement( strPath );
				
				result = true;
			} // if
			
			else 
			{
				missingPaths.addElement( strPath );
			} // else
			
			} // if
			else Log.v("Tools", "Tools尚未通过Tools.init(context)初始化");

		} // try
		catch (Exception ex)
		{
		} // catch

		finally
		{
			if ( inputStream != null )
			{
				try
				{
					inputStream.close();
				} // try
				catch (IOException e)
				{
					e.printStackTrace();
				} // catch
			} // if...close	
			
		} // finally

		return result;

	} // resource exists()


	/**
	 * 检查资源或其另一种扩展名的文件是否存在
	 */
	public static final boolean resourceExistsAlt( String path )
	{

		// With AppConfig.useCache set, both the path and its paired extension are checked, e.g.
		// "a.png" and "a.gf".
		if ( AppConfig.useCache )
		{

			// Stays null for extensions outside the png/gf, jpg/jp and gif/fig pairs, so only the
			// path itself can match.
			String altName = null;

			if ( path.endsWith(".png"))
			{

				altName = path.substring( 0, path.length() - 4 ) + ".gf";

			}
			else if ( path.endsWith(".gf") )
			{

				altName = path.substring( 0, path.length() - 3 ) + ".png";

			}
			else if ( path.endsWith(".jpg")) 
			{

				altName = path.substring( 0, path.length() - 4 ) + ".jp";

			}
			else if ( path.endsWith( ".jp" ) )
			{

				altName = path.substring( 0, path.length() - 3 ) + ".jpg";

			}
			else if ( path.endsWith( ".gif" ) )
			{

				altName = path.substring( 0, path.length() - 4 ) + ".fig";

			}
			else if ( path.endsWith( ".fig" ) )
			{

				altName = path.substring( 0, path.length() - 4 ) + ".gif";

			}	

			if ( resourceExists( path ) || resourceExists( altName ) ) return true;
			else if ( PackedAssets.contains( path ) || PackedAssets.contains( altName ) ) return true;
			
		}
		else
		{

			// Without the cache flag, plain image names are checked only under their encoded
			// extension, so "a.png" checks "a.gf" alone.
			if ( path.endsWith(".png"))
			{

				path = path.substring( 0, path.length() - 4 ) + ".gf";

			}
			else if ( path.endsWith(".jpg")) 
			{

				path = path.substring( 0, path.length() - 4 ) + ".jp";

			}
			else if ( path.endsWith( ".gif" ) )
			{

				path = path.substring( 0, path.length() - 4 ) + ".fig";

			}
			if ( resourceExists( path ) ) return true;
			else if ( PackedAssets.contains( path ) ) return true;

		} // else	

		// Not found...
		return false;
	}
	
	/**
	 * Same pattern as the other append helpers: null gives a one-element array, otherwise a copy
	 * one longer.
	 */
	public static final int[] appendInt(int[] a, int val) {
        int[] ret;
        if (a == null) {
            ret = new int[] {val};
            return ret;
        }
        ret = new int[a.length + 1];
        System.arraycopy(a, 0, ret, 0, a.length);
        ret[ret.length-1] = val;
        return ret;
    }
	
	/**
	 * Same as appendInt for strings.
	 */
	public static final String[] appendString(String a[],String s){
		String temp []=null;
		if(a==null){
			temp=new String[]{s};
			
		}
		else{
			temp=new String[a.length+1];
			System.arraycopy(a, 0, temp, 0, a.length);
			temp[temp.length-1]=s;
		}
		return temp;
	}
	
	
	
	   /*
	    * Apply alpha to a color.
	    * 
	    * @param the original color.
	    * @param alpha
	    * @return color with alpha applied.
	    */
	   public static int applyColorAlpha(int color, int alpha) {
		    
		   
		   // Multiplies each RGB channel by alpha / 255 and keeps the pixel's own alpha, so the
		   // colour darkens rather than becoming more transparent, e.g. red 200 with alpha 128
		   // gives 100.
		   int a = GlDrawer.getAlpha(color);
		   
	        // Fully transparent colours are returned unchanged.
	        if (a != 0)
	        	color = Color.argb(a, (GlDrawer.getRed (color) * alpha / 255),
	        					  (GlDrawer.getGreen (color) * alpha / 255),
	        					  (GlDrawer.getBlue (color) * alpha / 255) );
	        		
	        return color;
	   }
	
	   /*
	    * Shrink the bitmap so that neither side exceeds size.
	    * The source bitmap is recycled when it is shrunk.
	    */
	   public static Bitmap shrinkBitmap( Bitmap src, int size, boolean hasAlpha )
	   {
		
		   Bitmap result = src;

		   // The scale is the larger side ratio, e.g. 800x400 with size 200 gives 4 and a 200x100
		   // result; at scale 1 or below the source itself is returned and not recycled.
		   float scale = Math.max( (float)src.getWidth() / size, (float)src.getHeight() / size );

		   if ( scale > 1f )
		   {

			   int width = (int)( src.getWidth() / scale );

			   int height = (int)( src.getHeight() / scale );	

			   if ( hasAlpha )
			   result = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			   else result = Bitmap.createBitmap( width, height, Bitmap.Config.RGB_565 );

			   Canvas cv = new Canvas(result);

			   Paint paint = new Paint();

			   paint.setFilterBitmap(true);

			   cv.drawBitmap( src, new Rect(0,0,src.getWidth(),src.getHeight()), new Rect(0,0,width,height), paint );

			   // The source is recycled only when a smaller copy was made, so callers must switch
			   // to the returned bitmap.
			   src.recycle();

		   } // if
		
		   return result;
	   }

	   public static Bitmap shrinkBitmapRgb( Bitmap src, int size )
	   {
		   // Always produces an RGB_565 result when shrinking, dropping alpha.
		   return shrinkBitmap( src , size , false );
	   }
	   
	   public static Bitmap rotateBitmapKeepAlpha( Bitmap t, int angle )
	   {
		   // Keeps alpha in the rotated bitmap exactly when the source has alpha.
		   return rotateBitmap( t , angle , t.hasAlpha() );	   
	   }
	   
	   public static String replaceAllLiteral(String source , String pattern , String replacement )  
	   {
		   // Literal, non-regex replacement of every occurrence from left to right, e.g. ("1.0.2",
		   // ".", "") gives "102"; any null argument returns the source unchanged.
		   if ( source == null || pattern == null || replacement == null ) return source;
		   String text = "" , temp = "";
		   int patternLen = pattern.length();
		   while(true)  
		   {  
			   int end = source.indexOf( pattern );  
			   if ( end == -1 ) //结束  
				   break;  
			   temp = text;
			   
			   temp += source.substring( 0 , end );
			   text = temp;
			   text += replacement;
			   source = source.substring( end+patternLen , source.length() );  
		   }
		   text += source;
		   
		   return text;
	   }  
	   
	   /**
	    * 分享本应用的安装包，优先使用蓝牙
	    */
	   public static boolean shareApp( Context context)
	   {
		   // Sends the app's own installed package through ACTION_SEND, first aimed at the
		   // platform's Bluetooth sharing activity.
		   Log.v( "Tools", "context.getApplicationInfo().publicSourceDir=" + context.getApplicationInfo().publicSourceDir);
		   File file = new File( context.getApplicationInfo().publicSourceDir );    
		   	
		   boolean result = true;
		   if( file != null ){   
			   try{
		           Intent intent = new Intent();   
		            intent.setAction(Intent.ACTION_SEND);   
		            intent.setType("application/vnd.android.package-archive");   
		            intent.setClassName("com.android.bluetooth","com.android.bluetooth.opp.BluetoothOppLauncherActivity");   
		            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));   
		            context.startActivity(intent);
		   }
		   catch( Exception ex )
		   {
			   // If that explicit activity cannot be started, the same intent is sent without a
			   // target component so the system picks a handler; an exception here propagates to
			   // the caller.
			   Intent intent = new Intent();     
	            intent.setAction(Intent.ACTION_SEND);     
	            intent.setType("application/vnd.android.package-archive");     
	            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));     
				context.startActivity(intent);
		   }   
		   }else{   
			   result = false;
		    }   

		   // Returns true whenever it returns normally, since a File object is always created
		   // above.
		   return result;
	   }
	   
	   /**
	    * 将数据保存到外部存储根目录下的指定路径
	    */
	   public static boolean saveToSdCard( String file , byte data[] )
	   {
		   boolean result = false;
		   try
		   {
			   // Writes only when external storage is mounted; the file argument is appended
			   // directly to the storage root, so it should start with "/", e.g. "/game/save.dat".
			   if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ))
			   {			   
				   File root = Environment.getExternalStorageDirectory();

				   file = root.getAbsoluteFile() + file;
				   
				   File f = new File( file );
				   
				   Log.v( "Tools", "保存文件" + f.getAbsolutePath());
			   
				   // Missing parent directories are created; an existing file is overwritten.
				   if ( !f.getParentFile().exists() ) f.getParentFile().mkdirs();			   			   
			   
				   FileOutputStream fout = new FileOutputStream( f );
			  
				   try
				   {
					   fout.write( data );
					  
				   }
				   finally
				   {
					   fout.close();
				   }
				   
				   // Set only after the write and close succeed; any exception leaves false.
				   result = true;
			   }	   
		   }
		   catch ( Exception ex )
		   {
			   ex.printStackTrace();
		   }
		   return result;
	   }
	   
	   public static final boolean containsInt(int[] a, int val) {
	        boolean ret = false;
	        // A null array returns false.
	        for (int i=0; a!=null && i<a.length; i++) {
	            if (a[i] == val) {
	                ret = true;
	                break;
	            }
	        }
	        return ret;
	    }
	   
	   public static final boolean containsByte(byte[] a, int val) {
	        boolean ret = false;
	        // val is compared with each signed byte, so 200 never matches while -56 does.
	        for (int i=0; a!=null && i<a.length; i++) {
	            if (a[i] == val) {
	                ret = true;
	                break;
	            }
	        }
	        return ret;
	    }
	    
	    public static final byte[] removeByte( byte[] a, int val)
	    {
	    	// Removes only the first occurrence; an absent value returns the same array, and a
	    	// one-element match returns null through removeByteAt.
	    	if( a != null)
	    	{
	    		for(int i=0; i<a.length; i++)
	    		{
	    			if(a[i]==val)
	    			{
	    				a=removeByteAt(a, i);
	    				break;
	    			}
	    		}
	    	}
	    	else
	    	{
	    		a=null;
	    	}
	    	return a;
	    }
	    
	    /**
	     * 删除指定位置的元素，只有一个元素时返回null
	     */
	    public static final byte[] removeByteAt( byte[] a, int index)
	    {
	    	// Shifts inside the caller's array before copying, e.g. [1,2,3] with index 0 leaves a
	    	// as [2,3,3] and returns [2,3].
	    	if( a == null || a.length == 1 ) return null;
	    	for(int i=index; i<a.length-1; i++)
	    		a[i]=a[i+1];
	    	byte result[] = new byte[a.length-1];
	    	System.arraycopy(a, 0, result, 0, a.length-1);
	    	return result;
	    }
	    
	    public static final int[] removeInt( int[] a, int val)
	    {
	    	// Removes only the first occurrence; like removeByte, a one-element match returns
	    	// null.
	    	for(int i=0; a!=null && i<a.length; i++)
	    	{
	    		if(a[i]==val)
	    		{
	    			a=removeIntAt(a, i);
	    			break;
	    		}
	    	}
	    	return a;
	    }
	    
	    /**
	     * 删除指定位置的元素，只有一个元素时返回null
	     */
	    public static final int[] removeIntAt( int[] a, int index)
	    {
	    	int result[] = null;
	    	// Unlike removeByteAt, builds the result by copying around the index and leaves the
	    	// input untouched.
	    	if( a == null || a.length == 1 ) return null;
	    	result = new int[a.length-1];
	    	if (index == 0) System.arraycopy(a, 1, result, 0, a.length - 1);
	    	else if (index == a.length - 1) System.arraycopy(a, 0, result, 0, a.length - 1);
	    	else
	    	{
	    		System.arraycopy(a, 0, result, 0, index);
	    		System.arraycopy(a, index + 1, result, index, a.length - index - 1);
	    	}
	    	return result;
	    }
	    
	    /**
	     * 得到基准目录同级的cache目录
	     * @return 缓存目录
	     */
	    public static File getCacheDir()
	    {		    	
	    	// Returns the "cache" directory next to the base directory, e.g. base root + "/game/"
	    	// gives root + "/cache/".
	    	return new File( getBaseFile().getParent() + "/cache/");
	    }
	    /**
	     * 完成正则表达式替换的过程
	     * @param input 被查找的字符串
	     * @param str1 为正则表达式
	     * @param str2 为所需要替换成的字符串
	     * @return 替换后的字符串
	     */
	    public static String regexReplace(String input, String str1, String str2)
	    {
	    	 // Null input stays null; a null pattern or replacement returns the input unchanged,
	    	 // and the replacement follows Matcher rules, so "$1" refers to a group.
	    	 if(input!=null){
	    		 if(str1!=null&&str2!=null)
	    			input=Pattern.compile(str1).matcher(input).replaceAll(str2);
	    	 }
	    	 else{
	    		 input=null;
	    	 }
	    	 return input;
	    }
	    
	    /**
	     * 完成初始化环境的工作 主要获取context值
	     */
	    public static void init(Context con)
	    {
	    	// Must run before the asset, memory, media and device helpers; it also reads the
	    	// display density and records the device manufacturer.
	    	context = con;
	    	
	    	density = context.getResources().getDisplayMetrics().density;
			
			setManufacturer(Build.MANUFACTURER);
			
	    }
	    
	    public static Context getContext()
	    {
	    	return context;
	    }
	    
	    /**
	     * 返回当天日期，格式为yyyy-MM-dd
	     */
	    public static String getToday()
	    {
	    	Date date = new Date();
	    	// Uses the device's default time zone, unlike formatDate, which fixes GMT+8.
	    	return new SimpleDateFormat("yyyy-MM-dd").format(date);
	    }
	    
	    public static Typeface getBoldTypeface()
	    {
	    	return Typeface.DEFAULT_BOLD;
	    }
	    
	    public static void clearFontTypeface()
	    {
	    	fontTypeface = null;
	    }
	    
	    /**
	     * 获取自定义字体，加载失败时使用粗体
	     */
	    public static Typeface getFontTypeface()
	    {
	    	// A failed load is not remembered, so every call retries the font until one succeeds,
	    	// and returns the bold default meanwhile.
	    	if (fontTypeface == null) fontTypeface = createTypeface("/font/lishu.TTF");
	    	return fontTypeface != null ? fontTypeface : getBoldTypeface();
	    }
	    
	    public static String getDeviceId()
	    {
	    	// These device queries call getContext() directly and throw NullPointerException if
	    	// init was not called.
	    	return ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	    }
	    
	    public static String getMacAddress()
	    {
	    	return ((WifiManager) getContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
	    }
	    
	    public static String getNetworkOperatorName()
	    {
	    	return ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
	    }
	    
	    public static int getNetworkType()
	    {
	    	return ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
	    }
	    
	    /**
	     * 递归删除文件或目录
	     */
	    public static void deleteFile(String path)
	    {
	    	File file = new File(path);
	    	if (file.exists())
	    	{
	    		// Deletes children first, depth first, because a directory must be empty before it
	    		// can be deleted; failed deletions are ignored.
	    		if (file.isDirectory() && file.listFiles() != null)
	    		{
	    			File[] files = file.listFiles();
	    			for (int i = 0; i < files.length; i++)
	    				deleteFile(files[i].getPath());
	    		}
	    		file.delete();
	    	}
	    }
	    
	    /**
	     * 十进制位数
	     */
	    public static final int countDigits(long value)
	    {
	    	// Counts the characters of the decimal form, so a minus sign counts, e.g. -42 gives 3.
	    	return String.valueOf(value).length();
	    }

	    /**
	     * 版本号转为数字：去掉其中的点，例如"1.00"为100
	     */
	    public static final int getVersionCode(String version)
	    {
	    	// Removes every dot and parses the rest, e.g. "1.2.3" gives 123; "1.10" and "1.1.0"
	    	// both give 110, and null gives 0.
	    	return parseInt(replaceAllLiteral(version, ".", ""));
	    }
	    
	    public static Paint createPaint()
	    {
	    	return createDefaultPaint();
	    }

	    public static Paint createDefaultPaint()
	    {
	    	// FILL style at the current default text size.
	    	return createPaint(Paint.Style.FILL, defaultTextSize);
	    }
	    
	    /**
	     * 判断可用内存是否少于所需内存
	     * @param sz 所需要的内存(MB)
	     * @return 可用内存少于sz MB或尚未初始化时返回true
	     */
	    public static boolean isMemoryLow(int sz)
	    {
	    	if(context!=null){
	    		// Compares available bytes with sz megabytes computed in int arithmetic, e.g. 64
	    		// gives 67108864 bytes.
	    		if(Tools.getAvailableMemory() >= sz*1024*1024)
	    			return false;
	    		else
	    			return true;
	    	}
	    	else {
	    		Log.v("Tools", "Tools尚未通过Tools.init(context)初始化");
	    		return true;
	    	}
	    	  
	    }
	    /**
	     * 从配置文本获取布尔值
	     * @param context 配置文本
	     * @param key 键
	     * @return 值为1时返回true
	     */
	    public static final boolean isTrueValue(String context, String key) {
	        // Only a value that parses to 1 counts as true; a missing key gives false.
	        return isOneString(getValue(context, key));
	    }

	    public static File getBaseFile()
	    {
	    	// Same location as getBasePath but as a File, which getCacheDir uses to find the
	    	// parent directory.
	    	return new File( Environment.getExternalStorageDirectory() + basePath );	    	
	    }
	    /**
	     * 解码加密的图片资源，gf文件会补上PNG文件头
	     */
	    public static final byte[] encodeResource(String name, byte nchar[]) {
	        byte src[] = null;
	        // Null data returns null; other extensions than .gf, .jp and .fig also return null.
	        if (nchar == null) {
	            return src;
	        }
	        if (name.toLowerCase().endsWith(".gf")) {
	            int c = 0;
	            // Changes every tenth byte (indexes 0, 10, 20 and so on) in place, adding fileKey
	            // entries that advance once per changed byte and wrap after the last.
	            for (int i = 0; i < nchar.length; i += 10) {
	                nchar[i] += fileKey[c];
	                if (c < (fileKey.length - 1)) {
	                    c++;
	                } else {
	                    c = 0;
	                }
	            }
	            // The decoded .gf bytes are copied into a new array behind the prefix, starting at
	            // offset 16.
	            src = new byte[nchar.length + pngHeader.length];
	            System.arraycopy(pngHeader, 0, src, 0, pngHeader.length);
	            System.arraycopy(nchar, 0, src, 16, nchar.length);
	            nchar = src;
	        } else if ((name.toLowerCase().endsWith(".jp")) 
	                  | (name.toLowerCase().endsWith(".fig"))) {
	            int c = 0;
	            for (int i = 0; i < nchar.length; i += 10) {
	                nchar[i] += fileKey[c];
	                if (c < (fileKey.length - 1)) {
	                    c++;
	                } else {
	                    c = 0;
	                }
	            }
	        } else {
	            nchar = null;
	        }
	        return nchar;
	    }
	}
