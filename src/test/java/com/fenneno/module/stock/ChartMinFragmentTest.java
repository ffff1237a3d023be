/*
 * Checks the intraday chart and the order book against the quote service for SH600000. The first
 * poll waits until the chart's data set 1 has one entry per /quote/min row and its last value
 * equals the last row's price column. The second poll compares each book row with the matching
 * WeiTuoMaiChuJia or WeiTuoMaiRuJia field, and the middle row with the last /quote/tick row. Each
 * poll asks the service again on every try.
 */
package com.fenneno.module.stock;

import android.widget.TextView;

import com.fenneno.app.R;
import com.fenneno.app.widget.SellView;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartMinFragmentTest extends StockSteps {

    /**
     * Reads the tv_chengjiaojia text of the book's child at index row. Callers compare it with a
     * two-decimal string.
     */
    static String price(SellView book, int row) {
        return ((TextView) book.getChildAt(row).findViewById(R.id.tv_chengjiaojia)).getText().toString();
    }

    /** The intraday line plots the quote service's minutes; the book shows its five levels and the last trade. */
    @Test
    public void intradayLineOrderBookAndLastTrade() throws Exception {
        StockActivity stock = open("浦发银行", "SH600000");
        await(() -> chart(stock, ChartMinFragment.TAG) != null);
        ChartMinFragment min = chart(stock, ChartMinFragment.TAG);
        await(() -> {
            JsonArray rows = table("/quote/min?obj=SH600000");
            // Data set 1 is the one compared with the minute rows. Its values must equal column 1
            // exactly, as floats.
            IDataSet line = min.lineChart.getData().getDataSetByIndex(1);
            return line.getEntryCount() == rows.size() && line.getEntryForIndex(rows.size() - 1).getVal()
                    == rows.get(rows.size() - 1).getAsJsonArray().get(1).getAsFloat();
        });
        await(() -> {
            JsonObject q = dzh("/stkdata?obj=SH600000&field=WeiTuoMaiChuJia1,WeiTuoMaiChuJia2,WeiTuoMaiChuJia3,"
                    + "WeiTuoMaiChuJia4,WeiTuoMaiChuJia5,WeiTuoMaiRuJia1,WeiTuoMaiRuJia2,WeiTuoMaiRuJia3,WeiTuoMaiRuJia4,"
                    + "WeiTuoMaiRuJia5").getAsJsonArray("RepDataStkData").get(0).getAsJsonObject();
            for (int level = 1; level <= 5; level++) {
                // Sell level n sits at row 5 - n and buy level n at row 5 + n. So level 1 is rows
                // 4 and 6, level 5 is rows 0 and 10, and row 5 lies between them.
                if (!price(min.sellView, 5 - level).equals(String.format("%.2f", q.get("WeiTuoMaiChuJia" + level).getAsFloat()))
                        || !price(min.sellView, 5 + level).equals(String.format("%.2f", q.get("WeiTuoMaiRuJia" + level).getAsFloat())))
                    return false;
            }
            JsonArray ticks = table("/quote/tick?obj=SH600000");
            // Row 5 must show column 1 of the last tick, formatted like the levels.
            return price(min.sellView, 5).equals(String.format("%.2f", ticks.get(ticks.size() - 1).getAsJsonArray().get(1).getAsFloat()));
        });
    }
}
