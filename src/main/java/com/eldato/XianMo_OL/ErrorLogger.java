/*
 * Appends an exception's stack trace, prefixed with the server date-time and a colon, to a daily
 * error log in a logs folder beside the base file. The folder is created first if it is missing,
 * and I/O failures are only printed to standard error.
 */
package com.eldato.XianMo_OL;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import com.eldato.util.Tools;

public class ErrorLogger {
	public static void logError(Exception e) {
		try {
			File logFile = new File(Tools.getBaseFile().getParent() + "/logs/");
			if (!logFile.exists()) {
				logFile.mkdirs();
			}
			// The true flag opens the file in append mode, so every error from the same day
			// collects in one file.
			FileOutputStream fos = new FileOutputStream(Tools.getBaseFile().getParent() + "/logs/error" + Tools.getToday() + ".log", true);
			PrintWriter pw = new PrintWriter(fos);
			pw.print(GameData.getServerDateTime() + ":");
			e.printStackTrace(pw);
			pw.close();
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
