// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.highlight.Highlight (library not served by any registry).
package com.github.mikephil.charting.highlight;

/**
 * A highlighted x index in one data set of a chart.
 */
public class Highlight {

    private final int mXIndex;
    private final int mDataSetIndex;

    public Highlight(int xIndex, int dataSetIndex) {
        mXIndex = xIndex;
        mDataSetIndex = dataSetIndex;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public int getDataSetIndex() {
        return mDataSetIndex;
    }
}
