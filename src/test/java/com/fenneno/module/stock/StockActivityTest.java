/*
 * Tests the stock page as reached from several places: a my-stocks row in main, a signed-in page's
 * watch-list button, a pushed quote that marks the stock suspended, and the pager that holds
 * several stock pages. Each check reads the expected figures from the quote service through quote
 * or dzh and compares them with the text the views show. It uses await wherever the page fills in
 * later. showsQuote takes any view root, so the pager test can check a single page with it.
 */
package com.fenneno.module.stock;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.net.StockApi;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import service.dzh.model.Stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StockActivityTest extends StockSteps {

    /**
     * Every call asks the service anew, so the figures compared are the ones current at that
     * moment.
     */
    static JsonObject quote(String obj) {
        return dzh("/stkdata?obj=" + obj).getAsJsonArray("RepDataStkData").get(0).getAsJsonObject();
    }

    /** The header shows the quote service's latest price, change and change in percent of obj. */
    static boolean showsQuote(View root, String obj) {
        JsonObject q = quote(obj);
        // Price and change use two decimals and the percent gets a % sign, so a ZhangFu of 1.234
        // must show as 1.23%.
        return text(root, R.id.tv_zuixinjia).equals(String.format("%.2f", q.get("ZuiXinJia").getAsFloat()))
                && text(root, R.id.tv_zhangdie).equals(String.format("%.2f", q.get("ZhangDie").getAsFloat()))
                && text(root, R.id.tv_zhangfu).equals(String.format("%.2f%%", q.get("ZhangFu").getAsFloat()));
    }

    /** A row of my stocks opens the stock's page, its header showing the quote service's quote. */
    @Test
    public void myStockRowOpensThePageWithItsQuote() throws Exception {
        MainActivity main = Launch.main();
        ListView list = main.findViewById(R.id.list_view);
        // Waits for at least two rows, then scans from row 0 for the SH600000 entry.
        await(() -> list.getAdapter().getCount() > 1);
        int row = 0;
        while (!"SH600000".equals(((Stock) list.getAdapter().getItem(row)).getObj())) row++;
        // Position and id are both the row index, and no row view is passed.
        list.performItemClick(null, row, row);
        StockActivity stock = Launch.next(main, StockActivity.class);

        await(() -> showsQuote(stock.getWindow().getDecorView(), "SH600000"));
        assertEquals(quote("SH600000").get("ZhongWenJianCheng").getAsString(), text(stock, R.id.toolbar_title));
        // The second title shows the code without its SH prefix.
        assertEquals("600000", text(stock, R.id.toolbar_title2));
        // Clicking stock_plane shows the fl_stock_more panel. There zt holds ZhangTing as Java
        // prints a float, not as a two-decimal string, so 11.0 reads "11.0".
        stock.findViewById(R.id.stock_plane).performClick();
        assertEquals(View.VISIBLE, stock.findViewById(R.id.fl_stock_more).getVisibility());
        assertEquals(quote("SH600000").get("ZhangTing").getAsFloat() + "", text(stock, R.id.zt));

        // Buying must start MainActivity with obj and mode 1 and finish the stock page. The
        // default of 0 in getIntExtra makes a missing mode extra fail the check.
        stock.findViewById(R.id.ll_buy).performClick();
        Intent trade = Shadows.shadowOf(stock).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), trade.getComponent().getClassName());
        assertEquals("SH600000", trade.getStringExtra("obj"));
        assertEquals(1, trade.getIntExtra("mode", 0));
        assertTrue(stock.isFinishing());
    }

    /** Signed in, the page's button takes the stock off the stand-in's watch list and puts it back. */
    @Test
    public void addRemoveButtonChangesTheSignedWatchList() throws Exception {
        MainActivity main = Launch.main();
        StockApi.ServiceDelegate api = StockApi.defaultService(main.getApplication());
        // Signs in before the page opens, so the page works with that user's watch list. The login
        // code is a fixed string.
        Store.getStore().setUserInfo(main, api.loginWeixin("wx-stock-page").toBlocking().first().getData());
        StockActivity.start(main, "浦发银行", "SH600000");
        StockActivity stock = Launch.next(main, StockActivity.class);
        View button = stock.findViewById(R.id.ll_add_stock);
        // Waiting for the button gives the page time to load the watch list, and SH600000 must
        // start on it.
        await(() -> button.getVisibility() == View.VISIBLE);
        assertTrue(stock.isMyStock);

        button.performClick();
        // Each click's outcome is awaited through its toast text. It is then checked both on the
        // page's flag and in a fresh userStocks answer.
        await(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stock.isMyStock);
        assertFalse(api.userStocks().toBlocking().first().getData().contains("SH600000"));

        button.performClick();
        await(() -> "添加成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stock.isMyStock);
        // Once added back, the stock must be first in the list userStocks returns.
        assertEquals("SH600000", api.userStocks().toBlocking().first().getData().get(0));
    }

    /** A suspended stock shows 停牌 where the price was; its other figures stay. */
    @Test
    public void suspendedStockShowsSuspension() throws Exception {
        StockActivity stock = open("浦发银行", "SH600000");
        // Waits until the price is no longer "--", so the page has its first quote before the
        // pushed one arrives.
        await(() -> !"--".equals(text(stock, R.id.tv_zuixinjia)));
        JsonObject data = dzh("/stkdata?obj=SH600000");
        JsonObject q = data.getAsJsonArray("RepDataStkData").get(0).getAsJsonObject();
        // Marks the fetched quote suspended, and every other field keeps its value.
        q.addProperty("ShiFouTingPai", 1);
        JsonObject reply = new JsonObject();
        // Uses the Qid the page's qidHelper holds for "quote", so the reply matches the page's own
        // quote request.
        reply.addProperty("Qid", stock.qidHelper.getQid("quote"));
        reply.addProperty("Err", 0);
        reply.add("Data", data);
        // The asserts follow the post with no await, so the event must be handled before post
        // returns.
        BusProvider.getInstance().post(new WebSocketEvent(102, reply.toString()));
        assertEquals("停牌", text(stock, R.id.tv_zuixinjia));
        // ZuoShou must still show in tv_value4 in two-decimal form.
        assertEquals(String.format("%.2f", q.get("ZuoShou").getAsFloat()), text(stock, R.id.tv_value4));
    }

    /** StockPagerActivity pages through its list: the shown page follows the quote of its own stock, its content as
     *  high as the screen below the bars; a page's own start opens the stock's screen. */
    @Test
    public void pagerPagesThroughItsStocks() throws Exception {
        MainActivity main = Launch.main();
        ArrayList<Stock> stocks = new ArrayList<>();
        stocks.add(new Stock("SH600000", "浦发银行"));
        stocks.add(new Stock("SZ000001", "平安银行"));
        // Starts the pager on index 0 of the two-stock list.
        StockPagerActivity.start(main, stocks, 0);
        StockPagerActivity pager = Launch.next(main, StockPagerActivity.class);
        ViewPager pages = pager.findViewById(R.id.pager);
        await(() -> showsQuote(pages.getChildAt(0), "SH600000"));

        // After the switch, child 1 is read as the second stock's page, and pager.obj must follow
        // the page shown.
        pages.setCurrentItem(1);
        await(() -> showsQuote(pages.getChildAt(1), "SZ000001"));
        assertEquals("SZ000001", pager.obj);
        assertEquals("000001", text(pages.getChildAt(1), R.id.toolbar_title2));
        // Pausing, resuming and then running the main looper's queued work lets the page lay out
        // before its height is read.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pager);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pager);
        ShadowLooper.idleMainLooper();
        View page = pages.getChildAt(1);
        // The page root must be exactly the screen height less the status bar and the toolbar.
        assertEquals(pager.getScreenHeight() - pager.getStatusBarSize() - page.findViewById(R.id.toolbar).getHeight(),
                page.findViewById(R.id.root).getLayoutParams().height);

        // Starting an index from a page must open StockActivity in TYPE_ZHISHU mode with the given
        // obj.
        StockPageFragment.startZhishu(pager, "上证指数", "SH000001");
        StockActivity index = Launch.next(pager, StockActivity.class);
        assertEquals(StockActivity.TYPE_ZHISHU, index.type);
        assertEquals("SH000001", index.obj);
    }
}
