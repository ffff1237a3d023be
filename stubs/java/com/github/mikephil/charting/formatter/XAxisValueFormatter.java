// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.formatter.XAxisValueFormatter (library not served by any registry).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Gives the x axis label for one x index; original is the chart data's label there.
 */
public interface XAxisValueFormatter {

    String getXValue(String original, int index, ViewPortHandler viewPortHandler);
}
