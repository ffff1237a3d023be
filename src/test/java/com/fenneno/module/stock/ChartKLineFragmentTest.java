package com.fenneno.module.stock;

import android.widget.PopupWindow;
import android.widget.Spinner;

import com.fenneno.app.R;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ChartKLineFragmentTest extends StockSteps {

    /** The quote service's answer to a request of the K-line screen (161 bars of SH600000, forward split). */
    static String ask(String path, String period) {
        return path + "obj=SH600000&period=" + period + "&start=-161&count=161&split=1";
    }

    /** The results of an indicator at bar i. */
    static JsonArray indicator(String name, String period, int i) {
        return dzh(ask("/indicator/calc?name=" + name + "&", period)).getAsJsonArray("RepDataZhiBiaoShuChu").get(0)
                .getAsJsonObject().getAsJsonArray("ShuJu").get(i).getAsJsonObject().getAsJsonArray("JieGuo");
    }

    /**
     * The K-line of period holds one candle per bar but the first, and selecting the candle of the
     * last finished bar (as a long press does) shows that bar and its MA5. Returns the bar count.
     */
    static int showsBars(StockActivity stock, String period) {
        JsonArray bars = table(ask("/quote/kline?", period));
        int n = bars.size();
        ChartKLineFragment k = chart(stock, ChartKLineFragment.TAG);
        JsonArray bar = bars.get(n - 2).getAsJsonArray();
        await(() -> k.getPeriod().equals(period) && k.lineChart.getData().getCandleData().getDataSetByIndex(0).getEntryCount() == n - 1
                && ((CandleEntry) k.lineChart.getData().getCandleData().getDataSetByIndex(0).getEntryForIndex(n - 3)).getClose() == bar.get(4).getAsFloat());
        k.hightLight(new Highlight(n - 3, 0));
        assertEquals(String.format("%.2f", bar.get(1).getAsFloat()), text(stock, R.id.tv_kai));
        assertEquals(String.format("%.2f", bar.get(4).getAsFloat()), text(stock, R.id.tv_shou));
        assertEquals(String.format("MA5:%.2f", indicator("MA", period, n - 2).get(0).getAsFloat()), text(stock, R.id.tv_ma5));
        return n;
    }

    /** The daily K-line shows the quote service's bars and MA, and each indicator's values for a selected bar. */
    @Test
    public void dailyKLineWithItsIndicators() throws Exception {
        StockActivity stock = open("浦发银行", "SH600000");
        await(() -> chart(stock, ChartMinFragment.TAG) != null);
        stock.findViewById(R.id.chart3).performClick();
        await(() -> chart(stock, ChartKLineFragment.TAG) != null);
        int n = showsBars(stock, "1day");

        ChartKLineFragment k = chart(stock, ChartKLineFragment.TAG);
        String[] names = {"MACD", "KDJ", "RSI", "BOLL"};
        String[][] labels = {{"DIF:", "EDA:", "M:"}, {"K:", "D:", "J:"}, {"RSI1:", "RSI2:", "RSI3:"}, {"MID:", "UP:", "LOW:"}};
        int[][] views = {{R.id.tv_dif, R.id.tv_eda, R.id.tv_m}, {R.id.tv_k, R.id.tv_d, R.id.tv_j},
                {R.id.tv_rsi1, R.id.tv_rsi2, R.id.tv_rsi3}, {R.id.tv_mid, R.id.tv_up, R.id.tv_low}};
        for (int i = 0; i < 4; i++) {
            ((Spinner) stock.findViewById(R.id.spinner2)).setSelection(2 + i);
            JsonArray values = indicator(names[i], "1day", n - 2);
            int ind = i;
            await(() -> {
                k.hightLight(new Highlight(n - 3, 0));
                return text(stock, views[ind][0]).equals(labels[ind][0] + values.get(0).getAsFloat());
            });
            for (int j = 1; j < 3; j++) assertEquals(labels[i][j] + values.get(j).getAsFloat(), text(stock, views[i][j]));
        }
    }

    /** The period tabs and the minute popup switch the K-line to weekly, monthly and 5-minute bars. */
    @Test
    public void periodTabsSwitchTheBars() throws Exception {
        StockActivity stock = open("浦发银行", "SH600000");
        await(() -> chart(stock, ChartMinFragment.TAG) != null);
        stock.findViewById(R.id.chart4).performClick();
        await(() -> chart(stock, ChartKLineFragment.TAG) != null);
        showsBars(stock, "week");
        stock.findViewById(R.id.chart5).performClick();
        showsBars(stock, "month");
        stock.findViewById(R.id.chart6).performClick();
        PopupWindow minutes = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        minutes.getContentView().findViewById(R.id.tv_5m).performClick();
        showsBars(stock, "5min");
        assertEquals("5分钟", text(stock.findViewById(R.id.chart6), R.id.tv_title));
    }
}
