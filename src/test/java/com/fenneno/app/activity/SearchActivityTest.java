/*
 * Robolectric tests for the search screen, which is opened from the main screen's iv_right view.
 * They type a key and wait until the result list matches the test server's wizard answer for that
 * key. They also compare the hot-search and history chips with the hotspot endpoint and with what
 * an opened stock leaves behind. The helpers turn both views and server JSON into lists of strings
 * in one shared format, so each check is a plain list equality. Each test calls
 * MyStockSteps.reset() before it gets the main activity.
 */
package com.fenneno.app.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.util.XmlDb;
import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.bean.SearchInfo;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;
import com.fenneno.module.userstock.MyStockSteps;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static com.fenneno.module.userstock.MyStockSteps.data;
import static com.fenneno.module.userstock.MyStockSteps.text;
import static com.fenneno.module.userstock.MyStockSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends Launch {

    /**
     * Clicks the main screen's iv_right view, then lets Launch.next hand back the started screen
     * as a SearchActivity.
     */
    static SearchActivity open(MainActivity main) {
        main.findViewById(R.id.iv_right).performClick();
        return Launch.next(main, SearchActivity.class);
    }

    /**
     * Collects the text of each child of the flow layout with this id, in child order. Every child
     * is cast to TextView, so any other kind of child throws ClassCastException.
     */
    static List<String> chips(SearchActivity search, int id) {
        ViewGroup flow = (ViewGroup) search.findViewById(id);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) out.add(((TextView) flow.getChildAt(i)).getText().toString());
        return out;
    }

    /**
     * Names of the hotspot entries, in the server's order, for comparison with the hot_search
     * chips.
     */
    static List<String> hot() {
        List<String> out = new ArrayList<>();
        for (JsonElement e : data("http://api.stockapp.example/hotspot").getAsJsonArray()) out.add(e.getAsJsonObject().get("name").getAsString());
        return out;
    }

    /** "name code joined" of each result row, and the stand-in's answer the same way (joined: in one's own list). */
    static List<String> results(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built through the adapter with no recycled view, so rows below the fold
            // count too. A row "招商银行 600036" whose tv_join is visible yields "招商银行 600036 true".
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tv_name) + " " + text(row, R.id.tv_code) + " " + (row.findViewById(R.id.tv_join).getVisibility() == View.VISIBLE));
        }
        return out;
    }

    /**
     * Builds the expected rows in the same form as results. The code is the symbol with its prefix
     * stripped by StockUtil.noPrefixCode, and joined is true when the user's stocks hold the full
     * symbol. The key is URL-encoded so that name searches in Chinese reach the server intact.
     */
    static List<String> wizard(String key, MainActivity main) throws Exception {
        List<String> out = new ArrayList<>();
        for (JsonElement e : data("http://api.stockapp.example/wizard?code=" + URLEncoder.encode(key, "UTF-8")).getAsJsonArray()) {
            String symbol = e.getAsJsonObject().get("symbol").getAsString();
            out.add(e.getAsJsonObject().get("name").getAsString() + " " + StockUtil.noPrefixCode(symbol) + " "
                    + Store.getStore().getUserStocks(main).contains(symbol));
        }
        return out;
    }

    /**
     * Waits until the list is visible and equals the server's answer. Because the whole list is
     * compared, the wait also covers the joined flags catching up.
     */
    static void search(SearchActivity search, String key, MainActivity main) {
        ((EditText) search.findViewById(R.id.editSearch)).setText(key);
        ListView list = (ListView) search.findViewById(R.id.list);
        // The clock moves on: the screen searches once the input has been quiet for a while.
        MyStockSteps.until(() -> {
            try {
                return list.getVisibility() == View.VISIBLE && results(list).equals(wizard(key, main));
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so encoding or fetch failures are
                // rethrown as test failures.
                throw new AssertionError(e);
            }
        });
    }

    /** The hot searches, a search by code that adds the stock, by name that shows it added; an empty search shows nothing. */
    @Test
    public void searchByCodeAndNameFindsAndAddsTheStock() throws Exception {
        MyStockSteps.reset();
        MainActivity main = MyStockSteps.main();
        SearchActivity search = open(main);
        // The hot chips fill asynchronously. The snapshot taken next is what the blank search
        // later has to leave in place.
        until(() -> chips(search, R.id.hot_search).equals(hot()));
        List<String> hot = chips(search, R.id.hot_search);

        search(search, "600036", main);
        ListView list = (ListView) search.findViewById(R.id.list);
        assertFalse(results(list).isEmpty());
        // Adds the first result, then waits until the store holds the prefixed symbol: code 600036
        // is stored as "SH600036".
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_add).performClick();
        until(() -> Store.getStore().getUserStocks(main).contains("SH600036"));

        search(search, "招商", main);
        // A search by part of the name must show the stock as joined, because the step above added
        // it.
        assertTrue(results(list).contains("招商银行 600036 true"));

        search.findViewById(R.id.btn_clear).performClick();
        ((EditText) search.findViewById(R.id.editSearch)).setText("  ");
        // Waits 600 ms of wall-clock time, so any search set off by the whitespace-only input
        // would have run. Afterwards the list must still be hidden and the hot chips unchanged.
        long quiet = System.currentTimeMillis() + 600;
        until(() -> System.currentTimeMillis() > quiet);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(hot, chips(search, R.id.hot_search));
    }

    /** Opening a found stock saves it to the history and to the hot searches; both come back when the screen opens again. */
    @Test
    public void openedStockIsKeptInHistoryAndHotSearches() throws Exception {
        MyStockSteps.reset();
        // The history is stored under SearchInfo's simple class name. Saving "[]" empties it, so
        // the first history chip is the stock opened below.
        XmlDb.open(RuntimeEnvironment.getApplication()).save(SearchInfo.class.getSimpleName(), "[]");
        MainActivity main = MyStockSteps.main();
        SearchActivity search = open(main);
        search(search, "601012", main);
        ListView list = (ListView) search.findViewById(R.id.list);
        String name = text(list.getAdapter().getView(0, null, list), R.id.tv_name);
        int hits = 0;
        // Takes the hits counter before the tap; opening the stock must raise it by exactly one.
        for (JsonElement e : data("http://api.stockapp.example/wizard?code=601012").getAsJsonArray()) hits = e.getAsJsonObject().get("hits").getAsInt();
        // Tapping row 0 starts StockActivity with the prefixed symbol as the "obj" extra.
        list.performItemClick(null, 0, 0);
        Intent stock = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(StockActivity.class.getName(), stock.getComponent().getClassName());
        assertEquals("SH601012", stock.getStringExtra("obj"));
        final int before = hits;
        until(() -> data("http://api.stockapp.example/wizard?code=601012").getAsJsonArray().get(0).getAsJsonObject().get("hits").getAsInt() == before + 1);

        SearchActivity again = open(main);
        until(() -> chips(again, R.id.hot_search).equals(hot()));
        // History chips read "name(code)", with the most recently opened stock first.
        assertEquals(name + "(601012)", chips(again, R.id.history_search).get(0));
    }
}
