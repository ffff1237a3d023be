/*
 * Checks the five-day chart tab against the quote service. It opens SH600000's page, waits for the
 * minute chart and clicks chart2, then polls until the plot matches a fresh /quote/min answer with
 * days=5. The four earlier days come from LiShiFenShi and today's minutes from Data. Each earlier
 * day must have one entry per minute row and must show its date label.
 */
package com.fenneno.module.stock;

import com.fenneno.app.R;
import com.github.mikephil.charting.data.LineData;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Chart5DayFragmentTest extends StockSteps {

    /** The 5-day tab plots the quote service's five days of minutes, each under its date. */
    @Test
    public void fiveDayTabPlotsFiveDaysOfMinutes() throws Exception {
        StockActivity stock = open("浦发银行", "SH600000");
        await(() -> chart(stock, ChartMinFragment.TAG) != null);
        stock.findViewById(R.id.chart2).performClick();
        await(() -> chart(stock, Chart5DayFragment.TAG) != null);
        Chart5DayFragment days = chart(stock, Chart5DayFragment.TAG);
        // The labels run from tv_day4 down, so labels[d] is the label of before.get(d).
        int[] labels = {R.id.tv_day4, R.id.tv_day3, R.id.tv_day2, R.id.tv_day1};
        await(() -> {
            JsonObject line = line("/quote/min?obj=SH600000&days=5");
            JsonArray today = line.getAsJsonObject("Data").getAsJsonArray("data");
            JsonArray before = line.getAsJsonObject("LiShiFenShi").getAsJsonArray("data");
            LineData plotted = days.lineChart.getData().getLineData();
            for (int d = 0; d < 4; d++) {
                JsonArray day = before.get(d).getAsJsonArray();
                // Characters 4 and 5 of this number and the characters from 6 on, joined by a
                // slash, make the label the test expects.
                String date = String.valueOf(day.get(1).getAsInt());
                // Earlier day d is read at data set 2*d, so the four days sit at indexes 0, 2, 4
                // and 6.
                if (plotted.getDataSetByIndex(2 * d).getEntryCount() != day.get(0).getAsJsonObject().getAsJsonArray("data").size()
                        || !text(stock, labels[d]).equals(date.substring(4, 6) + "/" + date.substring(6))) return false;
            }
            // Today's minutes sit at data set 8. Any false returned in the loop keeps the await
            // polling.
            return plotted.getDataSetByIndex(8).getEntryCount() == today.size();
        });
        assertEquals(10, days.lineChart.getData().getLineData().getDataSetCount());
    }
}
