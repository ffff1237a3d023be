/*
 * Drives the news tab of StockActivity under Robolectric. The first row is compared with entry 0
 * of the news reply, which dzh fetches directly. Clicking that row must open WebDataActivity,
 * whose WebView HTML has to contain the title and time from the detail JSON at the entry's url.
 * The helpers open, await, dzh, text and next come from StockSteps.
 */
package com.cyvoza.pe.ui;

import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.fenneno.app.R;
import com.fenneno.app.activity.WebDataActivity;
import com.fenneno.module.stock.StockActivity;
import com.fenneno.module.stock.StockSteps;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StockNewsFragmentTest extends StockSteps {

    /** The news tab lists the quote service's stock news, newest first; a row opens its text. */
    @Test
    public void newsTabListsTheStockNewsAndOpensOne() throws Exception {
        StockActivity stock = open("浦发银行", "SH600000");
        RecyclerView list = stock.findViewById(R.id.recycler_view);
        // Waits for the adapter's data and for laid-out children, because getChildAt(0) is null
        // until the RecyclerView has bound a row.
        await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        // Only entry 0 is read, so the list has to keep the reply's order for row 0 to match it.
        JsonObject first = dzh("/stock/news?obj=SH600000&start=1&count=50").getAsJsonArray("RepDataMobileNews").get(0).getAsJsonObject();
        assertEquals(first.get("title").getAsString(), text(list.getChildAt(0), R.id.tv_title));
        assertEquals(first.get("source").getAsString(), text(list.getChildAt(0), R.id.tv_form));

        list.getChildAt(0).performClick();
        WebDataActivity page = next(stock, WebDataActivity.class);
        ShadowWebView web = Shadows.shadowOf((WebView) page.findViewById(R.id.webView));
        // Waits until loadDataWithBaseURL has run, so the data read below is the page built from
        // the detail.
        await(() -> web.getLastLoadDataWithBaseURL() != null);
        JsonObject detail;
        // The url returns a JSON array whose first element holds title and otime. The HTML only
        // has to contain them, not equal them.
        try (Reader r = new InputStreamReader(new URL(first.get("url").getAsString()).openStream(), "UTF-8")) {
            detail = new JsonParser().parse(r).getAsJsonArray().get(0).getAsJsonObject();
        }
        String html = web.getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(detail.get("title").getAsString()));
        assertTrue(html.contains(detail.get("otime").getAsString()));
        assertEquals("浦发银行", text(page, R.id.toolbar_title));
    }
}
