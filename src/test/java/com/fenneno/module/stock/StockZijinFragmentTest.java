/*
 * Tests the money-flow tab, tab 1, of the stock page against /quote/l2stat. The first poll takes
 * the latest daily row and looks up its columns by head name. It checks the in, out and net texts
 * and the MaiRuTeDaDanBiLi percentage. Then the ll_5days bars are compared with the ZhuLiZiJinE
 * column of the days before.
 */
package com.fenneno.module.stock;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.fenneno.app.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StockZijinFragmentTest extends StockSteps {

    /** The money-flow tab shows the quote service's Level-2 flows of today and the main-force flow of the days before. */
    @Test
    public void moneyFlowTabShowsTheLevel2Flows() throws Exception {
        StockActivity stock = open("浦发银行", "SH600000");
        await(() -> stock.findViewById(R.id.tabs) != null);
        ((TabLayout) stock.findViewById(R.id.tabs)).getTabAt(1).select();
        await(() -> {
            // start=-1 with count=1 asks for the single latest daily row.
            JsonObject today = line("/quote/l2stat?obj=SH600000&period=1day&start=-1&count=1");
            JsonArray head = today.getAsJsonObject("Data").getAsJsonArray("head");
            JsonArray row = today.getAsJsonObject("Data").getAsJsonArray("data").get(0).getAsJsonArray();
            long in = 0, out = 0;
            for (int i = 0; i < head.size(); i++) {
                // Amounts are long-divided by 10000, dropping the remainder, so 123456789 shows as
                // 12345.
                if (head.get(i).getAsString().equals("DaDanLiuRuJinE")) in = row.get(i).getAsLong() / 10000;
                if (head.get(i).getAsString().equals("DaDanLiuChuJinE")) out = row.get(i).getAsLong() / 10000;
                // The column is an int divided by 10, shown with two decimals and a % sign, so
                // 1234 must read 123.40%.
                if (head.get(i).getAsString().equals("MaiRuTeDaDanBiLi")
                        && !text(stock, R.id.in0).equals(String.format("%.2f%%", row.get(i).getAsInt() / 10f))) return false;
            }
            // The net gets a + only when in exceeds out. Equal values give 0, a negative keeps its
            // own minus, and in 500 with out 300 reads +200.
            return text(stock, R.id.in).equals(in + "") && text(stock, R.id.out).equals(out + "")
                    && text(stock, R.id.in_out).equals((in > out ? "+" : "") + (in - out));
        });
        // Ten days are fetched, but only four of them are compared.
        JsonArray days = table("/quote/l2stat?obj=SH600000&period=1day&field=ShiJian,ZhuLiZiJinE&start=-10&count=10");
        LinearLayout bars = stock.findViewById(R.id.ll_5days);
        await(() -> text(bars.getChildAt(0), R.id.label).length() > 0);
        for (int i = 0; i < 4; i++) {
            // With ten rows, bars 0 to 3 map to rows 5 to 8, and the last row is not compared.
            JsonArray day = days.get(days.size() - 5 + i).getAsJsonArray();
            View bar = bars.getChildAt(i);
            long value = day.get(1).getAsLong() / 10000;
            // ShiJian is in seconds. Multiplying by 1000 gives the milliseconds SimpleDateFormat
            // takes, formatted as MM-dd in the default time zone.
            assertEquals(new SimpleDateFormat("MM-dd").format(day.get(0).getAsLong() * 1000L), text(bar, R.id.label));
            // A negative value is expected in tv_green and zero or more in tv_red, each shown with
            // the same integer division as above.
            assertEquals(value + "", text(bar, value < 0 ? R.id.tv_green : R.id.tv_red));
        }
    }
}
