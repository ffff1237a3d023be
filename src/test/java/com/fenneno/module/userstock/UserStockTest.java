/*
 * Drives the my-stocks and hot-stocks screens of a launched MainActivity and checks what they show
 * against live answers from the back end and the quote service, using the helpers in MyStockSteps.
 * Each test calls MyStockSteps.reset() first, so it starts signed out with an empty own list. The
 * stored list then falls back to the default portfolio. Waits use MyStockSteps.until, which
 * advances the main looper 100 ms before each check, so delayed posts and network callbacks get a
 * chance to land. The VIP test reuses VipTest's sign-in and payment steps, and the @After hook
 * clears the shared paid flag.
 */
package com.fenneno.module.userstock;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.activity.WebDataActivity;
import com.fenneno.app.net.AppConfig;
import com.fenneno.app.net.StockApi;
import com.fenneno.module.vip.VipTest;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import service.dzh.model.Stock;
import standin.PayServer;

import static com.fenneno.module.userstock.MyStockSteps.data;
import static com.fenneno.module.userstock.MyStockSteps.expected;
import static com.fenneno.module.userstock.MyStockSteps.rows;
import static com.fenneno.module.userstock.MyStockSteps.strings;
import static com.fenneno.module.userstock.MyStockSteps.until;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A phone tall enough to show the whole default list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class UserStockTest extends Launch {

    /**
     * PayServer.paid is static and outlives a test, and the VIP test sets it to true, so it is put
     * back to false after every test.
     */
    @After
    public void unpaid() {
        PayServer.paid = false;
    }

    /**
     * The container holds a TabUserStockFragment; its child at index 0 is the own-stocks list and
     * index 1 is hot stocks (see hotStocks). The casts fail if another tab is showing.
     */
    static UserStockFragment userStocks(MainActivity main) {
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return (UserStockFragment) ((TabUserStockFragment) tab).getFragments().get(0);
    }

    /** The stored list (the stand-in's default stocks) with the quote service's names and prices; a long press trades. */
    @Test
    public void myStocksShowTheStandInsQuotesForTheStoredList() throws Exception {
        MyStockSteps.reset();
        MainActivity main = MyStockSteps.main();
        List<String> stored = strings(data("http://api.stockapp.example/portfolio/default"));
        ListView list = userStocks(main).listView;
        // The screen shows one of the states the quote service has had while waiting.
        Set<List<String>> states = new HashSet<>();
        until(() -> {
            states.add(expected(stored, true));
            return states.contains(rows(list, R.id.tv_name, R.id.tv_code, R.id.tv_zuixinjia));
        });

        // The long-press listener is called directly on the second row (position 1), so the popup
        // menu opens for stored.get(1). The buy item should then start an activity carrying that
        // code as "obj" and mode 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        userStocks(main).popMenu.getContentView().findViewById(R.id.tv_buy).performClick();
        Intent trade = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals(stored.get(1), trade.getStringExtra("obj"));
        assertEquals(1, trade.getIntExtra("mode", 0));
    }

    /** Pin and delete in EditStockActivity; the list comes back in the new order. */
    @Test
    public void editPinsAndDeletesAndTheListKeepsTheNewOrder() throws Exception {
        MyStockSteps.reset();
        MainActivity main = MyStockSteps.main();
        List<String> stored = strings(data("http://api.stockapp.example/portfolio/default"));
        // Edit mode is opened only after every stored stock is in the list.
        until(() -> userStocks(main).listView.getCount() == stored.size());
        main.findViewById(R.id.tv_left).performClick();
        EditStockActivity edit = Launch.next(main, EditStockActivity.class);
        RecyclerView recycler = (RecyclerView) edit.findViewById(R.id.recycler);
        until(() -> recycler.getChildCount() == stored.size());
        // The pin button of adapter position 3 is tapped first. With five defaults s0..s4, the
        // edit list becomes s3,s0,s1,s2,s4; the wait below lets the re-layout finish before row 1
        // is used.
        recycler.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.iv_stick).performClick();
        until(() -> recycler.findViewHolderForAdapterPosition(1) != null);
        // Row 1 is now s0; tapping it selects it. The delete button then removes it, and the wait
        // ends when the delete label's count is back to (0).
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        edit.findViewById(R.id.tv_del).performClick();
        until(() -> "删除(0)".equals(((TextView) edit.findViewById(R.id.tv_del)).getText().toString()));
        edit.findViewById(R.id.tv_left).performClick();
        until(edit::isFinishing);

        // Worked order: start s0..s4, pin s3 → s3,s0,s1,s2,s4, delete s0 → s3,s1,s2,s4. A fresh
        // MainActivity must show the names and codes in that order, with prices skipped.
        List<String> order = new ArrayList<>(Arrays.asList(stored.get(3), stored.get(1), stored.get(2), stored.get(4)));
        MainActivity again = MyStockSteps.main();
        until(() -> rows(userStocks(again).listView, R.id.tv_name, R.id.tv_code, 0).equals(expected(order, false)));
    }

    /** A stock's news marker lists the stand-in's news and announcements; a news item opens in WebDataActivity. */
    @Test
    public void newsMarkerListsTheStandInsItemsAndOpensOne() throws Exception {
        MyStockSteps.reset();
        MainActivity main = MyStockSteps.main();
        String obj = strings(data("http://api.stockapp.example/portfolio/default")).get(1);
        // The news address comes from the app's config. The answer is an object keyed by the stock
        // code, whose array holds the items in dialog order.
        JsonArray items = MyStockSteps.get(config(main).news_dl + "/?stocks=" + obj).getAsJsonObject().getAsJsonArray(obj);
        ListView list = userStocks(main).listView;
        // The row must be laid out and its news marker visible before it can be clicked.
        until(() -> list.getChildCount() > 1 && list.getChildAt(1).findViewById(R.id.fl_mark_dl).getVisibility() == View.VISIBLE);
        list.getChildAt(1).findViewById(R.id.fl_mark_dl).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null);

        ListView dialog = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        List<String> shown = new ArrayList<>(), expected = new ArrayList<>();
        // After the loop, news holds the index of the last item whose tag is not 2. Tag 2 items
        // get the announcement prefix; any other tag gets the news prefix.
        int news = -1;
        for (int i = 0; i < items.size(); i++) {
            JsonObject it = items.get(i).getAsJsonObject();
            expected.add((it.get("tag").getAsInt() == 2 ? "公告：" : "新闻：") + it.get("title").getAsString());
            // getView with a null convertView builds each dialog row whether or not it is on
            // screen. The row itself is cast to TextView.
            shown.add(((TextView) dialog.getAdapter().getView(i, null, dialog)).getText().toString());
            if (it.get("tag").getAsInt() != 2) news = i;
        }
        assertEquals(expected, shown);

        dialog.performItemClick(null, news, news);
        WebDataActivity page = Launch.next(main, WebDataActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        String title = items.get(news).getAsJsonObject().get("title").getAsString();
        // WebDataActivity loads the item through loadDataWithBaseURL, so the test waits for that
        // call and then looks for the title in the HTML it got.
        until(() -> Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains(title));
    }

    /** The addresses the app took from its config. */
    static AppConfig.Api config(MainActivity main) {
        // Reads the API addresses the app loaded into StockApi, so each test asks the same
        // endpoints the app uses.
        return StockApi.getApi(main.getApplication()).getApiConfig();
    }

    static HotStockFragment hotStocks(MainActivity main) {
        // The right button switches the container to the hot-stocks child (index 1). The button
        // must be tapped before the fragment is looked up.
        main.findViewById(R.id.btn_right).performClick();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        return (HotStockFragment) ((TabUserStockFragment) tab).getFragments().get(1);
    }

    /** Hot stocks show the stand-in's first list with quotes; a user who is not VIP meets the offer on the second tab. */
    @Test
    public void hotStocksShowTheFirstListAndTheVipOfferOnTheSecond() throws Exception {
        MyStockSteps.reset();
        MainActivity main = MyStockSteps.main();
        HotStockFragment hot = hotStocks(main);
        List<String> first = strings(data(config(main).stock_recommend).getAsJsonObject().get("jzrg"));
        ListView list = (ListView) hot.getView().findViewById(R.id.list_view);
        Set<List<String>> states = new HashSet<>();
        until(() -> {
            states.add(expected(first, true));
            return states.contains(rows(list, R.id.tv_name, R.id.tv_code, R.id.tv_zuixinjia));
        });

        ((TabLayout) hot.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        // Selecting tab 1 as a non-VIP user unhides fragmentVipNew. The list underneath keeps the
        // first tab's rows, as the last assertion checks without prices.
        until(() -> !hot.fragmentVipNew.isHidden());
        assertTrue(hot.fragmentVipNew.getView().findViewById(R.id.btn_pay).isShown());
        assertTrue(hot.fragmentVipNew.getView().isClickable()); // the offer covers the list and takes its taps
        assertEquals(expected(first, false), rows(list, R.id.tv_name, R.id.tv_code, 0));
    }

    /** Hot stocks: a user who has bought VIP in the app sees the second tab's list, and going back to the first hides the offer again. */
    @Test
    public void vipSeesTheSecondHotListAndTheFirstTabHidesTheOffer() throws Exception {
        MyStockSteps.reset();
        // Set before signing in, so the server treats the orders from this test as paid. The
        // Alipay attempt inside VipTest.pay still shows its failure toast.
        PayServer.paid = true;
        MainActivity main = VipTest.signedIn("13800000191");
        VipTest.pay(VipTest.payScreen(main));
        VipTest.meTab(main);
        // The me tab syncs the VIP state from the pay server; the test goes back to the stocks tab
        // only once the stored user is VIP.
        until(() -> Store.getStore().getUserInfo(main).isVip());
        main.findViewById(R.id.tab_userstock).performClick();
        until(() -> main.findViewById(R.id.btn_right) != null);
        HotStockFragment hot = hotStocks(main);
        ListView list = (ListView) hot.getView().findViewById(R.id.list_view);
        TabLayout tabs = (TabLayout) hot.getView().findViewById(R.id.tabs);
        until(() -> list.getCount() > 0);
        tabs.getTabAt(1).select();
        // A condition that is true at once still idles the main looper 100 ms first. This lets the
        // tab change's posted work run before isHidden is checked.
        until(() -> true);
        assertTrue(hot.fragmentVipNew.isHidden());
        List<String> second = strings(data(config(main).stock_recommend).getAsJsonObject().get("gnrg"));
        until(() -> expected(second, false).equals(rows(list, R.id.tv_name, R.id.tv_code, 0)));

        // With the token cleared, the third tab shows the offer again. Selecting the first tab
        // hides it, whatever the sign-in state.
        Store.getStore().clearToken(main);
        tabs.getTabAt(2).select();
        until(() -> !hot.fragmentVipNew.isHidden());
        tabs.getTabAt(0).select();
        until(() -> hot.fragmentVipNew.isHidden());
    }

    /**
     * Pinning from the long-press menu moves the stock to the top and stores that order; a sorted
     * list cannot pin, and deleting there removes the stock the row shows.
     */
    @Test
    public void pinningMovesToTheTopAndIsOffWhileSorted() throws Exception {
        MyStockSteps.reset();
        MainActivity main = MyStockSteps.main();
        List<String> stored = strings(data("http://api.stockapp.example/portfolio/default"));
        UserStockFragment fragment = userStocks(main);
        ListView list = fragment.listView;
        // The child count check makes sure all rows are laid out (the h800dp height), so
        // getChildAt(3) exists.
        until(() -> list.getChildCount() == stored.size() && rows(list, R.id.tv_name, R.id.tv_code, 0).equals(expected(stored, false)));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(3), 3, 3);
        fragment.popMenu.getContentView().findViewById(R.id.tv_stick).performClick();
        List<String> order = new ArrayList<>(stored);
        // Worked move: for [a,b,c,d,e], remove(3) takes d and add(0, d) gives [d,a,b,c,e]. This is
        // what pinning must both store and show.
        order.add(0, order.remove(3));
        assertEquals(order, new ArrayList<>(Store.getStore().getUserStocks(main)));
        assertEquals(expected(order, false), rows(list, R.id.tv_name, R.id.tv_code, 0));

        // After sorting by price, the stock at a position no longer follows the stored order. The
        // pin item is disabled in this state.
        main.findViewById(R.id.tv_sort_price).performClick();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        assertFalse(fragment.popMenu.getContentView().findViewById(R.id.tv_stick).isEnabled());
        // The stock is read from the sorted adapter at position 1, so the check that follows
        // removes the code that row actually showed.
        String shown = ((Stock) list.getItemAtPosition(1)).getObj();
        fragment.popMenu.getContentView().findViewById(R.id.tv_del).performClick();
        order.remove(shown);
        until(() -> order.equals(new ArrayList<>(Store.getStore().getUserStocks(main))));
    }

    /** The own list keeps one of each stock in its order; adding one already there moves it to the front; an emptied list shows the defaults. */
    @Test
    public void ownListDropsDuplicatesAndFallsBackToTheDefaults() throws Exception {
        MyStockSteps.reset();
        MainActivity main = MyStockSteps.main();
        List<String> defaults = strings(data("http://api.stockapp.example/portfolio/default"));
        StockApi.ServiceDelegate api = StockApi.defaultService(main.getApplication());
        // The list is sent with SH600000 twice. The stored list keeps the first occurrence and the
        // order: [SH600000, SZ000001].
        api.userStocks(Arrays.asList("SH600000", "SZ000001", "SH600000")).toBlocking().first();
        assertEquals(Arrays.asList("SH600000", "SZ000001"), new ArrayList<>(Store.getStore().getUserStocks(main)));
        // Adding SZ000001, which is already present, moves it to the front instead of adding a
        // second copy.
        api.userStockAdd(Collections.singletonList(new Stock("SZ000001", ""))).toBlocking().first();
        assertEquals(Arrays.asList("SZ000001", "SH600000"), new ArrayList<>(Store.getStore().getUserStocks(main)));

        // Deleting both stocks empties the own list, and userStocks() then returns the default
        // portfolio.
        api.userStockDel(Arrays.asList(new Stock("SZ000001", ""), new Stock("SH600000", ""))).toBlocking().first();
        assertEquals(defaults, api.userStocks().toBlocking().first().getData());
    }
}

