/*
 * Formats plain messages and 1D, 2D and 3D arrays into text and writes them to android.util.Log at
 * verbose, debug, info or error level, or to System.out. Each method either applies the
 * verbose/App.runMode check itself or forwards to one that does, so the public static verbose flag
 * and App.runMode together decide whether anything is emitted, and no other state is kept. Every
 * array helper follows the same shape: a "name={" header, one line per element or row, a closing
 * brace line and a "length=N" line, with a single "is null!" line instead when the array itself is
 * null. The logCall, logTable, logArray and three-argument logDebug overloads add no formatting of
 * their own and only forward.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

/**
 * Static logging helpers. Each writes to android.util.Log or to System.out, and every one is
 * silenced by the same test on verbose and App.runMode.
 */
public final class DebugLog
{
	/**
	 * Setting this forces output even when App.runMode is 3, the only mode in which output is
	 * otherwise suppressed.
	 */
	public static boolean verbose = false;

	/**
	 * Writes the message unchanged to standard output, with no tag or function-name prefix, so it
	 * shows up in the process's stdout rather than in the Log buffer.
	 */
	public static void print(String msg)
	{
		// Prints unless App.runMode equals 3, and verbose overrides that. Every method below
		// repeats this exact test, so changing the rule means changing it everywhere.
		if(verbose || App.runMode != 3)
		{
			System.out.println(msg);
		}
	}

	/**
	 * Logs the message unchanged at verbose level; the two-argument logCall forwards here, so both
	 * produce identical output.
	 */
	public static void logVerbose(String tag, String message)
	{
		if(verbose || App.runMode != 3)
		{
			Log.v(tag, message);
		}
	}

	/**
	 * funcName is concatenated as is, so a null name logs as "null() message".
	 */
	public static void logCall(String tag, String funcName, String message)
	{
		if(verbose || App.runMode != 3)
		{
			Log.v(tag, funcName + "() " + message);
		}
	}

	// 打印byte数组
	public static void logBytes(String tag, String funcName, byte[] byteArray, String arrayName)
	{
		// Produces one Log.v entry per element plus three framing entries and a length line, so a
		// large array yields a very long run of log lines.
		if(verbose || App.runMode != 3)
		{
			// A null array is reported by name instead of throwing. An empty one logs only the
			// header, " }" and "length=0".
			if(byteArray != null)
			{
				// The header joins the function and array names, so funcName "read" and arrayName
				// "buf" give "read() buf={".
				Log.v(tag, funcName + "() " + arrayName + "={");
				// Bytes go through string concatenation as signed decimals, so a byte holding 0xFF
				// logs as "-1," rather than "255,".
				for(int i=0; i<byteArray.length; i++)
				{
					// Every element except the last gets a trailing comma, so {7,8} logs "7," and
					// then "8".
					if(i < byteArray.length-1)
						Log.v(tag, byteArray[i] + ",");
					else
						Log.v(tag, "" + byteArray[i]);
				}
				Log.v(tag, " }");
				// The length line reports byteArray.length, not the number of lines written, so
				// for {7,8} it reads "length=2".
				Log.v(tag, "length=" + byteArray.length);
			}
			else
			{
				Log.v(tag, funcName + "() " + arrayName + " is null!");
			}
		}
	}

	// 打印int数组
	public static void logInts(String tag, String funcName, int[] intArray, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(intArray != null)
			{
				// Same layout as logBytes, with each int written in decimal on its own line.
				Log.v(tag, funcName + "() " + arrayName + "={");
				for(int i=0; i<intArray.length; i++)
				{
					if(i < intArray.length-1)
						Log.v(tag, intArray[i] + ",");
					else
						Log.v(tag, "" + intArray[i]);
				}
				Log.v(tag, " }");
				Log.v(tag, "length=" + intArray.length);
			}
			else
			{
				Log.v(tag, funcName + "() " + arrayName + " is null!");
			}
		}
	}

	// 打印string数组
	public static void logStrings(String tag, String funcName, String[] strArray, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(strArray != null)
			{
				// Same header and framing as logBytes; only the element type differs.
				Log.v(tag, funcName + "() " + arrayName + "={");
				for(int i=0; i<strArray.length; i++)
				{
					// A null element prints as "null" through string concatenation and does not
					// throw.
					if(i < strArray.length-1)
						Log.v(tag, strArray[i] + ",");
					else
						Log.v(tag, "" + strArray[i]);
				}
				Log.v(tag, " }");
				Log.v(tag, "length=" + strArray.length);
			}
			else
			{
				Log.v(tag, funcName + "() " + arrayName + " is null!");
			}
		}
	}

	// 打印short数组
	public static void logShorts(String tag, String funcName, short[] shortArray, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(shortArray != null)
			{
				// Shorts, like bytes, print as signed decimals, so the value 0x8000 logs as
				// "-32768".
				Log.v(tag, funcName + "() " + arrayName + "={");
				for(int i=0; i<shortArray.length; i++)
				{
					if(i < shortArray.length-1)
						Log.v(tag, shortArray[i] + ",");
					else
						Log.v(tag, "" + shortArray[i]);
				}
				Log.v(tag, " }");
				Log.v(tag, "length=" + shortArray.length);
			}
			else
			{
				Log.v(tag, funcName + "() " + arrayName + " is null!");
			}
		}
	}

	// 打印二维byte数组
	public static void logBytes2D(String tag, String funcName, byte[][] array2D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(array2D != null)
			{
				// Unlike the 1D helpers, each row becomes a single Log.v call, so the entry count
				// is rows plus three rather than elements plus three.
				Log.v(tag, funcName + "() " + arrayName + "={");
				for(int i=0; i<array2D.length; i++)
				{
					String oneLine = "  {";
					// The null check comes before the length check, so a null row is never
					// dereferenced and prints as "  {}".
					for(int j=0; array2D[i] != null && j<array2D[i].length; j++)
					{
						// The trailing comma is left off the last element of each row, so {1,2}
						// builds "  {1,2" before the closing brace is appended.
						if(j < array2D[i].length-1)
							oneLine += array2D[i][j] + ",";
						else
							oneLine += array2D[i][j];
					}
					oneLine += "}";
					// Each row is built as one string and logged once, with rows separated by
					// commas. {{1,2},{3}} logs "  {1,2}," and then "  {3}".
					if(i < array2D.length-1)
						Log.v(tag, oneLine + ",");
					else
						Log.v(tag, oneLine);
				}
				Log.v(tag, " }");
				// The length counts rows only, so {{1,2},{3}} reports "length=2" even though it
				// holds three values.
				Log.v(tag, "length=" + array2D.length);
			}
			else
			{
				Log.v(tag, funcName + "() " + arrayName + " is null!");
			}
		}
	}

	// 打印二维int数组
	public static void logInts2D(String tag, String funcName, int[][] array2D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(array2D != null)
			{
				Log.v(tag, funcName + "() " + arrayName + "={");
				for(int i=0; i<array2D.length; i++)
				{
					String oneLine = "  {";
					// Same null-row handling and row layout as logBytes2D, applied to int rows.
					for(int j=0; array2D[i] != null && j<array2D[i].length; j++)
					{
						if(j < array2D[i].length-1)
							oneLine += array2D[i][j] + ",";
						else
							oneLine += array2D[i][j];
					}
					oneLine += "}";
					if(i < array2D.length-1)
						Log.v(tag, oneLine + ",");
					else
						Log.v(tag, oneLine);
				}
				Log.v(tag, " }");
				Log.v(tag, "length=" + array2D.length);
			}
			else
			{
				Log.v(tag, funcName + "() " + arrayName + " is null!");
			}
		}
	}

	// 打印二维string数组
	public static void logStrings2D(String tag, String funcName, String[][] strArray2D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(strArray2D != null)
			{
				Log.v(tag, funcName + "() " + arrayName + "={");
				for(int i=0; i<strArray2D.length; i++)
				{
					String oneLine = "  {";
					// A null string inside a non-null row is added through concatenation and
					// appears as "null", so {{"a",null}} logs "  {a;null}".
					for(int j=0; strArray2D[i] != null && j<strArray2D[i].length; j++)
					{
						// Within a row, strings are separated by ';' rather than ',', so
						// {{"a","b"}} logs "  {a;b}".
						if(j < strArray2D[i].length-1)
							oneLine += strArray2D[i][j] + ";";
						else
							oneLine += strArray2D[i][j];
					}
					oneLine += "}";
					if(i < strArray2D.length-1)
						Log.v(tag, oneLine + ",");
					else
						Log.v(tag, oneLine);
				}
				Log.v(tag, " }");
				Log.v(tag, "length=" + strArray2D.length);
			}
			else
			{
				Log.v(tag, funcName + "() " + arrayName + " is null!");
			}
		}
	}

	// 打印三维int数组
	public static void logInts3D(String tag, String funcName, int[][][] array3D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(array3D != null)
			{
				Log.v(tag, funcName + "() " + arrayName + "={");
				for(int i=0; i<array3D.length; i++)
				{
					// Each outer element gets its own "  {" and "  }" lines, while each middle
					// element becomes one line of the innermost values.
					Log.v(tag, "  {");
					// A null middle row prints "  {" followed directly by "  }", with no inner
					// lines between them.
					for(int j=0; array3D[i] != null && j<array3D[i].length; j++)
					{
						String oneLine = "    {";
						// A null innermost array skips this loop and logs as "    { }", which
						// keeps the layout intact.
						for(int k=0; array3D[i][j] != null && k<array3D[i][j].length; k++)
						{
							if(k < array3D[i][j].length-1)
								oneLine += array3D[i][j][k] + ",";
							else
								oneLine += array3D[i][j][k];
						}
						// Innermost groups close with " }" (with a leading space), unlike the rows
						// in the 2D helpers.
						oneLine += " }";
						if(array3D[i] != null && j < array3D[i].length-1)
							Log.v(tag, oneLine + ",");
						else
							Log.v(tag, oneLine);
					}
					// Tracing {{{1,2}}}: the output is "  {", "    {1,2 }", "  }", then " }" and
					// "length=1", with no comma because both the j and i indexes are last.
					if(i < array3D.length-1)
						Log.v(tag, "  }" + ",");
					else
						Log.v(tag, "  }");
				}
				Log.v(tag, " }");
				// As in the 2D helpers, the length is only the outer dimension, so
				// {{{1},{2}},{{3}}} reports "length=2".
				Log.v(tag, "length=" + array3D.length);
			}
			else
			{
				Log.v(tag, funcName + "() " + arrayName + " is null!");
			}
		}
	}

	// 打印byte数组
	public static void printBytes(byte[] byteArray, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(byteArray != null)
			{
				// Same layout as logBytes, but written to standard output with no tag or function
				// name.
				System.out.println(arrayName + "={");
				// Every line goes through a separate println, so an array of n elements prints n
				// plus three lines.
				for(int i=0; i<byteArray.length; i++)
				{
					if(i < byteArray.length-1)
						System.out.println(byteArray[i] + ",");
					else
						System.out.println("" + byteArray[i]);
				}
				System.out.println(" }");
				System.out.println("length=" + byteArray.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印int数组
	public static void printInts(int[] intArray, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(intArray != null)
			{
				// Same layout as printBytes, with each int written in decimal.
				System.out.println(arrayName + "={");
				for(int i=0; i<intArray.length; i++)
				{
					if(i < intArray.length-1)
						System.out.println(intArray[i] + ",");
					else
						System.out.println("" + intArray[i]);
				}
				System.out.println(" }");
				System.out.println("length=" + intArray.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印long数组
	public static void printLongs(long[] longArray, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(longArray != null)
			{
				// Longs are written in full decimal with no suffix, so 5L prints as "5,".
				System.out.println(arrayName + "={");
				for(int i=0; i<longArray.length; i++)
				{
					if(i < longArray.length-1)
						System.out.println(longArray[i] + ",");
					else
						System.out.println("" + longArray[i]);
				}
				System.out.println(" }");
				System.out.println("length=" + longArray.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印string数组
	public static void printStrings(String[] strArray, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(strArray != null)
			{
				System.out.println(arrayName + "={");
				// A null element prints as "null" through concatenation, the same as in
				// logStrings.
				for(int i=0; i<strArray.length; i++)
				{
					if(i < strArray.length-1)
						System.out.println(strArray[i] + ",");
					else
						System.out.println("" + strArray[i]);
				}
				System.out.println(" }");
				System.out.println("length=" + strArray.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印short数组
	public static void printShorts(short[] shortArray, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(shortArray != null)
			{
				// Same signed decimal output as printBytes, one short per line.
				System.out.println(arrayName + "={");
				for(int i=0; i<shortArray.length; i++)
				{
					if(i < shortArray.length-1)
						System.out.println(shortArray[i] + ",");
					else
						System.out.println("" + shortArray[i]);
				}
				System.out.println(" }");
				System.out.println("length=" + shortArray.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印二维int数组
	public static void printInts2D(int[][] array2D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(array2D != null)
			{
				System.out.println(arrayName + "={");
				// A null row prints as "  {}" because the null test comes before the length test,
				// as it does in logBytes2D.
				for(int i=0; i<array2D.length; i++)
				{
					String oneLine = "  {";
					for(int j=0; array2D[i] != null && j<array2D[i].length; j++)
					{
						if(j < array2D[i].length-1)
							oneLine += array2D[i][j] + ",";
						else
							oneLine += array2D[i][j];
					}
					oneLine += "}";
					if(i < array2D.length-1)
						System.out.println(oneLine + ",");
					else
						System.out.println(oneLine);
				}
				// The System.out 2D and 3D variants close with "}", where the Log variants use "
				// }".
				System.out.println("}");
				System.out.println("length=" + array2D.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印二维long数组
	public static void printLongs2D(long[][] longArray2D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(longArray2D != null)
			{
				// Same row-per-line layout as printInts2D, with longs written in decimal.
				System.out.println(arrayName + "={");
				for(int i=0; i<longArray2D.length; i++)
				{
					String oneLine = "  {";
					for(int j=0; longArray2D[i] != null && j<longArray2D[i].length; j++)
					{
						if(j < longArray2D[i].length-1)
							oneLine += longArray2D[i][j] + ",";
						else
							oneLine += longArray2D[i][j];
					}
					oneLine += "}";
					if(i < longArray2D.length-1)
						System.out.println(oneLine + ",");
					else
						System.out.println(oneLine);
				}
				System.out.println("}");
				System.out.println("length=" + longArray2D.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印二维string数组
	public static void printStrings2D(String[][] strArray2D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(strArray2D != null)
			{
				// Row elements are joined with ';', matching logStrings2D, so {{"a","b"},{"c"}}
				// prints "  {a;b}," and then "  {c}".
				System.out.println(arrayName + "={");
				for(int i=0; i<strArray2D.length; i++)
				{
					String oneLine = "  {";
					for(int j=0; strArray2D[i] != null && j<strArray2D[i].length; j++)
					{
						if(j < strArray2D[i].length-1)
							oneLine += strArray2D[i][j] + ";";
						else
							oneLine += strArray2D[i][j];
					}
					oneLine += "}";
					if(i < strArray2D.length-1)
						System.out.println(oneLine + ",");
					else
						System.out.println(oneLine);
				}
				System.out.println("}");
				System.out.println("length=" + strArray2D.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印三维int数组
	public static void printInts3D(int[][][] array3D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(array3D != null)
			{
				// Same layout as logInts3D except for the final "}" line, which has no leading
				// space.
				System.out.println(arrayName + "={");
				for(int i=0; i<array3D.length; i++)
				{
					System.out.println("  {");
					for(int j=0; array3D[i] != null && j<array3D[i].length; j++)
					{
						String oneLine = "    {";
						for(int k=0; array3D[i][j] != null && k<array3D[i][j].length; k++)
						{
							if(k < array3D[i][j].length-1)
								oneLine += array3D[i][j][k] + ",";
							else
								oneLine += array3D[i][j][k];
						}
						oneLine += " }";
						if(array3D[i] != null && j < array3D[i].length-1)
							System.out.println(oneLine + ",");
						else
							System.out.println(oneLine);
					}
					if(i < array3D.length-1)
						System.out.println("  }" + ",");
					else
						System.out.println("  }");
				}
				System.out.println("}");
				System.out.println("length=" + array3D.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	// 打印三维string数组
	public static void printStrings3D(String[][][] strArray3D, String arrayName)
	{
		if(verbose || App.runMode != 3)
		{
			if(strArray3D != null)
			{
				System.out.println(arrayName + "={");
				for(int i=0; i<strArray3D.length; i++)
				{
					// Like the other 3D helpers, a null middle array prints "  {" directly
					// followed by "  }" or "  },".
					System.out.println("  {");
					for(int j=0; strArray3D[i] != null && j<strArray3D[i].length; j++)
					{
						String oneLine = "    {";
						for(int k=0; strArray3D[i][j] != null && k<strArray3D[i][j].length; k++)
						{
							// Innermost elements are joined with ',' here, whereas printStrings2D
							// uses ';'.
							if(k < strArray3D[i][j].length-1)
								oneLine += strArray3D[i][j][k] + ",";
							else
								oneLine += strArray3D[i][j][k];
						}
						oneLine += " }";
						if(strArray3D[i] != null && j < strArray3D[i].length-1)
							System.out.println(oneLine + ",");
						else
							System.out.println(oneLine);
					}
					if(i < strArray3D.length-1)
						System.out.println("  }" + ",");
					else
						System.out.println("  }");
				}
				System.out.println("}");
				System.out.println("length=" + strArray3D.length);
			}
			else
			{
				System.out.println(arrayName + " is null!");
			}
		}
	}

	/**
	 * Logs at debug level with Log.d; this is the only Log.d call in the class, since the
	 * three-argument logDebug ends up at Log.v.
	 */
	public static void logDebug(String tag, String message)
	{
		if(verbose || App.runMode != 3)
		{
			Log.d(tag, message);
		}
	}

	/**
	 * Logs at verbose level through Log.v despite the name. A null funcName drops the "name() "
	 * prefix rather than printing "null() ".
	 */
	public static void logDebugCall(String tag, String funcName, String message)
	{
		if(verbose || App.runMode != 3)
		{
			String header = "";
			// With funcName "load" and message "ok" this logs "load() ok"; with a null funcName it
			// logs just "ok".
			if(funcName != null) header = funcName + "() ";
			Log.v(tag, header + message);
		}
	}

	/**
	 * Logs the message unchanged at info level, with no function-name prefix.
	 */
	public static void logInfo(String tag, String message)
	{
		if(verbose || App.runMode != 3)
		{
			Log.i(tag, message);
		}
	}

	/**
	 * Adds no prefix and relies on logVerbose for the runMode check, so passing only tag and
	 * message gives exactly logVerbose's output.
	 */
	public static void logCall(String tag, String message)
	{
		logVerbose(tag, message);
	}

	/**
	 * Forwards to logStrings, so elements get one line each with ',' separators and a null array
	 * yields the "is null!" line.
	 */
	public static void logCall(String tag, String funcName, String[] strArray, String arrayName)
	{
		logStrings(tag, funcName, strArray, arrayName);
	}

	/**
	 * Forwards to logStrings2D, so rows are single lines whose elements are joined with ';'.
	 */
	public static void logCall(String tag, String funcName, String[][] strArray2D, String arrayName)
	{
		logStrings2D(tag, funcName, strArray2D, arrayName);
	}

	/**
	 * Forwards to logInts2D, so each int row becomes one comma-separated line and the length is
	 * the row count.
	 */
	public static void logTable(String tag, String funcName, int[][] array2D, String arrayName)
	{
		logInts2D(tag, funcName, array2D, arrayName);
	}

	/**
	 * Identical to the two-dimensional String logCall overload; both reach logStrings2D.
	 */
	public static void logTable(String tag, String funcName, String[][] strArray2D, String arrayName)
	{
		logStrings2D(tag, funcName, strArray2D, arrayName);
	}

	/**
	 * Forwards to logDebugCall, so despite its name it logs at verbose level, unlike the
	 * two-argument logDebug, which uses debug level.
	 */
	public static void logDebug(String tag, String funcName, String message)
	{
		logDebugCall(tag, funcName, message);
	}

	public static void logInfo(String tag, String funcName, String message)
	{
		if(verbose || App.runMode != 3)
		{
			// Unlike logDebugCall, a null funcName is not handled here, so it prints "null() "
			// before the message.
			Log.i(tag, funcName + "() " + message);
		}
	}

	public static void logArray(String tag, String funcName, String[] strArray, String arrayName)
	{
		// Same behaviour as the logCall overload that takes a String array.
		logStrings(tag, funcName, strArray, arrayName);
	}

	public static void logArray(String tag, String funcName, String[][] strArray2D, String arrayName)
	{
		// Same behaviour as the logCall and logTable overloads that take a two-dimensional String
		// array.
		logStrings2D(tag, funcName, strArray2D, arrayName);
	}

	public static void logArray(String tag, String funcName, int[] intArray, String arrayName)
	{
		// Forwards to logInts, so each int gets its own Log.v line and a null array yields the "is
		// null!" line.
		logInts(tag, funcName, intArray, arrayName);
	}

	public static void logErrorCall(String tag, String funcName, String message)
	{
		if(verbose || App.runMode != 3)
		{
			// Logs at error level, but still behind the same runMode gate. A null funcName prints
			// as "null() ".
			Log.e(tag, funcName + "() " + message);
		}
	}

	/**
	 * Logs the message at error level without a function-name prefix, so the gate applies to error
	 * output too: with App.runMode 3 and verbose false, nothing is written.
	 */
	public static void logError(String tag, String message)
	{
		if(verbose || App.runMode != 3)
		{
			Log.e(tag, message);
		}
	}
}
