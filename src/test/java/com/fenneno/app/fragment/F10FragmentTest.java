/*
 * Checks the F10 tab of a stock screen against the test server's ziliao JSON for that stock. The
 * expected values come from the same JSON keys that fill the views, so expected and shown lists
 * line up by position. The rendered side is handed to shows as a supplier, which lets the screen
 * be read again after the data arrives. A second test opens a stock whose summary fetch fails and
 * expects every field to keep "--".
 */
package com.fenneno.app.fragment;

import com.fenneno.app.R;
import com.fenneno.module.f10.F10Steps;
import com.fenneno.module.stock.StockActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The F10 tab of a stock's page, as the stock's summary from the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class F10FragmentTest extends F10Steps {

    /**
     * Sixteen indicator ids followed by eleven profile ids, paired by position with the keys
     * passed to fields below. Some keys differ from the ids: net_profit_per fills tv_jinlilv,
     * liability_per fills tv_fuzhailv, and circulation_amount fills tv_circulate_amount. Adding an
     * id here needs its key at the same index.
     */
    static final int[] FIELDS = {R.id.tv_pe, R.id.tv_pb, R.id.tv_basic_eps, R.id.tv_naps, R.id.tv_total_operating_revenue,
            R.id.tv_oper_revenue_growrate, R.id.tv_net_profit, R.id.tv_net_profit_growrate, R.id.tv_gross_profit_rate,
            R.id.tv_jinlilv, R.id.tv_roe, R.id.tv_fuzhailv, R.id.tv_total_shares, R.id.tv_market_value,
            R.id.tv_circulate_amount, R.id.tv_circulation_value, R.id.tv_chi_name, R.id.tv_cym, R.id.tv_state,
            R.id.tv_indurstry, R.id.tv_list_date, R.id.tv_issue_price, R.id.tv_legal_repr, R.id.tv_tel, R.id.tv_website,
            R.id.tv_main_business, R.id.tv_major_business};

    /** Indicators and company profile field by field; notices, forecasts and unlocks: the first three, dates cut to the day. */
    @Test
    public void summary() throws Exception {
        StockActivity stock = f10("浦发银行", "SH600000");
        JsonObject z = standIn("ziliao/SH600000.json").getAsJsonObject();
        List<String> values = fields(z.getAsJsonObject("zhuyaozhibiao"), "pe", "pb", "basic_eps", "naps",
                "total_operating_revenue", "oper_revenue_growrate", "net_profit", "net_profit_growrate", "gross_profit_rate",
                "net_profit_per", "roe", "liability_per", "total_shares", "market_value", "circulation_amount", "circulation_value");
        values.addAll(fields(z.getAsJsonObject("gongsijianjie"), "chi_name", "cym", "state", "indurstry", "list_date",
                "issue_price", "legal_repr", "tel", "website", "main_business", "major_business"));
        List<List<String>> forecasts = new ArrayList<>();
        // Only the first three forecasts are checked. endate is cut to its first ten characters,
        // and the floats go through String.valueOf, so a value of 1 is expected as "1.0".
        for (JsonElement e : first(z.get("yingliyuce"), 3)) {
            JsonObject f = e.getAsJsonObject();
            forecasts.add(Arrays.asList(f.get("endate").getAsString().substring(0, 10),
                    String.valueOf(f.get("mgsy").getAsFloat()), String.valueOf(f.get("syl").getAsFloat())));
        }
        // Both sides are lists of four parts in one order: the summary fields, then the notices,
        // forecasts and unlocks tabs.
        shows(list(values, fields(first(z.get("dashitixing"), 3), "notice_date/10", "notice_type", "content"), forecasts,
                        fields(first(z.get("jieshoujiejin"), 3), "date/10", "jjgf", "zzgf")),
                () -> list(text(stock, FIELDS), rows(stock.findViewById(R.id.tab_dashitixing), 0),
                        rows(stock.findViewById(R.id.tab_yinliyuce), 1), rows(stock.findViewById(R.id.tab_xianshoujiejin), 1)));
    }

    /** A stock the stand-in has no F10 data for: the failed fetch leaves the summary as inflated. */
    @Test
    public void failedFetchKeepsPlaceholders() throws Exception {
        StockActivity stock = f10("宁德时代", "SZ300750");
        // The summary's request is the only one of these screens that the stand-in answers 404.
        await(() -> ShadowLog.getLogsForTag("ApiErrorHandler").stream().anyMatch(l -> l.msg.contains("404")));
        // All 27 fields must still read "--".
        assertEquals(Collections.nCopies(FIELDS.length, "--"), text(stock, FIELDS));
    }
}
