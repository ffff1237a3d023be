// Stand-in for the KWL open-account SDK's com.kwl.common.utils.StringUtil (vendor jar, not served by any registry).
package com.kwl.common.utils;

/**
 * String helpers.
 */
public class StringUtil {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
