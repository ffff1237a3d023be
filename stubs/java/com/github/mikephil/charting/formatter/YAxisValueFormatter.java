// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.formatter.YAxisValueFormatter (library not served by any registry).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.YAxis;

/**
 * Gives the label text for one value of a y axis.
 */
public interface YAxisValueFormatter {

    String getFormattedValue(float value, YAxis yAxis);
}
