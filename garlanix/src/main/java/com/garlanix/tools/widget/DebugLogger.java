/*
 * Appends timestamped text lines to a fixed file at the root of external storage and turns a
 * throwable's stack trace into a string; one shared instance is created lazily.
 */
package com.garlanix.tools.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DebugLogger {

	private static final boolean LOG_SWITCH = true;
	private static DebugLogger m_logger;

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static DebugLogger logger() {
		if (m_logger == null) {
			m_logger = new DebugLogger();
		}
		return m_logger;
	}

	/**
	 * Opens the file in append mode on each call and writes the local date-time, a tab, the text
	 * and a newline, then a CRLF, all encoded as GBK; failures are only printed, and the stream is
	 * closed in finally.
	 */
	public void write(String logStr, Context ctx) {
		SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd");
		FileOutputStream fos = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/hame_debug_log.txt");
			fos = new FileOutputStream(file, true);
			fos.write(new StringBuilder(new Date().toLocaleString())
					.append("\t").append(logStr).append("\n").toString()
					.getBytes("gbk"));
			fos.write("\r\n".getBytes("gbk"));

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Prints the full trace into a StringWriter; a null throwable yields an empty string.
	 */
	public static String getExceptionStackTrace(Throwable throwable) {
		String stackTrace = "";
		if (throwable != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			stackTrace = sw.toString();
		}
		return stackTrace;
	}

}
