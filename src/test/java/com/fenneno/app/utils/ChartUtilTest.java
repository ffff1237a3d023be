/*
 * Checks ChartUtil.createCombinedData on four fixed daily bars and on indicator answers built from
 * JSON text. It covers the upper chart's candles and moving averages, and the lower chart chosen
 * by an index: 0 volume, 1 an L2StatBean, 2 MACD, and 3 to 5 three-line indicators. Helpers wrap
 * result rows into an answer and read a data set's values, so each assertion names the bar and
 * result column it expects. In every case the charts drop the first bar.
 */
package com.fenneno.app.utils;

import android.content.Context;

import com.android.frame.util.JsonUtil;
import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import service.dzh.model.Indicator;
import service.dzh.model.KLineBean;
import service.dzh.model.L2StatBean;
import service.dzh.model.MacdBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How ChartUtil turns known bars and indicator results into the K-line screen's chart entries. */
@RunWith(RobolectricTestRunner.class)
public class ChartUtilTest extends Launch {

    final Context ctx = RuntimeEnvironment.getApplication();

    /** Four daily bars (time, open, high, low, close, volume, amount): up, down, flat. */
    static KLineBean bars() {
        KLineBean k = new KLineBean();
        // The bars go up (10.0 to 11.0), then down (11.0 to 10.5), then stay flat (10.5 to 10.5),
        // so every colour case occurs.
        k.parseKLine("{\"Data\":{\"JsonTbl\":{\"data\":[[{\"head\":[\"Obj\",\"Data\"],\"data\":[[\"SH600000\",{\"data\":["
                + "[1700000000,9.8,10.1,9.7,10.0,1000,10000],[1700086400,10.0,11.2,9.9,11.0,2000,22000],"
                + "[1700172800,11.0,11.1,10.4,10.5,1500,15750],[1700259200,10.5,10.6,10.4,10.5,500000,5250000]]}]]}]]}}}");
        return k;
    }

    /** An indicator answer whose bar i has the results rows[i]. */
    static String indicator(String rows) {
        return "{\"Data\":{\"RepDataZhiBiaoShuChu\":[{\"Obj\":\"SH600000\",\"ShuJu\":[" + rows + "]}]}}";
    }

    static Indicator results(String rows) {
        return JsonUtil.fromJson(indicator(rows), Indicator.class);
    }

    /**
     * Each bar has three distinct results, so a value shows both its bar and its column; the third
     * bar's first result is negative.
     */
    static final String THREE = "{\"ShiJian\":1700000000,\"JieGuo\":[1,2,3]},{\"ShiJian\":1700086400,\"JieGuo\":[4,5,6]},"
            + "{\"ShiJian\":1700172800,\"JieGuo\":[-0.5,7,8]},{\"ShiJian\":1700259200,\"JieGuo\":[0,9,10]}";

    static float[] values(IDataSet set) {
        float[] v = new float[set.getEntryCount()];
        for (int i = 0; i < v.length; i++) v[i] = set.getEntryForIndex(i).getVal();
        return v;
    }

    @Test
    public void candlesAndMovingAveragesStartAtTheSecondBar() {
        // Each row gains a fourth result, 11, so all four moving-average lines get a column of
        // their own.
        CombinedData upper = ChartUtil.createCombinedData(ctx, bars(), results(THREE.replace("]}", ",11]}")));
        IDataSet candles = upper.getCandleData().getDataSetByIndex(0);
        assertEquals(3, candles.getEntryCount());
        CandleEntry up = (CandleEntry) candles.getEntryForIndex(0);
        assertEquals(10.0f, up.getOpen(), 0);
        assertEquals(11.0f, up.getClose(), 0);
        assertEquals(11.2f, up.getHigh(), 0);
        assertEquals(9.9f, up.getLow(), 0);
        String[] ma = {"MP5", "MP10", "MP20", "MP30"};
        for (int i = 0; i < 4; i++) assertEquals(ma[i], upper.getLineData().getDataSetByIndex(i).getLabel());
        // MP10 reads column 1 from the second bar on, giving 5, 7 and 9, so its index 2 is 9.
        assertEquals(9f, values(upper.getLineData().getDataSetByIndex(1))[2], 0);
        assertEquals(3, upper.getXValCount());
    }

    @Test
    public void lowerChartShowsVolumeMacdKdjRsiAndBoll() {
        // Index 0 needs only the bars. The volume entry of an up bar is red, of a down bar green
        // and of a flat bar gray, and its high is the bar's volume.
        IDataSet volume = ChartUtil.createCombinedData(ctx, 0, bars(), null, null, null, null, null).getDataSetByIndex(0);
        int red = ctx.getResources().getColor(R.color.colorRed), green = ctx.getResources().getColor(R.color.colorGreen);
        assertEquals(red, volume.getColor(0));
        assertEquals(green, volume.getColor(1));
        assertEquals(ctx.getResources().getColor(R.color.colorGray), volume.getColor(2));
        assertEquals(2000f, ((CandleEntry) volume.getEntryForIndex(0)).getHigh(), 0);
        // The label reads 5000手 while the largest volume is 500000.
        assertEquals("5000手", volume.getLabel());

        MacdBean macd = new MacdBean();
        macd.parseMacd(indicator(THREE));
        CombinedData lower = ChartUtil.createCombinedData(ctx, 2, null, null, macd, null, null, null);
        IDataSet bars = lower.getCandleData().getDataSetByIndex(0);
        // The MACD bar takes column 2 and spans from 0 up to it, here the second bar's 6.
        assertEquals(6f, ((CandleEntry) bars.getEntryForIndex(0)).getHigh(), 0);
        assertEquals(0f, ((CandleEntry) bars.getEntryForIndex(0)).getLow(), 0);
        assertEquals(red, bars.getColor(0));
        assertEquals("DIF", lower.getLineData().getDataSetByIndex(0).getLabel());
        // DIF is column 0 from the second bar on, so its index 1 is the third bar's -0.5.
        assertEquals(-0.5f, values(lower.getLineData().getDataSetByIndex(0))[1], 0);
        assertEquals(9f, values(lower.getLineData().getDataSetByIndex(1))[2], 0);

        String[][] names = {{"K", "D", "J"}, {"RSI1", "RSI2", "RSI3"}, {"Mid", "Up", "Low"}};
        for (int index = 3; index <= 5; index++) {
            Indicator in = results(THREE);
            lower = ChartUtil.createCombinedData(ctx, index, bars(), null, null, in, in, in);
            for (int j = 0; j < 3; j++) {
                IDataSet line = lower.getLineData().getDataSetByIndex(j);
                assertEquals(names[index - 3][j], line.getLabel());
                // Line j reads column j, so its first entry is the second bar's 4, 5 or 6.
                assertEquals(4 + j, values(line)[0], 0);
            }
        }
        assertEquals(3, lower.getCandleData().getDataSetByIndex(0).getEntryCount());
        // Index 1 with an empty L2StatBean gives no chart at all.
        assertNull(ChartUtil.createCombinedData(ctx, 1, null, new L2StatBean(0), null, null, null, null));
    }
}
