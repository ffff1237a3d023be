/*
 * Thin wrappers over Android Log that add pre to the front of each tag and write only while isLog
 * is true; s prints to standard output with no tag.
 */
package com.brirovo.sdk;

import android.util.Log;

/**
 * 日志类
 */
public class LogUtils {
	/**
	 * For example, tag "Main" is logged as youtobe-Main.
	 */
	private static final String pre = "youtobe-";
	private static boolean isLog = true;

	public static void d(String tag, String msg) {
		if (isLog)
			Log.d(pre + tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isLog)
			Log.e(pre + tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isLog)
			Log.i(pre + tag, msg);
	}

	public static void w(String tag, String msg) {
		if (isLog)
			Log.w(pre + tag, msg);
	}

	public static void v(String tag, String msg) {
		if (isLog)
			Log.v(pre + tag, msg);
	}

	public static void s(String msg) {
		if (isLog)
			System.out.println(msg);
	}
}
