/*
 * Checks the quotes tab of MainActivity against the live quote service. Each test drives the UI by
 * launching MainActivity, picking a page of the quotes tab and clicking rows or headers. It then
 * compares what a list or grid shows with rows built from the same service over HTTP. Both sides
 * are flattened to space-joined strings ending in a tone word (red, green or grey), so a check is
 * plain string equality. The gateway token sits in a static field that stkdata fills on first use
 * and allBoards reuses. The last tests spy on socket messages on the bus, the sort cycle, the
 * colour rules, ignored bad answers and a stopped service.
 */
package com.fenneno.module.quote;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseActivity;
import com.android.frame.net.OnWebSocketListener;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.net.WebSocketHandler;
import com.android.frame.net.WebSocketMessage;
import com.android.frame.util.BusProvider;
import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.module.stock.StockActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Supplier;

import service.dzh.DzhClient;
import service.dzh.model.StkDataResp.StkData.RepDataStkData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The quotes tab of MainActivity against the stand-in: each screen's rows are what the stand-in
 * computes at that moment (a screen that is not pushed is shown anew until it is).
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteFragmentTest extends Launch {

    /** The index and futures grids with their quotes, the global markets by the "global" lists. */
    @Test
    public void indexesFuturesAndGlobalMarkets() throws Exception {
        // Page 0 of the quotes tab's TabLayout holds the index and futures grids.
        MainActivity main = quotes(0);
        // All six codes go in one query; cell(null, r) takes each quote's own name, and the grid
        // must show these rows in query order.
        shows(main, R.id.gv_quote, () -> map(stkdata("obj=SH000001,SZ399001,SZ399006,SH000300,SH000016,SH000905"), r -> cell(null, r)));
        shows(main, R.id.gv_qihuo, () -> map(stkdata("obj=SFIF0001,SFIH0001,SFIC0001"), r -> cell(null, r)));
        List<String> names = new ArrayList<>();
        // The QQ list of global.json gives the expected names; below nine entries the list is
        // padded with "--", the placeholder its empty rows keep.
        for (JsonElement s : http("http://cdn.stockapp.example/cdn/f10/market/global.json").getAsJsonObject().getAsJsonArray("QQ"))
            names.add(str(s.getAsJsonObject(), "name"));
        while (names.size() < 9) names.add("--");
        AdapterView<?> qq = main.findViewById(R.id.lvc_qq);
        Launch.until(() -> names.equals(column(qq, R.id.tv_name)));

        AdapterView<?> grid = main.findViewById(R.id.gv_quote);
        // Clicks the second grid cell, which is SZ399001 by the query order above; opened then
        // checks the name and code the StockActivity intent carries.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        opened(main, str(stkdata("obj=SZ399001").get(0), "ZhongWenJianCheng"), "SZ399001");
    }

    /** The concept boards (six strongest, six weakest, by change), the industry list behind its header. */
    @Test
    public void boardRankings() throws Exception {
        // Page 1 is the concept board grid.
        MainActivity main = quotes(1);
        // reselect(main, 1) is passed as the retry, so while the rows differ the page is left and
        // reselected every two seconds and shows a fresh moment.
        shows(() -> main, R.id.gv_gnzf, () -> {
            List<String> codes = new ArrayList<>();
            for (JsonObject b : boards("B$993", "B$994")) codes.add(str(b, "Obj"));
            // The six strongest, then the six weakest from the weakest up, as the screen asks for them.
            List<String> ends = new ArrayList<>(codes.subList(0, 6));
            // With 20 codes, i runs 19 down to 14, so ends is indices 0 to 5 and then 19, 18 … 14,
            // twelve codes in all.
            for (int i = codes.size() - 1; i >= codes.size() - 6; i--) ends.add(codes.get(i));
            // The query sorts those twelve by ZhangFu descending again, so the expected order is
            // the service's order of just these twelve.
            return map(stkdata("orderby=ZhangFu&desc=true&obj=" + String.join(",", ends)), r -> {
                // Each board's LingZhangGu object supplies the lead stock's name, price and change
                // for the row.
                JsonObject lead = r.getAsJsonObject("LingZhangGu");
                return row(str(r, "ZhongWenJianCheng"), signed(num(r, "ZhangFu"), "%"), str(lead, "ZhongWenJianCheng"),
                        fmt("%.2f", lead, "ZuiXinJia"), signed(num(lead, "ZhangFu"), "%"), tone(num(r, "ZhangFu")));
            });
        }, reselect(main, 1));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        // Page 2 inflates its header lazily, so the test waits until tv_quote_cn_hy exists before
        // clicking it.
        Launch.until(() -> main.findViewById(R.id.tv_quote_cn_hy) != null);
        // The newest QuoteActivity is kept at index 0. The retry runnable clicks the header again
        // and pushes the new screen to the front, and the supplier passed to shows reads it.
        List<QuoteActivity> list = new ArrayList<>();
        Runnable open = () -> {
            main.findViewById(R.id.tv_quote_cn_hy).performClick();
            list.add(0, Launch.next(main, QuoteActivity.class));
        };
        open.run();
        assertEquals("行业涨幅榜", ((TextView) list.get(0).findViewById(R.id.toolbar_title)).getText().toString());
        shows(() -> list.get(0), R.id.lv_list, () -> map(boards("B$991"), r -> {
            JsonObject lead = r.getAsJsonObject("LingZhangGu");
            return row(str(r, "ZhongWenJianCheng"), fmt("%.2f", r, "ZuiXinJia"), signed(num(r, "ZhangFu"), "%"),
                    str(lead, "ZhongWenJianCheng"), fmt("%.2f", lead, "ZuiXinJia"), signed(num(lead, "ZhangFu"), "%"),
                    tone(num(r, "ZhangFu")));
        }), open);
        // Reads the first row's name from the screen, so the expected code is looked up by that
        // name in a fresh board query.
        AdapterView<?> lv = list.get(0).findViewById(R.id.lv_list);
        String name = column(lv, R.id.tv_name).get(0);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        opened(list.get(0), name, code(boards("B$991"), name));
    }

    /** The ten biggest gainers then the ten biggest losers of all A-shares, the same by 5-minute change. */
    @Test
    public void gainersLosersAndFiveMinuteMovers() throws Exception {
        // Page 3 holds the change list (lvc_zdb) and the 5-minute change list (lvc_fzzf).
        MainActivity main = quotes(3);
        for (String field : new String[]{"ZhangFu", "FenZhongZhangFu5"}) {
            shows(main, field.equals("ZhangFu") ? R.id.lvc_zdb : R.id.lvc_fzzf, () -> {
                List<String> rows = new ArrayList<>();
                // desc=true gives the ten gainers and desc=false the ten losers, so each list is
                // expected as 20 rows in that order.
                for (String desc : new String[]{"true", "false"})
                    rows.addAll(map(stkdata("gql=" + enc("block=全部A股") + "&orderby=" + field + "&desc=" + desc + "&start=0&count=10"),
                            r -> line(r, "%.2f", field)));
                return rows;
            });
        }
        AdapterView<?> losers = main.findViewById(R.id.lvc_zdb);
        List<String> names = column(losers, R.id.tv_name);
        // Child 10 is the first loser row, since rows 0 to 9 are the gainers.
        losers.performItemClick(losers.getChildAt(10), 10, 10);
        // Queries the whole block with no count, so the clicked name can be found among all its
        // stocks.
        opened(main, names.get(10), code(stkdata("gql=" + enc("block=全部A股")), names.get(10)));

        main.findViewById(R.id.tv_quote_cn_zf5min).performClick();
        QuoteActivity full = Launch.next(main, QuoteActivity.class);
        AdapterView<?> lv = full.findViewById(R.id.lv_list);
        // The full list loads asynchronously; reading the adapter before it has data would make
        // get(0) throw.
        Launch.until(() -> lv.getAdapter().getCount() > 0);
        @SuppressWarnings("unchecked")
        RepDataStkData top = ((ListAdapter<RepDataStkData>) lv.getAdapter()).getDataList().get(0);
        // Builds the first row with getView(0, null, …) and compares its 5-minute field with
        // signed(); for example 1.234 becomes "+1.23%".
        TextView fz = lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_fz);
        assertEquals(signed(top.getFenZhongZhangFu5(), "%"), fz.getText().toString());
        assertTrue(full.findViewById(R.id.tv_sort_fz).isShown());
    }

    /** Hong Kong indexes and the HSI stocks by change; US indexes and the tech stocks by change. */
    @Test
    public void hongKongAndUsMarkets() throws Exception {
        MainActivity main = quotes(4);
        // The HK index cells show these fixed names rather than the quote's own name, so cell() is
        // given them.
        List<String> hkNames = Arrays.asList("恒生指数", "国企指数", "红筹指数");
        shows(() -> main, R.id.gv_quote, () -> {
            // rows.get(i) is matched to hkNames by position, so the answer is taken to follow the
            // order of the obj list.
            List<JsonObject> rows = stkdata("obj=HKHSI,HKHSCEI,HKHSCCI");
            List<String> out = new ArrayList<>();
            for (int i = 0; i < 3; i++) out.add(cell(hkNames.get(i), rows.get(i)));
            return out;
        }, reselect(main, 4));
        // The HSI list shows prices to three decimals and ten rows; rows past the answer are
        // expected as the placeholder row.
        shows(() -> main, R.id.lvc_hsi, () -> padded(10, map(stkdata("orderby=ZhangFu&desc=true&obj=" + market("hk", "HSI")),
                r -> line(r, "%.3f", "ZhangFu"))), reselect(main, 4));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(5).select();
        // Page 5 (US) inflates lvc_mgkjg lazily, so the test waits for it before the checks.
        Launch.until(() -> main.findViewById(R.id.lvc_mgkjg) != null);
        // No retry runnable here: shows only waits for these rows.
        shows(main, R.id.gv_quote, () -> map(stkdata("obj=IXDJIA,IXNDX,IXSPX"), r -> cell(null, r)));
        shows(main, R.id.lvc_mgkjg, () -> padded(6, map(stkdata("orderby=ZhangFu&desc=true&obj=" + market("us", "TECH")),
                r -> line(r, "%.2f", "ZhangFu"))));
        AdapterView<?> tech = main.findViewById(R.id.lvc_mgkjg);
        String name = column(tech, R.id.tv_name).get(0);
        tech.performItemClick(tech.getChildAt(0), 0, 0);
        opened(main, name, code(stkdata("obj=" + market("us", "TECH")), name));
    }

    /** Each tab asks for its ranking's order and page over the socket, and cancels every subscription when it leaves. */
    @Test
    public void requestsCarryOrderAndPageAndAreCancelledOnPause() throws Exception {
        // The spy records the payload of each WebSocketMessage posted on the bus; the
        // copy-on-write list can be iterated while messages are added.
        Sent spy = new Sent();
        List<String> sent = spy.sent;
        MainActivity main = quotes(0);
        // Registered after quotes(0), so only messages sent from here on are recorded.
        BusProvider.getInstance().register(spy);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        // Two ranking lists, each in two directions, make at least four gql requests.
        Launch.until(() -> sent.stream().filter(s -> s.startsWith("/stkdata?gql=")).count() >= 4);
        List<String> qids = new ArrayList<>();
        for (String s : sent) {
            if (!s.startsWith("/stkdata?gql=")) continue;
            // Takes everything after "&qid=" as the id, e.g. "…&qid=7" gives "7".
            qids.add(s.substring(s.indexOf("&qid=") + 5));
            // Each gql request must carry start=0, count=10 and sub=1 followed by a further
            // parameter.
            assertTrue(s, s.contains("&start=0&count=10&sub=1&"));
        }
        assertTrue(sent.stream().anyMatch(s -> s.contains("orderby=ZhangFu&desc=true")));
        assertTrue(sent.stream().anyMatch(s -> s.contains("orderby=ZhangFu&desc=false")));
        assertTrue(sent.stream().anyMatch(s -> s.contains("orderby=FenZhongZhangFu5&desc=true")));
        assertTrue(sent.stream().anyMatch(s -> s.contains("orderby=FenZhongZhangFu5&desc=false")));
        // Clears the log so only the messages sent on leaving page 3 are checked.
        sent.clear();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(4).select();
        // A condition that is already true just lets the pending main-looper tasks run once.
        Launch.until(() -> true);
        // Every qid recorded for page 3 needs its own cancel message.
        for (String qid : qids) assertTrue(qid, sent.contains("/cancel?qid=" + qid));
    }

    /** A full list sorts by change up, then down, then goes back to the server's order. */
    @Test
    public void listHeaderSortsUpDownAndBack() throws Exception {
        MainActivity main = quotes(3);
        main.findViewById(R.id.tv_quote_cn_zdf).performClick();
        QuoteActivity activity = Launch.next(main, QuoteActivity.class);
        AdapterView<?> lv = activity.findViewById(R.id.lv_list);
        // More than ten rows makes the ordering checks below cover more than one screen's worth of
        // data.
        Launch.until(() -> lv.getAdapter().getCount() > 10);
        @SuppressWarnings("unchecked")
        List<RepDataStkData> data = ((ListAdapter<RepDataStkData>) lv.getAdapter()).getDataList();
        List<RepDataStkData> server = new ArrayList<>(data);
        TextView byChange = activity.findViewById(R.id.tv_sort_zf);
        byChange.performClick();
        // First click: change ascending.
        for (int i = 1; i < data.size(); i++) assertTrue(data.get(i - 1).getZhangFu() <= data.get(i).getZhangFu());
        byChange.performClick();
        // Second click: change descending.
        for (int i = 1; i < data.size(); i++) assertTrue(data.get(i - 1).getZhangFu() >= data.get(i).getZhangFu());
        byChange.performClick();
        // Third click: the list must equal the arrival order again, element by element.
        assertEquals(server, data);
    }

    /** Rise red, fall green, unchanged and suspended grey: in the lists' text and in the full lists' change boxes. */
    @Test
    public void riseRedFallGreenSuspendedGrey() {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        // Row holders are built straight from the fragments' inner classes, with no activity, so
        // only their showData output is tested.
        ListAdapter.ViewHolderBase<RepDataStkData> text = new QuoteUSFragment().new ListHolder();
        QuoteListFragment full = new QuoteListFragment();
        full.type = R.id.tv_quote_us_tech;
        ListAdapter.ViewHolderBase<RepDataStkData> box = full.new ListHolder();
        View t = text.createView(inflater), b = box.createView(inflater);
        // Per case: ZhangFu (also used as ZhangDie), the ShiFouTingPai flag, the text-coloured row
        // after the name, and the boxed row. The boxed row shows a rise without "+".
        String[][] cases = {{"1.25", "0", "185.20 +1.25% red", "185.20 1.25% red"},
                {"-0.50", "0", "185.20 -0.50% green", "185.20 -0.50% green"},
                {"0", "0", "185.20 0.00% grey", "185.20 0.00% grey"},
                {"0", "1", "- - grey", "- 停牌 grey"}};
        for (String[] c : cases) {
            // A fresh quote for each case with price 185.2, so only change and suspension vary.
            RepDataStkData d = new RepDataStkData("NSAAPL");
            d.setZhongWenJianCheng("苹果");
            d.setZuiXinJia(185.2f);
            d.setZhangFu(Float.parseFloat(c[0]));
            d.setZhangDie(Float.parseFloat(c[0]));
            d.setShiFouTingPai(Integer.parseInt(c[1]));
            text.showData(t, 0, d);
            box.showData(b, 0, d);
            // row(View) appends the tone read from the change field's text colour, or from its
            // box.
            assertEquals("苹果 " + c[2], row(t));
            assertEquals("苹果 " + c[3], row(b));
        }
    }

    /** A failed, empty or unreadable answer leaves the rows as they are. */
    @Test
    public void failedOrEmptyAnswersKeepTheRows() throws Exception {
        MainActivity main = quotes(4);
        // The HK fragment is the child of the quotes fragment's child manager in R.id.container;
        // its qidHelper gives the qid the HSI list answers to.
        QuoteHKFragment hk = (QuoteHKFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.container);
        AdapterView<?> hsi = main.findViewById(R.id.lvc_hsi);
        // Waits for real data, not the "--" placeholders, so before holds rows an ignored answer
        // must keep.
        Launch.until(() -> hsi.getChildCount() > 0 && !"--".equals(column(hsi, R.id.tv_name).get(0)));
        String qid = hk.qidHelper.getQid("HSI");
        List<String> before = rows(hsi);
        // Four answers with that qid: an error code with data, an empty list, no Data, and text
        // that is not JSON.
        for (String answer : new String[]{
                "{\"Qid\":\"" + qid + "\",\"Err\":1,\"Data\":{\"RepDataStkData\":[{\"Obj\":\"HK00700\",\"ZhongWenJianCheng\":\"X\"}]}}",
                "{\"Qid\":\"" + qid + "\",\"Err\":0,\"Data\":{\"RepDataStkData\":[]}}",
                "{\"Qid\":\"" + qid + "\",\"Err\":0}",
                "not json"}) {
            // Each answer is posted on the bus as a WebSocketEvent, the path socket answers take
            // to the screens.
            BusProvider.getInstance().post(new WebSocketEvent(102, answer));
            // Forces a new layout so any change the answer made to the adapter would reach the
            // rows compared below.
            hsi.requestLayout();
            Launch.until(() -> true);
            // The answer is the failure message, naming the answer that changed the rows.
            assertEquals(answer, before, rows(hsi));
        }
    }

    /** A quote service stopped while it fetches its token opens no socket when the token comes. */
    @Test
    public void aStoppedQuoteServiceOpensNoSocket() throws Exception {
        // Records each onStartMessage call; the copy-on-write list lets other threads add while
        // the test reads.
        List<String> opened = new CopyOnWriteArrayList<>();
        new WebSocketHandler(new OnWebSocketListener() {
            public void onStartMessage() { opened.add("open"); }
            public void onReceiveMessage(WebSocketEvent event) { }
            public void onCancelMessage() { }
            public void doRequest() { }
        }).register();
        // Cleared after registering, so only calls after the service is created count.
        opened.clear();
        // The service is destroyed right after create, while its token request may still be in
        // flight.
        Robolectric.buildService(DzhClient.class).create().destroy();
        // About a second of sleeping and idling the main looper gives a late token reply time to
        // be handled.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList(), opened);
    }

    /** What the app sends on the socket. */
    public static class Sent {
        /**
         * Copy-on-write so the test can stream and clear the list while the bus adds to it.
         */
        final List<String> sent = new CopyOnWriteArrayList<>();

        /**
         * EventBus calls this for each WebSocketMessage posted while the spy is registered.
         */
        @Subscribe
        public void onMessage(WebSocketMessage m) {
            sent.add(m.getData());
        }
    }

    // ---- the user's steps ----

    /** MainActivity's quotes tab, on the given page of its tabs. */
    static MainActivity quotes(int page) throws Exception {
        // Launch.main gives the started MainActivity on its first bottom tab.
        MainActivity main = Launch.main();
        // A moment on the first tab, whose first load is delayed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(1).performClick();
        // The quotes fragment builds its TabLayout after the bottom-tab click, so the test waits
        // for it.
        Launch.until(() -> main.findViewById(R.id.tabs) != null);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(page).select();
        Launch.until(() -> true);
        return main;
    }

    /** The list or grid shows the stand-in's rows (pushed screens follow it; the others are shown again). */
    static void shows(Activity activity, int id, Supplier<List<String>> standIn) {
        // With no retry it only waits, failing with the last rows compared.
        shows(() -> activity, id, standIn, null);
    }

    /**
     * Waits until the list or grid shows the stand-in's rows. A screen that is not pushed shows the
     * moment it asked: if the market has moved on since, again shows it anew.
     */
    static void shows(Supplier<Activity> activity, int id, Supplier<List<String>> standIn, Runnable again) {
        // Holds [shown, expected] from the latest poll so a timeout can report them; null means no
        // poll completed.
        List<List<String>> last = new ArrayList<>(Arrays.asList(null, null));
        // An array so the lambda can reset the time of the last retry.
        long[] shown = {System.currentTimeMillis()};
        try {
            Launch.until(() -> {
                AdapterView<?> list = activity.get().findViewById(id);
                last.set(0, list == null ? new ArrayList<>() : rows(list));
                last.set(1, standIn.get());
                int n = last.get(0).size();
                // Passes when the screen shows a non-empty prefix of the expected rows: 6 shown
                // rows against 20 expected means the first six must match.
                if (n > 0 && n <= last.get(1).size() && last.get(1).subList(0, n).equals(last.get(0))) return true;
                // Once more than 2000 ms have passed since the last showing, the retry runs and
                // the clock restarts.
                if (again != null && System.currentTimeMillis() - shown[0] > 2000) {
                    again.run();
                    shown[0] = System.currentTimeMillis();
                }
                return false;
            });
        } catch (AssertionError timedOut) {
            // With no expected rows ever computed there is nothing to compare, so the timeout is
            // rethrown.
            if (last.get(1) == null) throw timedOut;
            assertEquals(last.get(1), last.get(0));
        }
    }

    /** Leaves the page of the quotes tab and comes back to it. */
    static Runnable reselect(MainActivity main, int page) {
        return () -> {
            TabLayout tabs = main.findViewById(R.id.tabs);
            // The quotes tab has six pages, so the page after 5 is 0.
            tabs.getTabAt((page + 1) % 6).select();
            // Lets the page change be handled before coming back, so the return reloads the page.
            Launch.until(() -> true);
            tabs.getTabAt(page).select();
        };
    }

    /** The stock screen was asked for, with the row's name and code. */
    static void opened(Activity from, String name, String obj) {
        // getNextStartedActivity takes the next recorded intent, so each opened call checks the
        // start that follows the click.
        Intent it = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(name, it.getStringExtra("name"));
        assertEquals(obj, it.getStringExtra("obj"));
    }

    // ---- what the screen shows ----

    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // Covers only the children the AdapterView has laid out, not its whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) out.add(row(list.getChildAt(i)));
        return out;
    }

    static List<String> column(AdapterView<?> list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /** The row's shown texts, then the tone of its change: its text colour, or its box's colour. */
    static String row(View v) {
        List<String> texts = new ArrayList<>();
        texts(v, texts);
        TextView chg = v.findViewById(R.id.tv_zhangfu);
        // Suspended or boxed rows are read from the same tv_zhangfu view.
        int colour = chg.getCurrentTextColor();
        // White text means the colour is in the box: the background ColorDrawable's colour is used
        // instead.
        if (colour == 0xffffffff && chg.getBackground() instanceof ColorDrawable)
            colour = ((ColorDrawable) chg.getBackground()).getColor();
        // Any colour other than BaseActivity.RED or GREEN counts as grey.
        texts.add(colour == BaseActivity.RED ? "red" : colour == BaseActivity.GREEN ? "green" : "grey");
        return String.join(" ", texts);
    }

    static void texts(View v, List<String> out) {
        // Views that are not VISIBLE are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are left out, so a row's words are only the texts it shows.
        if (v instanceof TextView && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    // ---- what the stand-in answers ----

    static String token;

    static JsonElement http(String url) throws Exception {
        // Reads the whole response as UTF-8 JSON.
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in);
        }
    }

    static List<JsonObject> stkdata(String query) {
        try {
            // The token is fetched once and cached in the static field for every later query.
            if (token == null)
                token = http("http://gw.yundzh.com/token/access?appid=YOUR_APP_ID&secret_key=YOUR_SECRET_KEY").getAsJsonObject()
                        .getAsJsonObject("Data").getAsJsonArray("RepDataToken").get(0).getAsJsonObject().get("token").getAsString();
            // The rows are Data.RepDataStkData of the answer, in the order the query gives.
            JsonArray rows = http("http://gw.yundzh.com/stkdata?" + query + "&token=" + token).getAsJsonObject()
                    .getAsJsonObject("Data").getAsJsonArray("RepDataStkData");
            List<JsonObject> out = new ArrayList<>();
            for (JsonElement r : rows) out.add(r.getAsJsonObject());
            return out;
        } catch (Exception e) {
            // Wraps the checked exception so the polling lambdas can call stkdata directly.
            throw new AssertionError(e);
        }
    }

    /** The boards whose codes start with one of the prefixes, by change, largest first. */
    static List<JsonObject> boards(String... prefixes) {
        List<String> codes = new ArrayList<>();
        // Codes keep allBoards' order; a code matching two prefixes is added twice.
        for (String obj : allBoards())
            for (String p : prefixes) if (obj.startsWith(p)) codes.add(obj);
        // The final ordering comes from the query: ZhangFu descending.
        return stkdata("orderby=ZhangFu&desc=true&obj=" + String.join(",", codes));
    }

    static String[] allBoards() {
        try {
            // Called only for its side effect of filling the token.
            if (token == null) stkdata("obj=");
            List<String> out = new ArrayList<>();
            // Each Obj of Data.RepDataPaiXu from the B$ range is one board code.
            for (JsonElement e : http("http://gw.yundzh.com/sort/range?obj=B$&token=" + token).getAsJsonObject()
                    .getAsJsonObject("Data").getAsJsonArray("RepDataPaiXu"))
                out.add(str(e.getAsJsonObject(), "Obj"));
            return out.toArray(new String[0]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The codes of one list of a market file, comma-separated. */
    static String market(String market, String list) {
        try {
            List<String> out = new ArrayList<>();
            // Each entry's obj field is one code of the named list.
            for (JsonElement s : http("http://cdn.stockapp.example/cdn/f10/market/" + market + ".json").getAsJsonObject().getAsJsonArray(list))
                out.add(str(s.getAsJsonObject(), "obj"));
            return String.join(",", out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static List<String> map(List<JsonObject> rows, Function<JsonObject, String> f) {
        List<String> out = new ArrayList<>();
        for (JsonObject r : rows) out.add(f.apply(r));
        return out;
    }

    /** Rows past the answer keep their placeholders. */
    static List<String> padded(int n, List<String> rows) {
        while (rows.size() < n) rows.add("-- -- -- grey");
        // Padding rows mirror a row with no data: dashes for its three texts and the grey tone.
        return rows;
    }

    static String row(String... parts) {
        return String.join(" ", parts);
    }

    /** An index cell: name (the quote's, or the one given), price, change, change in percent. */
    static String cell(String name, JsonObject r) {
        // E.g. price 3050.123, ZhangDie 12.5, ZhangFu 0.41 give "name 3050.12 +12.50 +0.41% red".
        return row(name != null ? name : str(r, "ZhongWenJianCheng"), fmt("%.2f", r, "ZuiXinJia"), signed(num(r, "ZhangDie"), ""),
                signed(num(r, "ZhangFu"), "%"), tone(num(r, "ZhangFu")));
    }

    /** A list row: name, price, the change shown (in percent). */
    static String line(JsonObject r, String price, String change) {
        // The change field is chosen by the caller, so the same shape serves ZhangFu and
        // FenZhongZhangFu5 rows.
        return row(str(r, "ZhongWenJianCheng"), fmt(price, r, "ZuiXinJia"), signed(num(r, change), "%"), tone(num(r, change)));
    }

    static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    static float num(JsonObject o, String key) {
        return o.get(key).getAsFloat();
    }

    static String fmt(String format, JsonObject o, String key) {
        return String.format(format, num(o, key));
    }

    static String signed(float v, String unit) {
        // Only positive values get "+": 1.25 gives "+1.25", -0.5 gives "-0.50", 0 gives "0.00".
        return String.format(v > 0 ? "+%.2f" : "%.2f", v) + unit;
    }

    static String tone(float v) {
        // Same split as the screen: above zero red, below zero green, zero grey.
        return v > 0 ? "red" : v < 0 ? "green" : "grey";
    }

    static String code(List<JsonObject> rows, String name) {
        // Returns the first row with that name, or null when none matches.
        for (JsonObject r : rows) if (name.equals(str(r, "ZhongWenJianCheng"))) return str(r, "Obj");
        return null;
    }

    static String enc(String s) {
        try {
            // Encodes the gql value as UTF-8 for the query string.
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
