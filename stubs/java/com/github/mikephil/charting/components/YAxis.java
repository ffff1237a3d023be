// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.YAxis (library not served by any registry).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

import java.text.DecimalFormat;

/**
 * A value axis on the left or right. Its range is the fixed minimum and maximum where set, else
 * the data range widened by the top and bottom space.
 */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART, INSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;
    private YAxisValueFormatter mYAxisValueFormatter;
    private float mCustomAxisMin = Float.NaN;
    private float mCustomAxisMax = Float.NaN;
    private float mSpacePercentTop = 10f;
    private float mSpacePercentBottom = 10f;
    private boolean mShowOnlyMinMax = false;
    private boolean mShowMultiple = false;
    private int mMultipleValue = 1;
    private int[] mTextColors;

    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 0f;

    public YAxis(AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    public YAxisLabelPosition getLabelPosition() {
        return mPosition;
    }

    public void setValueFormatter(YAxisValueFormatter formatter) {
        mYAxisValueFormatter = formatter;
    }

    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    public void setAxisMaxValue(float max) {
        mCustomAxisMax = max;
    }

    /** Space above the data as a percent of the data range. */
    public void setSpaceTop(float percent) {
        mSpacePercentTop = percent;
    }

    public void setSpaceBottom(float percent) {
        mSpacePercentBottom = percent;
    }

    /** Label only the bottom and top of the axis. */
    public void setShowOnlyMinMax(boolean enabled) {
        mShowOnlyMinMax = enabled;
    }

    /** Split the axis into multipleValue + 1 equal steps and label each step. */
    public void setShowMultiple(boolean enabled) {
        mShowMultiple = enabled;
    }

    public void setMultipleValue(int value) {
        mMultipleValue = value;
    }

    /** Label colours: the first for labels below the middle of the axis, the second above it. */
    public void setTextColors(int[] colors) {
        mTextColors = colors;
    }

    /** The colour for a label at this value. */
    public int getTextColor(float value) {
        if (mTextColors == null || mTextColors.length == 0) {
            return getTextColor();
        }
        float middle = (mAxisMinimum + mAxisMaximum) / 2f;
        if (mTextColors.length == 1 || value < middle) {
            return mTextColors[0];
        }
        return value > middle ? mTextColors[1] : getTextColor();
    }

    /** Works out the axis range from the data range of the sets that depend on it. */
    public void calculate(float dataMin, float dataMax) {
        float min = Float.isNaN(mCustomAxisMin) ? dataMin : mCustomAxisMin;
        float max = Float.isNaN(mCustomAxisMax) ? dataMax : mCustomAxisMax;
        float range = Math.abs(max - min);
        if (range == 0f) {
            max = max + 1f;
            min = min - 1f;
            range = 2f;
        }
        if (Float.isNaN(mCustomAxisMin)) {
            min = min - range / 100f * mSpacePercentBottom;
        }
        if (Float.isNaN(mCustomAxisMax)) {
            max = max + range / 100f * mSpacePercentTop;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** The values that get a label, bottom first. */
    public float[] getLabelValues() {
        int steps = mShowOnlyMinMax ? 1 : mShowMultiple ? mMultipleValue + 1 : 4;
        float[] values = new float[steps + 1];
        for (int i = 0; i <= steps; i++) {
            values[i] = mAxisMinimum + (mAxisMaximum - mAxisMinimum) * i / steps;
        }
        return values;
    }

    /** The label text for a value, from the formatter when one is set. */
    public String getFormattedLabel(float value) {
        if (mYAxisValueFormatter != null) {
            return mYAxisValueFormatter.getFormattedValue(value, this);
        }
        return new DecimalFormat("###,###,##0.##").format(value);
    }
}
