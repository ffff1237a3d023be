// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.CombinedChart (library not served by any registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * BarLineChartBase showing CombinedData: line and candle sets over one x axis. With a draw order
 * set, the kinds are drawn in that order; else the sets are drawn in data order.
 */
public class CombinedChart extends BarLineChartBase<CombinedData> {

    public enum DrawOrder {
        LINE, CANDLE
    }

    private DrawOrder[] mDrawOrder;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawOrder(DrawOrder[] order) {
        mDrawOrder = order;
    }

    public CandleData getCandleData() {
        return mData == null ? null : mData.getCandleData();
    }

    @Override
    protected List<? extends IDataSet> getDataSetsToDraw() {
        if (mDrawOrder == null) {
            return mData.getDataSets();
        }
        List<IDataSet> sets = new ArrayList<>();
        for (DrawOrder order : mDrawOrder) {
            for (IDataSet set : mData.getDataSets()) {
                if ((set instanceof ICandleDataSet) == (order == DrawOrder.CANDLE)) {
                    sets.add(set);
                }
            }
        }
        return sets;
    }
}
