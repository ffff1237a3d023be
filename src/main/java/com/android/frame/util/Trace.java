package com.android.frame.util;

import android.content.Context;
import android.util.Log;

/**
 * Log wrapper. d, i and w print only after init with debug true; e always prints.
 */
public final class Trace {

    private static final String TAG = "Trace";
    private static boolean debug = false;

    private Trace() {
    }

    public static void init(Context ctx, boolean debug) {
        Trace.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg, Throwable t) {
        if (debug) {
            Log.w(tag, msg, t);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(Throwable t) {
        Log.e(TAG, "", t);
    }
}
