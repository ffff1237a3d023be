// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.interfaces.datasets.ICandleDataSet (library not served by any registry).
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Paint;

/**
 * A data set drawn as candles (CandleEntry values).
 */
public interface ICandleDataSet extends IDataSet {

    float getBarSpace();

    float getShadowWidth();

    /** Candle colour from open and close, falling back to getColor(xIndex). */
    int getCandleColor(float open, float close, int xIndex);

    Paint.Style getCandleStyle(float open, float close);
}
