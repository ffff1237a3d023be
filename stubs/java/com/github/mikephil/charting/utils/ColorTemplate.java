// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.utils.ColorTemplate (library not served by any registry).
package com.github.mikephil.charting.utils;

/**
 * Colour constants.
 */
public class ColorTemplate {

    /** A legend entry with this colour gets no coloured form. */
    public static final int COLOR_SKIP = -2;
}
