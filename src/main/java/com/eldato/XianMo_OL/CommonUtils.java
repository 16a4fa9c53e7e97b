/*
 * Static helpers layered on Tools. They cover linear searches in arrays, growing arrays one
 * element at a time, and JSON-to-int array conversion. They read and write files in the cache
 * directory, on external storage and from assets. Several of the file helpers fall back to a
 * partner file extension through swapExtension. Other helpers format dates in GMT+8, counts,
 * durations and file sizes, and work out fixed-point orbit and path points with FixedMath. Almost
 * everything is stateless; the one shared field, lastSdCardPath, is written by writeSdCardFile.
 */
package com.eldato.XianMo_OL;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.eldato.UI.Button2;
import com.eldato.UI.HelpButton;
import com.eldato.UI.TextLabel;
import com.eldato.util.FixedMath;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.ResourcePool;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils extends Tools {
	private static final String logTag = CommonUtils.class.getSimpleName() + " ";

	/**
	 * Holds the full target path of the latest writeSdCardFile call. It is set before the write,
	 * so it also holds the path of a write that failed.
	 */
	static String lastSdCardPath;

	/**
	 * Returns the index of the first match, or -1 for a null array or no match. Bytes are signed,
	 * so a value of 255 never matches while -1 matches the byte 0xFF.
	 */
	public static int indexOfByte(byte[] b, int value) {
		int index = -1;
		for (int i = 0; b != null && i < b.length; i++) {
			if (b[i] == value) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int indexOfInt(int[] a, int value) {
		int index = -1;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i] == value) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * 从数据数组中查找第一个为value的记录行索引 . <br>
	 * 
	 * @param a
	 *            目标数组
	 * @param col
	 *            查找的列号
	 * @param value
	 *            查找的值
	 * @return
	 */
	public static int indexOfInColumn(int a[][], int col, int value) {
		// Each row must be non-null and have more than col entries, or the lookup throws.
		int index = -1;
		for (int i = 0; a != null && i < a.length; i++) {
			if (a[i][col] == value) {
				index = i;
				break;
			}
		}
		return index;
	}

	public static int indexOfParsedColumn(String a[][], int col, int value) {
		int index = -1;
		for (int i = 0; a != null && i < a.length; i++) {
			// The row is parsed with parseInt on each comparison, so no parsed copy is kept.
			if (parseInt(a[i][col]) == value) {
				index = i;
				break;
			}
		}
		return index;
	}

	/** SD卡上可用的空间(字节) */
	public static long getAvailableExternalStorage() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are the available block count times the block size. blockSize is a long, so
		// the product is computed in long arithmetic.
		long blockSize = stat.getBlockSize();
		return stat.getAvailableBlocks() * blockSize;
	}

	/**
	 * Adds offset to midnight GMT+8 of the day that contains time. For example, an offset of
	 * 3,600,000 gives 01:00 of that day.
	 */
	public static long addDayStartOffset(long offset, long time) {
		return startOfDayGmt8(time) + offset;
	}

	public static Button2 createLabel(Context context, Button2 imgNum,
			String text, Texture2D tex1, Texture2D tex2) {
		// The imgNum argument is replaced by a new Button2, so callers must use the returned
		// value.
		imgNum = new Button2(context);
		imgNum.setNormalBackground(tex1);
		imgNum.setFocusBackground(tex2);
		imgNum.setText(text);
		return imgNum;
	}

	public static HelpButton createImage(Context context, HelpButton imgNum,
			Texture2D tex1) {
		imgNum = new HelpButton(context);
		imgNum.setImage(tex1);
		return imgNum;
	}

	public static SpriteAnimation loadAnimation(SpriteAnimation ani,
			String aniPath, int maxNum, boolean isReload) {
		return loadAnimation(ani, aniPath, maxNum, isReload, false);
	}

	public static SpriteAnimation loadAnimation(SpriteAnimation ani,
			String aniPath, int maxNum, boolean isReload,
			boolean isNotFindTimer) {
		// Loads when isReload is false, or when isReload is true and no animation is held yet.
		// With isReload true, an existing animation is kept. A null or empty path returns the
		// argument unchanged.
		if ((isReload && ani == null) || !isReload) {
			if (aniPath != null && !aniPath.equals("")) {
				ani = new SpriteAnimation();
				ani.loadData(aniPath, "pics", maxNum, isNotFindTimer);
			}
		}
		if (ani == null) {
			TextLog.print("the Ani path : " + aniPath + " is not found!!");
		}
		return ani;
	}

	public static Texture2D loadImage(Texture2D img, String imgPath,
			int maxSize, boolean isReload) {
		// Same reload rule as loadAnimation, with the texture fetched through
		// ResourcePool.getTexture.
		if ((isReload && img == null) || !isReload) {
			if (imgPath != null && !imgPath.equals("")) {
				img = ResourcePool.getTexture(imgPath, maxSize);
			}
		}
		if (img == null) {
			TextLog.print("the img path : " + imgPath + " is not found!!");
		}
		return img;
	}

	public static String formatCountdown(long end) {
		long serverTime = GameData.getServerTime();
		long remaining = end - serverTime;
		String text = null;
		// Remaining server time is split into h:m:s with two-digit padding. For example, 3,725,000
		// ms gives "01:02:05". Hours are not limited to 24, so 100 h gives "100:00:00".
		int seconds = (int) (remaining / 1000 % 60);
		int minutes = (int) (remaining / 1000 / 60) % 60;
		int hours = (int) (remaining / 1000 / 60 / 60);
		// Once the end has passed, or at zero, the method returns null rather than an empty
		// string.
		if (remaining > 0) {
			if (hours >= 10) {
				text = hours + ":";
			} else {
				text = "0" + hours + ":";
			}

			if (minutes >= 10) {
				text += minutes + ":";
			} else {
				text += "0" + minutes + ":";
			}

			if (seconds >= 10) {
				text += seconds;
			} else {
				text += "0" + seconds;
			}
		}

		return text;
	}

	public static String formatNumber(long num, int mode) {
		String newS = "" + num;
		String symbol = "万";
		// When countDigits reports more than 9, the decimal string is cut to its first
		// countDigits−8 characters and 亿 is appended, whatever the mode. Otherwise mode 0 shortens
		// past 5 digits and mode 1 past 4, keeping countDigits−4 characters before 万.
		if (countDigits(num) > 9) {
			symbol = "亿";
			newS = newS.substring(0, (countDigits(num) - 8));
			newS += symbol;
		} else if (mode == 0) {
			if (countDigits(num) > 5) {
				newS = newS.substring(0, (countDigits(num) - 4));
				newS += symbol;
			}
		} else if (mode == 1) {
			if (countDigits(num) > 4) {
				newS = newS.substring(0, (countDigits(num) - 4));
				newS += symbol;
			}
		}

		return newS;
	}

	public static String getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memInfo);
		// Produces "<available>,低内存状态=<flag>,临界值=<threshold>", with both sizes formatted by
		// Android's Formatter.
		return Formatter.formatFileSize(context, memInfo.availMem)
				+ ",低内存状态=" + memInfo.lowMemory + ",临界值="
				+ Formatter.formatFileSize(context, memInfo.threshold);
	}

	public static void drawText(TextLabel lbUnlockDesc, String text, int x,
			int y, int width, int color, int underlineColor, boolean underline,
			boolean centerFlag, Paint myPaint) {

		// A null label means nothing is drawn. The width is set before the text, which wraps to it.
		if (lbUnlockDesc != null) {

			lbUnlockDesc.setWidth(width);
			lbUnlockDesc.setPosition(x, y);
			lbUnlockDesc.setTextColor(color);
			lbUnlockDesc.setUnderline(underline, underlineColor);
			lbUnlockDesc.setText(text, myPaint);
			lbUnlockDesc.setCentered(centerFlag);
		}
	}

	/**
	 * A missing source is only logged. An IOException is printed and swallowed, so the caller gets
	 * no result either way.
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			File oldFile = new File(oldPath);
			if (oldFile.exists()) { // 文件存在时
				File newFile = new File(newPath);
				if (!newFile.getParentFile().exists()) {
					newFile.getParentFile().mkdirs();
				}
				InputStream inStream = new FileInputStream(oldFile); // 读入原文件
				BufferedInputStream bins = new BufferedInputStream(inStream);
				FileOutputStream fs = new FileOutputStream(newFile);
				BufferedOutputStream bouts = new BufferedOutputStream(fs);
				// Copies in 1024-byte chunks until read returns 0 or less.
				byte[] buffer = new byte[1024];
				int length;
				while ((length = bins.read(buffer)) > 0) {
					bouts.write(buffer, 0, length);
				}
				bins.close();
				bouts.close();
			} else {
				DebugLog.logDebugCall(logTag, "writeFileFromOtherFile", "源文件不存在");
			}
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	public static void writeCacheFile(String filePath, byte[] byteArray) {
		try {
			DebugLog.logCall(logTag, "createCacheFile", "创建文件的路径filePath:"
					+ getCacheDir() + filePath);
			// filePath is appended directly to getCacheDir(), so it must carry whatever separator
			// the join needs. An existing file is overwritten.
			File file = new File(getCacheDir() + filePath);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(byteArray);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void drawGlTextScaled(GL10 gl, String text, int x, int y,
			int anchor, int align, int scale, Paint myPaint) {
		// The text-cache flag is turned off for this one draw and turned back on afterwards, so
		// later draws use it as before.
		GlDrawer.getInstance(gl).setTextCacheEnabled(false);
		GlDrawer.getInstance(gl).drawText4(gl, text, x, y, anchor, align,
				scale, myPaint);
		GlDrawer.getInstance(gl).setTextCacheEnabled(true);
	}

	public static void drawGlText(GL10 gl, String text, int x, int y,
			int anchor, Paint myPaint) {
		GlDrawer.getInstance(gl).setTextCacheEnabled(false);
		GlDrawer.getInstance(gl).drawText5(gl, text, x, y, anchor, myPaint);
		GlDrawer.getInstance(gl).setTextCacheEnabled(true);
	}

	public static void drawGlTextLines(GL10 gl, String text, int x, int y,
			String[] strings, int ySpace, int lineW, int color, Paint myPaint) {
		// Lines come from strings when given. Otherwise text is wrapped at "|" markers and lineW.
		// Line i is drawn at y + i*(fontH+ySpace), so with fontH 20 and ySpace 4 the third line
		// sits at y+48.
		int fontH = getFontHeight(myPaint);
		String[] str = strings;
		if (str == null) {
			str = wrapTextSegments(myPaint, text, "|", lineW);
		}
		if (str != null) {
			for (int i = 0; i < str.length; i++) {
				myPaint.setColor(color);
				// 20: 左上角对齐
				GlDrawer.getInstance(gl).drawText5(gl, str[i], x,
						y + (i * (fontH + ySpace)), 20, myPaint);
				// The paint is set back to opaque white after each line, so the caller's paint
				// ends up white, not with its earlier color.
				myPaint.setColor(0xffffffff);
			}
		}
	}

	public static boolean copyAssetFile(Context context, String assetFileName,
			String newFileName, boolean isRetry) {
		// 如果第一个字符是"/"，则去除掉，不能匹配打包的资源路径
		boolean isSuccess = true;
		// Asset paths are relative, so a leading "/" is dropped before open.
		if (assetFileName.startsWith("/")) {
			assetFileName = assetFileName.substring(1, assetFileName.length());
		}
		DebugLog.logDebugCall(logTag, "writeFileFromAssets", "Assets中读取的文件名="
				+ assetFileName);
		DebugLog.logDebugCall(logTag, "writeFileFromAssets", "写入的路径="
				+ newFileName);
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(assetFileName);
		} catch (FileNotFoundException fe) {
			// Only a FileNotFoundException triggers the retry with the partner extension. Other
			// exceptions fall through with no stream.
			if (isRetry) {
				assetFileName = swapExtension(assetFileName);
				DebugLog.logDebugCall(logTag, "writeFileFromAssets",
						"没找到文件，替换文件后缀继续查找" + assetFileName);
				try {
					inputStream = context.getAssets().open(assetFileName);
				} catch (FileNotFoundException fe2) {
					DebugLog.logDebugCall(logTag, "writeFileFromAssets",
							"替换文件后缀后继续找仍然没找到" + assetFileName);
					inputStream = null;
				} catch (Exception e) {
					e.printStackTrace();
					inputStream = null;
				}
				if (inputStream != null) {
					DebugLog.logDebugCall(logTag, "writeFileFromAssets",
							"替换文件后缀后继续找到了" + assetFileName);
					// When the swapped asset is found, the target name is swapped too. For
					// example, asset "a.txt" and target "x/a.txt" become "a.bin" and "x/a.bin".
					newFileName = swapExtension(newFileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			inputStream = null;
		}
		// Returns false when no asset stream was opened or when the write throws. An existing
		// target is truncated and rewritten.
		if (inputStream != null) {
			DebugLog.logDebugCall(logTag, "writeFileFromAssets", "找到了"
					+ assetFileName + "并开始写入到sdcard");
			try {
				File newFile = new File(newFileName);
				if (!newFile.exists()) {
					if (!newFile.getParentFile().exists()) {
						newFile.getParentFile().mkdirs();
					}
					newFile.createNewFile();
				}
				FileOutputStream fs = new FileOutputStream(newFile);
				byte[] buffer = new byte[1024];
				int byteread = 0;
				while ((byteread = inputStream.read(buffer)) > 0) {
					fs.write(buffer, 0, byteread);
				}
				fs.close();
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * "null" in any letter case also counts as empty, so "NULL" returns true.
	 */
	public static boolean isNullOrEmpty(String s) {
		return s == null || "".equals(s) || "null".equalsIgnoreCase(s);
	}

	public static final boolean containsString(String values[], String s) {
		boolean b = false;
		for (int i = 0; values != null && i < values.length; i++) {
			// Elements must be non-null. A null s gives false.
			if (values[i].equals(s)) {
				b = true;
				break;
			}
		}
		return b;
	}

	/** 随机选出几个不在exceptIndexList范围的索引.<br>
	 * @param min 随机选择索引范围的最小索引,包含这个值
	 * @param max 随机选择索引范围的最大索引,包含这个值
	 * @param numberNeed 随机选择个数
	 * @param exceptIndexList 除去的索引范围
	 * @return */
	public static int[] pickRandomIndices(int min, int max, int numberNeed,
			int exceptIndexList[]) {
		// countMax assumes each excluded index is distinct and lies in [min, max]. For min 0, max
		// 5, except {2,4} and need 2: countMax is 4 and fullList is {0,1,3,5}. Two values are then
		// drawn, each removed before the next draw, so there are no repeats. numberNeed should not
		// exceed countMax.
		int choosenList[] = null;
		int countMax = (max - min) + 1
				- ((exceptIndexList != null) ? exceptIndexList.length : 0);
		if (countMax <= 0 || numberNeed <= 0) {
			return choosenList;
		}
		int fullList[] = new int[countMax];
		// 计算剩余的索引
		int i = 0;
		// min is advanced in place, so after this loop it no longer holds the lower bound.
		while (fullList != null && i < countMax && min <= max) {
			if (exceptIndexList != null) {
				boolean exists = false;
				for (int j = 0; j < exceptIndexList.length; j++) {
					if (min == exceptIndexList[j]) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					fullList[i] = min;
					i++;
				}
			} else {
				fullList[i] = min;
				i++;
			}
			min++;
		}
		// 随机抽取索引
		for (i = 0; fullList != null && i < numberNeed; i++) {
			int tempIndex = CommonUtils.randomInt(0, fullList.length - 1);
			choosenList = appendInt(choosenList, fullList[tempIndex]);
			fullList = removeInt(fullList, fullList[tempIndex]);
		}

		return choosenList;
	}

	/**
	 * Missing or non-numeric elements become 0 through optInt. A null array gives null.
	 */
	public static int[] toIntArray(JSONArray jsonInts) {
		if (jsonInts != null) {
			int ints[] = new int[jsonInts.length()];
			for (int i = 0; i < jsonInts.length(); i++) {
				ints[i] = jsonInts.optInt(i);
			}
			return ints;
		}
		return null;
	}

	public static int[] getIntArray(JSONArray data, int index) {
		if (data != null) {
			return toIntArray(data.optJSONArray(index));
		}
		return null;
	}

	public static int[] getIntArray(JSONObject data, String key) {
		if (data != null) {
			return toIntArray(data.optJSONArray(key));
		}
		return null;
	}

	public static long[] computeOrbitPoints(int angle, int radius) {
		// Adding 360 before the modulo maps angles from -360 upward into 0..359; for example, -90
		// becomes 270. Below -360 the result stays negative, so -450 gives -90.
		angle = (angle + 360) % 360;
		// 弧度
		long rad = FixedMath.toRadians(FixedMath.fromInt(angle));
		// 计算横坐标
		long factorR = FixedMath.fromInt(radius);
		long cosValue = FixedMath.cos(rad);
		long baseX = FixedMath.multiply(factorR, cosValue);
		// Both coordinates stay in FixedMath format for the caller to convert with toInt. Only the
		// upper side is clamped to the radius.
		if (baseX > factorR) {
			baseX = factorR;
		}
		// 计算纵坐标
		long sinValue = FixedMath.sin(rad);
		long baseY = FixedMath.multiply(factorR, sinValue);
		if (baseY > factorR) {
			baseY = factorR;
		}
		// 返回 long x,Y;
		return new long[] { baseX, baseY };
	}

	/**
	 * Each call allocates a new array one longer and copies src into it, so repeated appends cost
	 * O(n) each. A null src gives a one-element array. append3 to append9 follow the same pattern.
	 */
	public static long[] append2(long src[], long dst) {
		long dstTemp[] = null;
		if (src == null) {
			dstTemp = new long[1];
			dstTemp[0] = dst;
		} else {
			dstTemp = new long[src.length + 1];
			System.arraycopy(src, 0, dstTemp, 0, src.length);
			dstTemp[dstTemp.length - 1] = dst;
		}
		return dstTemp;
	}

	public static android.graphics.Bitmap[] append9(
			android.graphics.Bitmap src[], android.graphics.Bitmap dst) {
		android.graphics.Bitmap dstTemp[] = null;
		if (src == null) {
			dstTemp = new android.graphics.Bitmap[1];
			dstTemp[0] = dst;
		} else {
			dstTemp = new android.graphics.Bitmap[src.length + 1];
			System.arraycopy(src, 0, dstTemp, 0, src.length);
			dstTemp[dstTemp.length - 1] = dst;
		}
		return dstTemp;
	}

	public static Equip[] append7(Equip src[], Equip dst) {
		Equip dstTemp[] = null;
		if (src == null) {
			dstTemp = new Equip[1];
			dstTemp[0] = dst;
		} else {
			dstTemp = new Equip[src.length + 1];
			System.arraycopy(src, 0, dstTemp, 0, src.length);
			dstTemp[dstTemp.length - 1] = dst;
		}
		return dstTemp;
	}

	public static InventoryItem[] append6(InventoryItem src[], InventoryItem dst) {
		InventoryItem dstTemp[] = null;
		if (src == null) {
			dstTemp = new InventoryItem[1];
			dstTemp[0] = dst;
		} else {
			dstTemp = new InventoryItem[src.length + 1];
			System.arraycopy(src, 0, dstTemp, 0, src.length);
			dstTemp[dstTemp.length - 1] = dst;
		}
		return dstTemp;
	}

	public static Partner2[] append5(Partner2 src[], Partner2 dst) {
		Partner2 dstTemp[] = null;
		if (src == null) {
			dstTemp = new Partner2[1];
			dstTemp[0] = dst;
		} else {
			dstTemp = new Partner2[src.length + 1];
			System.arraycopy(src, 0, dstTemp, 0, src.length);
			dstTemp[dstTemp.length - 1] = dst;
		}
		return dstTemp;
	}

	public static SpriteAnimation[] append8(SpriteAnimation src[],
			SpriteAnimation dst) {
		SpriteAnimation dstTemp[] = null;
		if (src == null) {
			dstTemp = new SpriteAnimation[1];
			dstTemp[0] = dst;
		} else {
			dstTemp = new SpriteAnimation[src.length + 1];
			System.arraycopy(src, 0, dstTemp, 0, src.length);
			dstTemp[dstTemp.length - 1] = dst;
		}
		return dstTemp;
	}

	public static Sprite2[] append4(Sprite2 src[], Sprite2 dst) {
		Sprite2 dstTemp[] = null;
		if (src == null) {
			dstTemp = new Sprite2[1];
			dstTemp[0] = dst;
		} else {
			dstTemp = new Sprite2[src.length + 1];
			System.arraycopy(src, 0, dstTemp, 0, src.length);
			dstTemp[dstTemp.length - 1] = dst;
		}
		return dstTemp;
	}

	public static Texture2D[] append3(Texture2D src[], Texture2D dst) {
		Texture2D dstTemp[] = null;
		if (src == null) {
			dstTemp = new Texture2D[1];
			dstTemp[0] = dst;
		} else {
			dstTemp = new Texture2D[src.length + 1];
			System.arraycopy(src, 0, dstTemp, 0, src.length);
			dstTemp[dstTemp.length - 1] = dst;
		}
		return dstTemp;
	}

	public static int[][] buildCurve(int x1, int y1, int x2, int y2, int count) {
		int points[][] = null;
		// count covers the start, count−2 intermediate points and the end, so fewer than 3 returns
		// null.
		if (count < 3) {
			return points;
		}
		// 计算直线距离
		long factor1 = FixedMath.fromInt(Math.abs(x1 - x2));
		long factor2 = FixedMath.fromInt(Math.abs(y1 - y2));
		long factor3 = FixedMath.multiply(factor1, factor1);
		long factor4 = FixedMath.multiply(factor2, factor2);
		// The step is the straight-line distance divided by count−2. For example, a distance of 30
		// with count 4 gives a step of 15.
		long dist = FixedMath.sqrt(factor3 + factor4);
		// 计算中间点之间的步长
		long newLenStep = FixedMath.divide(dist, FixedMath.fromInt(count - 2));
		// 计算间隔分布点的坐标
		points = appendIntRow(points, new int[] { x1, y1 });
		// 起始坐标在弧线上移动的方向
		long lastAngle = computeAngleFixed(x1, y1, x2, y2);
		// Each intermediate point steps from the previous one along a direction recomputed toward
		// the end point, so the path can bend as it approaches.
		for (int i = 0; i < (count - 2); i++) {
			int newPoint[] = new int[2];
			factor1 = FixedMath.multiply(FixedMath.cos(lastAngle), newLenStep);
			factor2 = FixedMath.multiply(FixedMath.sin(lastAngle), newLenStep);
			// 计算每个点相对上一个点的偏移坐标
			newPoint[0] = FixedMath.toInt(factor1) + points[i][0];
			newPoint[1] = FixedMath.toInt(factor2) + points[i][1];
			// 计算下一个点在弧线上移动的方向
			lastAngle = computeAngleFixed(newPoint[0], newPoint[1], x2, y2);
			points = appendIntRow(points, newPoint);
		}
		// 追加终点
		points = appendIntRow(points, new int[] { x2, y2 });
		return points;
	}

	public static int[][] buildPoints(int x, int y, int r, int beginAngle,
			int angleRange, int count) {
		int points[][] = null;
		// A negative count returns null at once. Zero ends up null through the second check.
		if (count < 0) {
			return points;
		}
		// Capping count at angleRange keeps the points at least one degree apart.
		if (count > angleRange) {
			count = angleRange;
		}
		if (count <= 0) {
			return points;
		}
		// The spacing uses integer division. A range of 90 with count 4 gives a spacing of 22,
		// with points at beginAngle+0, 22, 44 and 66.
		int angleOffset = (angleRange / count);
		for (int i = 0; i < count; i++) {
			long offPoints[] = computeOrbitPoints(i * angleOffset + beginAngle,
					r);
			int basePoint[] = { FixedMath.toInt(offPoints[0]) + x,
					FixedMath.toInt(offPoints[1]) + y };
			points = appendIntRow(points, basePoint);
		}
		return points;
	}

	public static int[][] toIntMatrix(String src[][]) {
		int destTemp[][] = null;
		if (src != null) {
			// Rows are built through appendInt and appendIntRow, so the result grows one row at a
			// time. A null src gives null.
			for (int i = 0; i < src.length; i++) {
				int row[] = null;
				for (int j = 0; j < src[i].length; j++) {
					row = appendInt(row, parseInt(src[i][j]));
				}
				destTemp = appendIntRow(destTemp, row);
			}
		}
		return destTemp;
	}

	public static final String[][] splitNested(String s, String split1,
			String split2) {
		String words[][] = null;
		if (s != null) {
			// The string is split on split1 first, then each piece on split2, giving one result
			// row per piece.
			String s0[] = split2(s, split1);

			if (s0 != null) {
				words = null;
				for (int i = 0; i < s0.length; i++) {
					String s1[] = split2(s0[i], split2);
					words = appendStringRow(words, s1);
				}
			}
		}
		return words;
	}

	public static int randomInt(int min, int max) {
		Random random = new Random();
		int need = Math.abs(random.nextInt());
		// Range is inclusive, with max ≥ min expected. For (3,5) the modulus is 3, so the result
		// is 3, 4 or 5. A new Random is created on every call.
		int rst = (need % (max - min + 1)) + min;
		return rst;
	}

	public static long parseClock(String clock) { // 00:00:00
		int parts[] = splitToInts(clock, ":");
		int value = 0;
		// The result is in seconds: parts {1,2,3} give 3723. Anything that does not split into
		// exactly three parts gives 0.
		if (parts != null && parts.length == 3) {
			value = parts[0] * 3600 + parts[1] * 60 + parts[2];
		}
		return value;
	}

	public static Button2 createLabelAt(Context context, Button2 imgNum,
			String text, Texture2D tex1, Texture2D tex2) {
		imgNum = new Button2(context);
		imgNum.setNormalBackground(tex1);
		imgNum.setFocusBackground(tex2);
		// The button takes its size from tex1, so tex1 must be non-null.
		imgNum.setWidth(tex1.getWidth());
		imgNum.setHeight(tex1.getHeight());
		imgNum.setText(text);
		return imgNum;
	}

	public static HelpButton createImageVisible(Context context,
			HelpButton imgNum, Texture2D tex1) {
		imgNum = new HelpButton(context);
		imgNum.setImage(tex1);
		imgNum.setVisible(true);
		return imgNum;
	}

	/* 格式化数字为 x + 万或亿 的形式 */
	public static String formatShortNumber(long num) {
		return formatNumber(num, 0);
	}

	public static String getTotalMemory(Context context) {
		String path = "/proc/meminfo";// 系统内存信息文件
		String firstLine;
		String[] fields;
		long initial_memory = 0;

		try {
			// Only the first line of /proc/meminfo is read.
			FileReader fileReader = new FileReader(path);
			BufferedReader reader = new BufferedReader(
					fileReader, 8192);
			firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

			fields = firstLine.split("\\s+");

			// The second whitespace-separated field is in kB. For example, "MemTotal: 2048000 kB"
			// gives 2048000*1024 bytes. On any failure, 0 bytes is formatted.
			initial_memory = Integer.valueOf(fields[1]).intValue() * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
			reader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return Formatter.formatFileSize(context, initial_memory);// Byte转换为KB或者MB，内存大小规格化
	}

	/** 保存文件到SDCard中 . <br>
	 * @param filePath 目标文件路径
	 * @param byteArray 存储的数据2进制流
	 * @return 写成功返回true */
	public static boolean writeSdCardFile(String filePath, byte[] byteArray) {
		boolean isWriteSuccess = false;
		try {
			// 取得SDCard的路径 /mnt/sdcard/
			String sdCardState = Environment.getExternalStorageState();
			// Nothing is written and false is returned unless external storage is mounted.
			if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
				File sdCardDir = Environment.getExternalStorageDirectory();
				// 得到文件的路径
				File file = new File(sdCardDir.getCanonicalFile() + filePath);

				DebugLog.print(logTag
						+ "sdCardDir.getCanonicalFile() + filePath:"
						+ sdCardDir.getCanonicalFile() + filePath);

				// filePath is appended to the canonical storage directory without a separator, so
				// it should begin with "/".
				lastSdCardPath = sdCardDir.getCanonicalFile() + filePath;
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				FileOutputStream outStream = new FileOutputStream(file);
				try {
					outStream.write(byteArray);
				} finally {
					outStream.close();
				}
				isWriteSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isWriteSuccess;
	}

	/** 对齐矩形.
	 * @param refX 参考点x坐标
	 * @param refY 参考点y坐标
	 * @param width 被对齐的矩形宽度
	 * @param height 被对齐的矩形高度
	 * @param hvAlign 矩阵被对齐 参考对齐方式
	 * @return 矩形左上角坐标,坐标排列为[x,y] */
	public static int[] alignRect(int refX, int refY, int width, int height,
			int hvAlign) {
		int drawX = 0;
		int drawY = 0;
		// Horizontal flags are 4 for left, 1 for centre and 8 for right, checked in that order.
		// Vertical flags are 16 for top, 2 for centre and 32 for bottom. With no flag for an axis,
		// that coordinate is 0, not the reference. For example, refX 100, width 40 and flag 1 give
		// x = 80.
		if ((hvAlign & 4) == 4) {
			// 左对齐
			drawX = refX;
		} else if ((hvAlign & 1) == 1) {
			// 居中
			drawX = refX - width / 2;
		} else if ((hvAlign & 8) == 8) {
			// 右对齐
			drawX = refX - width;
		}
		if ((hvAlign & 16) == 16) {
			// 上对齐
			drawY = refY;
		} else if ((hvAlign & 2) == 2) {
			// 居中
			drawY = refY - height / 2;
		} else if ((hvAlign & 32) == 32) {
			// 下对齐
			drawY = refY - height;
		}
		return new int[] { drawX, drawY };
	}

	/** 希尔排序，order为0时升序，否则降序 */
	public static int[] sortInts(int array[], int order) {
		// The array is sorted in place and the same array is returned. A null array gives null.
		if (array == null) {
			return null;
		}

		int size = array.length;
		// Gaps halve from size/2 down to 1; for size 8 they are 4, 2 and 1. Arrays of length 0 or
		// 1 skip the loop.
		for (int d = size / 2; d != 0; d /= 2)
			for (int i = d; i < size; i++) {
				int tempNum = array[i];
				int j = i - d;
				if (order == 0) {
					for (int arrIndex = array[j]; tempNum < arrIndex
							&& j >= 0 && j < size; arrIndex = array[j]) {
						array[j + d] = array[j];
						j -= d;
						if (j < 0 || j >= size)
							break;
					}

				} else {
					for (int arrIndex = array[j]; tempNum > arrIndex
							&& j >= 0 && j < size; arrIndex = array[j]) {
						array[j + d] = array[j];
						j -= d;
						if (j < 0 || j >= size)
							break;
					}

				}
				array[j + d] = tempNum;
			}

		return array;
	}

	public static final String[] removeString(String values[], String s) {
		// Only the first match is removed. If none matches, the input array itself is returned.
		for (int i = 0; values != null && i < values.length; i++) {
			if (values[i].equals(s)) {
				values = removeStringAt(values, i);
				break;
			}
		}
		return values;
	}

	/** 将JSON二维数组转换为int二维数组，为null的行保持为null. <br>
	 * @param jsonMatrix
	 * @return */
	public static int[][] toIntMatrix(JSONArray jsonMatrix) {
		if (jsonMatrix != null) {
			int ints[][] = new int[jsonMatrix.length()][];
			for (int i = 0; i < jsonMatrix.length(); i++) {
				// Elements that are not arrays leave their row null, and missing cells become 0
				// through optInt.
				JSONArray row = jsonMatrix.optJSONArray(i);
				if (row != null) {
					ints[i] = new int[row.length()];
					for (int j = 0; j < row.length(); j++) {
						ints[i][j] = row.optInt(j);
					}
				}
			}
			return ints;
		}
		return null;
	}

	public static int[][] toIntMatrix(JSONObject data, String key) {
		if (data != null) {
			return toIntMatrix(data.optJSONArray(key));
		}
		return null;
	}

	public static int pickColor(int defaultC, int fullC) {
		// Every sixth frame this returns green when fullC is 1, and red otherwise. On all other
		// frames it returns defaultC, which makes the color blink.
		if ((CityScene.frameCounter % 6) == 1) {
			if (fullC == 1) {
				defaultC = 0xff00FF00;
			} else {
				defaultC = 0xffFF0000;
			}
		} else if ((CityScene.frameCounter % 6) == 4) {
		}
		return defaultC;
	}

	/** 以GMT+8时区的计算一天开始的时间
	 * @param time 时间戳
	 * @return */
	public static long startOfDayGmt8(long time) {
		// Midnight is taken in GMT+8 whatever the device time zone.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String getAppVersion(Context context) {
		String version = "";
		try {
			// Any lookup failure leaves the version as "".
			PackageInfo packInf = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packInf.versionName;
		} catch (Exception e) {
		}
		return version;
	}

	/** 删除Data目录下的文件
	 * @param filePath 要删除的文件路径
	 * @return 总是返回true */
	public static boolean deleteCacheFile(String filePath) {
		DebugLog.logCall(logTag, "deleteCacheFile", "删除文件的路径："
				+ getCacheDir() + filePath);
		File targetFile = new File(getCacheDir() + filePath);
		// Returns true whether or not a file existed or was deleted.
		if (targetFile != null && targetFile.exists()) {
			targetFile.delete();
		}
		return true;
	}

	public static int dayOfWeek(long time, boolean sundayIsFirstDay) {
		// Uses the device's default time zone, unlike the GMT+8 helpers. Zeroing the time fields
		// does not change the weekday.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int actualDay = calendar.get(Calendar.DAY_OF_WEEK);
		// With the flag, Monday maps to 1 and Sunday to 7. Without it, Calendar's own Sunday=1 to
		// Saturday=7 is returned.
		if (sundayIsFirstDay) {
			actualDay = (actualDay == Calendar.SUNDAY) ? 7 : (actualDay - 1);
		}
		return actualDay;
	}

	/**
	 * <b>计算指定时间是一周的第几天</b> <br>
	 * @param time
	 *            指定一个时间
	 * @return 周几(1-7)，1周一...7周日
	 */
	public static int getWeekday(long time) {
		return dayOfWeek(time, true);
	}

	public static boolean cacheFileExists(String filePath) {
		DebugLog.logCall(logTag, "findCacheFile", "查找文件的路径："
				+ getCacheDir() + filePath);
		File targetFile = new File(getCacheDir() + filePath);
		return targetFile.exists();
	}

	/** 将long型的时间转为2012年11月11日 11:12:12的日期格式
	 * @param longTime
	 *            传入long型的时间
	 * @return 2012年11月11日 11:12:12的日期格式 */
	public static String formatDateTime(long longTime) {
		// All date and time formatters here use GMT+8, not the device zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(new java.util.Date(longTime));
	}

	/** 读取Data目录下的文件，没有读取的到返回的字节流为NULL
	 * @param filePath 要读取的文件路径
	 * @return 读到的字节流数据 */
	public static byte[] readCacheFile(String filePath) {
		DebugLog.logCall(logTag, "readCacheFile", "读取文件的路径：" + getCacheDir()
				+ filePath);
		try {
			byte[] byteArray = null;
			File targetFile = new File(getCacheDir() + filePath);
			// Returns null when the file is absent or on any error, and an empty array for an
			// empty file. The buffer size is taken from available().
			if (targetFile.exists()) {
				// 读取字节流
				FileInputStream fis = new FileInputStream(targetFile);
				int availableLen = fis.available();
				byteArray = new byte[availableLen];
				fis.read(byteArray);
				fis.close();
			}
			return byteArray;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 将long型的时间转为2012年11月11日的日期格式
	 * @param longTime
	 *            传入long型的时间
	 * @return 2012年11月11日的日期格式 */
	public static String formatDate(long longTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));

		return sdf.format(new java.util.Date(longTime));
	}

	/** 删除制定的文件，如果没有这个文件，则删除替换后缀名的文件
	 * @param fileName
	 *            所要删除的文件名称 */
	public static void deleteFileOrAlt(String fileName) {
		// Paths here are relative to Tools.getBasePath(), not the cache directory.
		File targetFile = new File(Tools.getBasePath() + fileName);
		if (targetFile != null) {
			if (targetFile.exists()) {
				targetFile.delete();
			} else {
				// 没有这个文件时删除替换后缀名的文件
				String fileName2 = CommonUtils.swapExtension(fileName);
				// The partner-extension file is tried only when the original name does not exist.
				targetFile = new File(Tools.getBasePath() + fileName2);
				if (targetFile != null && targetFile.exists()) {
					targetFile.delete();
				}
			}
		}
	}

	/** 将long型的时间转为20:12:12的时间格式
	 * @param longTime
	 *            传入long型的时间
	 * @return 20:12:12的日期格式 */
	public static String formatTime(long longTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(new java.util.Date(longTime));
	}

	/** 根据文件后缀名替换为相应的后缀，如"bin"与"txt"互换
	 * @param srcStr
	 *            源文件
	 * @return 替换后缀后的文件 */
	public static String swapExtension(String srcStr) {
		String outputStr = null;
		StringBuffer fileName = new StringBuffer();
		// The pairs are .txt↔.bin, .png↔.gf, .jpg↔.jp, .gif↔.fig, .mp3↔.m3 and .mp4↔.m4, so
		// applying the method twice returns the original name. For example, "a/b.png" becomes
		// "a/b.gf". Any other extension returns null.
		if (srcStr.endsWith(".txt")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 4)).append(".bin").toString();
		} else if (srcStr.endsWith(".bin")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 4)).append(".txt").toString();
		} else if (srcStr.endsWith(".png")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 4)).append(".gf").toString();
		} else if (srcStr.endsWith(".gf")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 3)).append(".png").toString();
		} else if (srcStr.endsWith(".jpg")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 4)).append(".jp").toString();
		} else if (srcStr.endsWith(".jp")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 3)).append(".jpg").toString();
		} else if (srcStr.endsWith(".gif")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 4)).append(".fig").toString();
		} else if (srcStr.endsWith(".fig")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 4)).append(".gif").toString();
		} else if (srcStr.endsWith(".mp3")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 4)).append(".m3").toString();
		} else if (srcStr.endsWith(".m3")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 3)).append(".mp3").toString();
		} else if (srcStr.endsWith(".mp4")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 4)).append(".m4").toString();
		} else if (srcStr.endsWith(".m4")) {
			outputStr = fileName.append(srcStr.substring(0, srcStr.length() - 3)).append(".mp4").toString();
		}
		return outputStr;
	}

	/** 将long型的时间转为10月31日23点的时间格式
	 * @param longTime
	 *            传入long型的时间
	 * @return 10月31日23点的日期格式 */
	public static String formatMonthDayHour(long longTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH点");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(new java.util.Date(longTime));
	}

	/** 验证文件是否存在(支持文件后缀替换的文件)
	 * @param fileName
	 *            文件名
	 * @return 文件是否存在 */
	public static boolean fileExistsOrAlt(String fileName) {
		File targetFile = new File(Tools.getBasePath() + fileName);
		if (targetFile != null) {
			if (targetFile.exists()) {
				return true;
			} else {
				String altName = CommonUtils.swapExtension(fileName);
				targetFile = new File(Tools.getBasePath() + altName);
				if (targetFile != null && targetFile.exists()) {
					return true;
				}
			}
		}
		return false;
	}

	public static long startOfDayInGmt8(long timestamp) {
		// 以东八区时间计算当天的开始时间
		Calendar e = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		// Same computation as startOfDayGmt8.
		e.setTimeInMillis(timestamp);
		e.set(Calendar.HOUR_OF_DAY, 0);
		e.set(Calendar.MINUTE, 0);
		e.set(Calendar.SECOND, 0);
		e.set(Calendar.MILLISECOND, 0);
		return e.getTimeInMillis();
	}

	/** 去除方括号和花括号包围的内容
	 * @param origin 原始文本
	 * @return 去掉括号内容之后的结果 */
	public static String stripBrackets2(String origin) {
		// The first two replacements delete bracketed and braced spans with non-empty contents.
		// For example, "a[x]b{y}c" becomes "abc", while an empty "[]" is kept.
		return origin.replaceAll("\\[[^]]+\\]", "").replaceAll("\\{[^}]+\\}",
				"").replace("\\{[^]]+\\}", "").replace("\\[[^]]+\\]", "");
	}

	public static int getWeekdayIndex(long time) {
		Date date = new Date(time);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// 以周一为第一天，周日为7
		int[] weekday = { 7, 1, 2, 3, 4, 5, 6 };
		// Calendar's Sunday=1 to Saturday=7 becomes Monday=1 to Sunday=7 in the device zone, the
		// same numbering as getWeekday.
		return weekday[w];
	}

	public static final boolean isNumeric(String s) {
		// Only ASCII digits pass, so "-1", "1.5" and "null" all give false.
		if (isNullOrEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch < '0' || ch > '9') {
				return false;
			}
		}
		return true;
	}

	public static String formatClock(long ms) {
		String rem = "";
		// Gives "" for zero or negative input, where formatCountdown gives null. For example,
		// 59,000 ms gives "00:00:59".
		if (ms > 0) {
			int s = (int) (ms / 1000 % 60);
			int m = (int) (ms / 1000 / 60) % 60;
			int h = (int) (ms / 1000 / 60 / 60);
			if (h >= 10) {
				rem += "" + h + ":";
			} else {
				rem += "0" + h + ":";
			}

			if (m >= 10) {
				rem += "" + m + ":";
			} else {
				rem += "0" + m + ":";
			}

			if (s >= 10) {
				rem += "" + s;
			} else {
				rem += "0" + s;
			}
		}
		return rem;
	}

	public static final boolean hasWideChar(String s) {
		if (isNullOrEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			// Any character above 255, such as any CJK character, makes this true.
			if (ch > 255) {
				return true;
			}
		}
		return false;
	}

	public static String formatTimeAgo(long ms) {
		String rem = "";
		if (ms > 0) {

			// Only the largest whole unit is shown, truncated, so 90 minutes gives "1小时前". Under
			// one second gives "".
			int d = (int) (ms / 1000 / 60 / 60) / 24;
			if (d > 0) {
				rem += "" + d + "天前";
			} else {
				int h = (int) (ms / 1000 / 60 / 60);
				if (h > 0) {
					rem += "" + h + "小时前";
				} else {

					int m = (int) (ms / 1000 / 60);
					if (m > 0) {
						rem += "" + m + "分钟前";
					} else {
						int s = (int) (ms / 1000);
						if (s > 0) {
							rem += "" + s + "秒前";
						}
					}
				}
			}
		}
		return rem;
	}

	public static String formatDuration(long ms) {
		String rem = "";
		if (ms > 0) {
			// Zero units are left out. For example, 3,661,000 ms gives "1时1分1秒" and 86,400,000 ms
			// gives "1天".
			int s = (int) (ms / 1000 % 60);
			int m = (int) (ms / 1000 / 60) % 60;
			int h = (int) (ms / 1000 / 60 / 60) % 24;
			int d = (int) (ms / 1000 / 60 / 60) / 24;
			if (d > 0) {
				rem += "" + d + "天";
			}
			if (h > 0) {
				rem += "" + h + "时";
			}

			if (m > 0) {
				rem += "" + m + "分";
			}
			if (s > 0) {
				rem += "" + s + "秒";
			}
		}
		return rem;
	}

	public static String formatFileSize(long size) {
		// Megabytes are rounded half-up to one decimal. Sizes from 52,429 bytes upward therefore
		// show in M, for example 1,572,864 gives "1.5M". Below that, 2048 gives "2K" and 500 gives
		// "500字节".
		BigDecimal bg = new BigDecimal(size / (1024f * 1024));

		float f1 = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

		if (f1 > 0) {
			return "" + f1 + "" + "M";
		} else if (size >= 1024) {
			return (size / 1024) + "" + "K";
		} else
			return size + "" + "字节";
	}
}
