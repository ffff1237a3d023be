/*
 * Drives the broker screens through the real activities: choosing a broker on the trade tab,
 * opening its trade pages from startTrade and TradeActivity, listing own and KWL brokers, and
 * opening accounts with each kind. Helpers find a broker's row by name in the RecyclerView, read
 * the list's names, filter the KWL data file to channel 88 and read the last URL a WebView loaded.
 * Most checks compare that URL with one built from the broker's channel constant, the stock code
 * without its market prefix and the trade mode. The chosen broker is kept in Store, and one test
 * clears it to reach the empty state.
 */
package com.fenneno.module.broker;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirovo.sdk.activity.KwlOpenActivity;
import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.activity.WebActivity;
import com.fenneno.app.adapter.RecyclerAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrokerTest extends Launch {

    /** The row of the list showing the broker of that name, scrolled into view. */
    static View row(RecyclerView list, String name) {
        RecyclerAdapter<?> adapter = (RecyclerAdapter<?>) list.getAdapter();
        // A one-element array lets the lambda store the index it finds.
        int[] at = {-1};
        // The lookup is handed to Launch.until because the adapter only fills after the list is
        // shown.
        Launch.until(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                // There is no break, so if a name occurs twice the last row with it is used.
                if (name.equals(((BrokerBean) adapter.getItem(i)).getName())) at[0] = i;
            }
            return at[0] >= 0;
        });
        // RecyclerView binds only rows in view, so the test scrolls to the row and waits for its
        // holder before using it.
        list.scrollToPosition(at[0]);
        Launch.until(() -> list.findViewHolderForAdapterPosition(at[0]) != null);
        View row = list.findViewHolderForAdapterPosition(at[0]).itemView;
        assertEquals(name, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        return row;
    }

    /** The names the broker list holds, in its order. */
    static List<String> names(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        // Reads the adapter's data rather than the bound rows, so brokers that are off screen
        // count too.
        for (Object b : ((RecyclerAdapter<?>) list.getAdapter()).getDataList()) shown.add(((BrokerBean) b).getName());
        return shown;
    }

    /** The KWL service's brokers of the app's channel (88), as the stand-in lists them. */
    static List<JsonObject> kwlBrokers() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : StandIn.GSON.fromJson(StandIn.data("kwl/brokers.json"), JsonArray.class)) {
            if ("88".equals(e.getAsJsonObject().get("USER_ID_CLS").getAsString())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static MainActivity tradeTab() throws Exception {
        MainActivity main = Launch.main();
        main.findViewById(R.id.tab_trade).performClick();
        Launch.until(() -> main.findViewById(R.id.lv_broker) != null);
        return main;
    }

    /** The trade tab's "切换券商", then the broker of that name in its list. */
    static void choose(MainActivity main, String name) {
        main.findViewById(R.id.tv_left).performClick();
        row(main.findViewById(R.id.lv_broker), name).performClick();
    }

    static String loaded(android.app.Activity screen) {
        // Null when the WebView has loaded nothing, as when no broker is chosen.
        return shadowOf((WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /** startTrade as StockActivity, my stocks and hot stocks call it: MainActivity comes up on the trade tab. */
    static MainActivity trade(MainActivity from, String obj, int mode) {
        MainActivity.startTrade(from, obj, mode);
        MainActivity main = Launch.next(from, MainActivity.class);
        // startTrade brings MainActivity up again, and the test waits for its WebView before
        // reading the URL.
        Launch.until(() -> main.findViewById(R.id.web_view) != null);
        return main;
    }

    /** Pick a broker on the trade tab, then buy, sell and cancel a stock through its pages. */
    @Test
    public void tradesThroughTheChosenBroker() throws Exception {
        MainActivity main = tradeTab();
        choose(main, "国泰君安");
        // Choosing 国泰君安 loads its index page tagged with its channel constant, hides the list and
        // puts the name in the toolbar title.
        assertEquals("https://i.gtja.com/evercos/securities/index.html?tjrId=" + BrokerBean.Companion.getCHANNEL_GT(), loaded(main));
        assertFalse(main.findViewById(R.id.fl_trade_broker_list).isShown());
        assertEquals("国泰君安", ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());

        // %s stands for the page of each mode; the code goes in as SH600000 and comes out as
        // 600000.
        String page = "https://i.gtja.com/evercos/securities/stock/trade/%s?tjrId=" + BrokerBean.Companion.getCHANNEL_GT() + "&code=600000";
        // Modes 1, 2 and 3 give the buy, sale and revoke pages.
        assertEquals(String.format(page, "buy_index.html"), loaded(trade(main, "SH600000", 1)));
        assertEquals(String.format(page, "sale_index.html"), loaded(trade(main, "SH600000", 2)));
        assertEquals(String.format(page, "revoke_index.html"), loaded(trade(main, "SH600000", 3)));

        // TradeActivity takes the same code and mode, loads the same sale page and shows an up
        // button in its action bar.
        TradeActivity.start(main, "SH600000", 2);
        TradeActivity screen = Launch.next(main, TradeActivity.class);
        Launch.until(() -> screen.findViewById(R.id.web_view) != null);
        assertEquals(String.format(page, "sale_index.html"), loaded(screen));
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    /** The trade tab lists the own brokers, then the KWL service's; a KWL broker's row loads its trade page. */
    @Test
    public void tradeTabListsTheKwlBrokers() throws Exception {
        MainActivity main = tradeTab();
        // The three own brokers come first, then the KWL brokers in file order.
        List<String> names = new ArrayList<>(Arrays.asList("太平洋证券", "国泰君安", "东莞证券"));
        JsonObject kwl = null;
        // kwl ends up as the last KWL broker, the one farthest down the list.
        for (JsonObject b : kwlBrokers()) {
            kwl = b;
            names.add(b.get("COMPANY_NAME").getAsString());
        }
        choose(main, kwl.get("COMPANY_NAME").getAsString());
        assertEquals(names, names(main.findViewById(R.id.lv_broker)));
        // A KWL trade URL is the broker's TRADE_URL followed by channel 88, its COMPANY_ID,
        // model=h5 and a fixed phone value.
        assertEquals(kwl.get("TRADE_URL").getAsString() + "?channel=88&company_id=" + kwl.get("COMPANY_ID").getAsInt()
                + "&model=h5&phone=15800000000", loaded(main));
    }

    /** The open-account list holds the own brokers and the KWL service's; each kind opens its screen. */
    @Test
    public void opensAnAccountWithEachKindOfBroker() throws Exception {
        MainActivity main = Launch.main();
        main.findViewById(R.id.tab_user).performClick();
        Launch.until(() -> main.findViewById(R.id.btn_kaihu) != null);
        main.findViewById(R.id.btn_kaihu).performClick();
        BrokerOpenActivity open = Launch.next(main, BrokerOpenActivity.class);
        // Runs the new screen's posted work before the list is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        RecyclerView list = open.findViewById(R.id.lv_broker);

        List<String> names = new ArrayList<>(Arrays.asList("太平洋证券", "国泰君安", "东莞证券"));
        for (JsonElement e : StandIn.GSON.fromJson(StandIn.data("app/brokers.json"), JsonArray.class)) {
            JsonObject b = e.getAsJsonObject();
            String opened = b.get("hits").getAsLong() + "人已开户";
            // Each own broker's row is found by the entry's _id and shows its hits followed by
            // 人已开户. The test waits for this text because the counts arrive after the names.
            Launch.until(() -> opened.equals(((TextView) row(list, b.get("_id").getAsString()).findViewById(R.id.tv_num)).getText().toString()));
        }
        JsonObject kwl = null;
        for (JsonObject b : kwlBrokers()) {
            kwl = b;
            names.add(b.get("COMPANY_NAME").getAsString());
            // KWL rows hide the opened-account count.
            assertFalse(row(list, b.get("COMPANY_NAME").getAsString()).findViewById(R.id.tv_num).isShown());
        }
        assertEquals(names, names(list));

        row(list, "太平洋证券").performClick();
        // 太平洋证券 starts com.cairh.app.sjkh.MainActivity. Only the intent is checked: type 1,
        // channel wanghoukeji and the close tip on.
        Intent crh = shadowOf(open).getNextStartedActivity();
        assertEquals(com.cairh.app.sjkh.MainActivity.class.getName(), crh.getComponent().getClassName());
        assertEquals(1, crh.getIntExtra("type", 0));
        assertEquals("wanghoukeji", crh.getStringExtra("channel"));
        assertTrue(crh.getBooleanExtra("isShowCloseTip", false));

        row(list, "国泰君安").performClick();
        WebActivity web = Launch.next(open, WebActivity.class);
        // 国泰君安 opens a WebActivity on its open-account page, tagged with its channel constant.
        assertEquals("https://i.gtja.com/open/account/index.html?tjrId=" + BrokerBean.Companion.getCHANNEL_GT(),
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("国泰君安", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());

        String name = kwl.get("COMPANY_NAME").getAsString();
        row(list, name).performClick();
        // A KWL broker opens KwlOpenActivity. Its three title-bar buttons must carry images, and
        // its WebView loads URL_OPEN_KWL filled in with the company id and name.
        KwlOpenActivity kwlOpen = Launch.next(open, KwlOpenActivity.class);
        for (int button : new int[]{R.id.titlebar_ibtn_left, R.id.brirovo_demo_titlebar_ibtn_right_more, R.id.title_refresh})
            assertNotNull(((ImageButton) kwlOpen.findViewById(button)).getDrawable());
        assertEquals(String.format(KWLApiKt.getURL_OPEN_KWL(), kwl.get("COMPANY_ID").getAsInt(), name),
                shadowOf((WebView) kwlOpen.findViewById(R.id.kwlopen_webview)).getLastLoadedUrl());
    }

    /** With no broker chosen yet the trade tab and startTrade show the broker list and load no page. */
    @Test
    public void withoutABrokerTheListShows() throws Exception {
        ReflectionHelpers.setField(Store.getStore(), "tradeBroker", null); // a fresh install: nothing chosen
        MainActivity main = tradeTab();
        // With no broker chosen, the list shows and the WebView loads nothing, both from the tab
        // and from startTrade.
        assertTrue(main.findViewById(R.id.fl_trade_broker_list).isShown());
        assertNull(loaded(main));
        MainActivity traded = trade(main, "SH600000", 1);
        assertTrue(traded.findViewById(R.id.fl_trade_broker_list).isShown());
        assertNull(loaded(traded));
    }

    /** The code loses its market prefix and each page carries the broker's channel. */
    @Test
    public void pagesCarryTheCodeWithoutPrefixAndTheChannel() throws Exception {
        MainActivity main = tradeTab();
        choose(main, "太平洋证券");
        // 太平洋证券 pages carry its channel as channel=. Selling passes type=2 and stockcode 000001,
        // taken from SZ000001. Cancelling uses cancel.html with no type.
        assertEquals("https://mtrade.tpyzq.com/tpyzq/home.html?channel=" + BrokerBean.Companion.getCHANNEL_TPY(), loaded(main));
        assertEquals("https://mtrade.tpyzq.com/tpyzq/deal3.html?channel=" + BrokerBean.Companion.getCHANNEL_TPY() + "&type=2&stockcode=000001",
                loaded(trade(main, "SZ000001", 2)));
        assertEquals("https://mtrade.tpyzq.com/tpyzq/cancel.html?channel=" + BrokerBean.Companion.getCHANNEL_TPY() + "&stockcode=000001",
                loaded(trade(main, "SZ000001", 3)));
    }
}
