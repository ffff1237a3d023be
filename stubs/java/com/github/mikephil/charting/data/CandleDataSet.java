// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.CandleDataSet (library not served by any registry).
package com.github.mikephil.charting.data;

import android.graphics.Paint;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/**
 * Candle entries. Rising, falling and flat candles take their own colour when one is set, else
 * the colour list entry for their x index.
 */
public class CandleDataSet extends DataSet<CandleEntry> implements ICandleDataSet {

    private float mBarSpace = 0.1f;
    private float mShadowWidth = 3f;
    private boolean mShadowColorSameAsCandle = false;
    private Integer mIncreasingColor;
    private Integer mDecreasingColor;
    private Integer mNeutralColor;
    private Paint.Style mIncreasingPaintStyle = Paint.Style.STROKE;
    private Paint.Style mDecreasingPaintStyle = Paint.Style.FILL;
    private List<Boolean> mExtraData;

    public CandleDataSet(List<CandleEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Space left free on each side of a candle, as a part of one x step (0 to 0.45). */
    public void setBarSpace(float space) {
        mBarSpace = Math.max(0f, Math.min(0.45f, space));
    }

    @Override
    public float getBarSpace() {
        return mBarSpace;
    }

    public void setShadowWidth(float width) {
        mShadowWidth = width;
    }

    @Override
    public float getShadowWidth() {
        return mShadowWidth;
    }

    /** The shadow always takes the candle colour in this stand-in. */
    public void setShadowColorSameAsCandle(boolean same) {
        mShadowColorSameAsCandle = same;
    }

    public void setIncreasingColor(int color) {
        mIncreasingColor = color;
    }

    public void setDecreasingColor(int color) {
        mDecreasingColor = color;
    }

    public void setNeutralColor(int color) {
        mNeutralColor = color;
    }

    public void setIncreasingPaintStyle(Paint.Style style) {
        mIncreasingPaintStyle = style;
    }

    public void setDecreasingPaintStyle(Paint.Style style) {
        mDecreasingPaintStyle = style;
    }

    /** One flag per entry, kept for the caller. */
    public void setExtraData(List<Boolean> extraData) {
        mExtraData = extraData;
    }

    @Override
    public int getCandleColor(float open, float close, int xIndex) {
        Integer color = open < close ? mIncreasingColor : open > close ? mDecreasingColor : mNeutralColor;
        return color == null ? getColor(xIndex) : color;
    }

    @Override
    public Paint.Style getCandleStyle(float open, float close) {
        return open < close ? mIncreasingPaintStyle : mDecreasingPaintStyle;
    }
}
