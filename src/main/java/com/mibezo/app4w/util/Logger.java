/*
 * Wraps android.util.Log. A message is printed only when its level is above LOGLEVEL, which the
 * static block sets once from AppStaticConfig.isClosePrintLog.
 */
package com.mibezo.app4w.util;

import android.util.Log;

import com.mibezo.app4w.lib.AppStaticConfig;

/**
 * 日志打印
 * 
 */
public class Logger {

	private static int LOGLEVEL = 0;
	private static final int VERBOSE = 1;
	private static final int DEBUG = 2;
	private static final int INFO = 3;
	private static final int WARN = 4;
	private static final int ERROR = 5;

	static {
		if (AppStaticConfig.isClosePrintLog) {
			// ERROR + 1 is 6, above every level, so nothing prints; 0 lets all five levels print.
			LOGLEVEL = ERROR + 1;
		} else {
			LOGLEVEL = 0;
		}
	}

	public static void v(String categoryName, String message) {
		if (VERBOSE > LOGLEVEL) {
			Log.v(categoryName, message);
		}
	}

	public static void d(String categoryName, String message) {
		if (DEBUG > LOGLEVEL) {
			Log.d(categoryName, message);
		}
	}

	public static void i(String categoryName, String message) {
		if (INFO > LOGLEVEL) {
			Log.i(categoryName, message);
		}
	}

	public static void w(String categoryName, String message) {
		if (WARN > LOGLEVEL) {
			Log.w(categoryName, message);
		}
	}

	public static void e(String categoryName, String message) {
		if (ERROR > LOGLEVEL) {
			Log.e(categoryName, message);
		}
	}
}
