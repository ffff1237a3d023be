// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.Entry (library not served by any registry).
package com.github.mikephil.charting.data;

/**
 * One value of a data set at one x index, with an optional object the caller attaches.
 */
public class Entry {

    private float mVal;
    private int mXIndex;
    private Object mData;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public Entry(float val, int xIndex, Object data) {
        this(val, xIndex);
        mData = data;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }

    public Object getData() {
        return mData;
    }
}
