/*
 * Passes the caller's tag and message to android.util.Log at debug or error level.
 */
package com.pingan.paphone.utils;

import android.util.Log;

/**
 * 日志
 */
public class LogM {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
