// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.data.CandleData (library not served by any registry).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;

import java.util.List;

/**
 * Candle data sets over shared x labels.
 */
public class CandleData extends ChartData<ICandleDataSet> {

    public CandleData() {
        super();
    }

    public CandleData(List<String> xVals, List<ICandleDataSet> dataSets) {
        super(xVals, dataSets);
    }

    public CandleData(String[] xVals, List<ICandleDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
