// Stand-in for the KWL open-account SDK's com.kwl.common.utils.LogUtil (vendor jar, not served by any registry).
package com.kwl.common.utils;

import android.util.Log;

/**
 * Logging under one tag.
 */
public class LogUtil {

    private static final String TAG = "kwl";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
