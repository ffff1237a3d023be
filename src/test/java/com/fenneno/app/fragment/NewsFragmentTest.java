/*
 * Drives the news tab of the main screen under Robolectric, advancing the main looper's clock in
 * 50 ms steps until a condition holds. A DataSetObserver that openNews puts on the adapter counts
 * changes, and that count is how the helpers know a load is done: dragUp waits for two changes and
 * selectTab for three. Expected items are read straight from the test server's news endpoint for a
 * column and a date range, flattened in day order and compared by _id. The last tests start the
 * detail screens, WebDataActivity and NewsInfoActivity, directly.
 */
package com.fenneno.app.fragment;

import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.activity.NewsInfoActivity;
import com.fenneno.app.activity.WebDataActivity;
import com.fenneno.app.adapter.NewsAdapter;
import com.fenneno.app.bean.NewsBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest extends Launch {

    /**
     * One day in milliseconds; the first page of a column covers now back to now - 2 * DAY.
     */
    static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Set by openNews or start for the test that is running.
     */
    MainActivity main;
    NewsFragment news;
    StickyListHeadersListView list;
    NewsAdapter adapter;
    /**
     * Number of onChanged calls on the adapter since openNews registered the observer.
     */
    final AtomicInteger changes = new AtomicInteger();

    /** Each list shows the stand-in's items by day, load-more appends the next days up to the end, a tap opens the detail. */
    @Test
    public void listsPageByDayAndOpenTheDetail() throws Exception {
        openNews();
        long now = System.currentTimeMillis();
        assertEquals(ids(standIn("kx", now, now - 2 * DAY)), ids(adapter.getDataList()));
        // A row shows a header exactly when its day differs from the row above; the first visible
        // row always has one, and the header text is the day.
        for (int i = 0; i < list.getListChildCount(); i++) {
            WrapperView row = (WrapperView) list.getListChildAt(i);
            NewsBean item = adapter.getItem(list.getFirstVisiblePosition() + i);
            boolean firstOfDay = i == 0 || !item.day.equals(adapter.getItem(list.getFirstVisiblePosition() + i - 1).day);
            assertEquals(firstOfDay, row.hasHeader());
            if (firstOfDay) assertEquals(item.day, ((TextView) row.getHeader()).getText().toString());
        }

        List<String> all = ids(standIn("kx", now, 0));
        // An earlier bound of 0 asks for every day. Drags are capped at ten, so a stuck load fails
        // the assertion instead of looping.
        for (int pages = 0; adapter.getCount() < all.size() && pages < 10; pages++) dragUp();
        assertEquals(all, ids(adapter.getDataList()));
        // One more drag at the end of the data must add nothing.
        dragUp();
        assertEquals(all, ids(adapter.getDataList()));

        String[] columns = {"kx", "dp", "bk", "gg", "yw"};
        List<NewsBean> dp = null;
        // Walks the tabs from last down to 1, so "dp" is selected last and its first item is the
        // one opened. Each tab must show only its own column's first two days.
        for (int tab = columns.length - 1; tab >= 1; tab--) {
            selectTab(tab);
            dp = standIn(columns[tab], System.currentTimeMillis(), System.currentTimeMillis() - 2 * DAY);
            assertEquals(ids(dp), ids(adapter.getDataList()));
        }
        ListView rows = list.getWrappedList();
        assertEquals(dp.get(0).title, ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        WebDataActivity detail = Launch.next(main, WebDataActivity.class);
        WebView web = detail.findViewById(R.id.webView);
        // The detail page loads its HTML asynchronously, so the looper is run until the web view
        // has data.
        tick(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("大盘", ((TextView) detail.findViewById(R.id.toolbar_title)).getText().toString());
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<b>" + dp.get(0).title + "</b>"));
        assertTrue(html.contains(dp.get(0).content));
    }

    /** Coming back to a tab after load-more starts again from the newest days, with that tab's items only. */
    @Test
    public void tabSwitchRestartsFromTheNewestDays() throws Exception {
        openNews();
        long now = System.currentTimeMillis();
        dragUp();
        // `now` is read again below because time has passed by then, which keeps the expected date
        // range in step with the app's.
        assertTrue(adapter.getCount() > standIn("kx", now, now - 2 * DAY).size());
        selectTab(1);
        // Back on tab 0 the list must again be just the first two days, not the pages loaded
        // before.
        selectTab(0);
        now = System.currentTimeMillis();
        assertEquals(ids(standIn("kx", now, now - 2 * DAY)), ids(adapter.getDataList()));
    }

    /** Drags made while the next days load start no second load; a drag as short as the touch slop, which does not scroll the list, loads when the finger lifts. */
    @Test
    public void eachLoadWaitsForTheLastAndLiftingAtTheEndLoads() throws Exception {
        openNews();
        long now = System.currentTimeMillis();
        toTheEnd();
        int before = changes.get();
        // Two drags fire before the first load returns. The real-time sleep then gives a second
        // fetch time to answer if one had started. Exactly four days (two pages) proves only one
        // load ran.
        drag(120);
        drag(120);
        tick(() -> changes.get() >= before + 2);
        Thread.sleep(500);
        tick(() -> true);
        assertEquals(ids(standIn("kx", now, now - 4 * DAY)), ids(adapter.getDataList()));

        toTheEnd();
        int again = changes.get();
        // A move of exactly the touch slop does not scroll the list, so the load can only start
        // from ACTION_UP. The list goes from four days to six.
        drag(ViewConfiguration.get(main).getScaledTouchSlop());
        tick(() -> changes.get() >= again + 2);
        assertEquals(ids(standIn("kx", now, now - 6 * DAY)), ids(adapter.getDataList()));
    }

    /** A detail the server does not have shows the fetch error, and the web view stays empty. */
    @Test
    public void missingDetailShowsTheError() throws Exception {
        main = start();
        NewsBean gone = new NewsBean();
        gone._id = "missing";
        gone.title = "gone";
        WebDataActivity.start(main, "大盘", gone);
        WebDataActivity detail = Launch.next(main, WebDataActivity.class);
        ViewGroup progress = detail.findViewById(R.id.progressLayout);
        // Child 2 of progressLayout is taken to be the error text, so this depends on the order of
        // that layout's children.
        TextView error = (TextView) progress.getChildAt(2);
        tick(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("获取失败！", error.getText().toString());
        // A failed fetch must not load anything into the web view.
        assertEquals(null, shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL());
    }

    /** NewsInfoActivity, started its own way, shows the item the API client fetches by id. */
    @Test
    public void newsInfoShowsTheItemFetchedById() throws Exception {
        main = start();
        long now = System.currentTimeMillis();
        NewsBean item = standIn("yw", now, now - 2 * DAY).get(0);
        NewsInfoActivity.start(main, "研报", item);
        NewsInfoActivity info = Launch.next(main, NewsInfoActivity.class);
        TextView content = info.findViewById(R.id.tv_content);
        tick(() -> content.getText().length() > 0);
        assertEquals(item.title, ((TextView) info.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(item.source, ((TextView) info.findViewById(R.id.tv_src)).getText().toString());
        // The time shows the first 16 characters of publishDate with '-' turned into '/' and 'T'
        // into a space: "yyyy-MM-ddTHH:mm" becomes "yyyy/MM/dd HH:mm".
        assertEquals(item.publishDate.substring(0, 16).replace('-', '/').replace('T', ' '),
                ((TextView) info.findViewById(R.id.tv_time)).getText().toString());
        // Content is compared with HTML tags stripped and outer whitespace trimmed.
        assertEquals(item.content.replaceAll("<[^>]+>", "").trim(), content.getText().toString().trim());
    }

    void openNews() throws Exception {
        main = start();
        ((RadioGroup) main.findViewById(R.id.rg_tab)).getChildAt(3).performClick();
        tick(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TabNewsFragment);
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // NewsFragment sits in the TabNewsFragment's child fragment manager, under
        // NewsFragment.TAG.
        news = (NewsFragment) tab.getChildFragmentManager().findFragmentByTag(NewsFragment.TAG);
        list = news.getView().findViewById(R.id.list_view);
        adapter = (NewsAdapter) list.getAdapter();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes.incrementAndGet();
            }
        });
        // The first page must be in before a test measures or drags.
        tick(() -> adapter.getCount() > 0);
        assertFalse(tab.getChildFragmentManager().findFragmentByTag(NeiCanFragment.Companion.getTAG()).isVisible());
    }

    void selectTab(int position) {
        int before = changes.get();
        ((android.support.design.widget.TabLayout) news.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        // A tab switch changes the adapter at least three times before the new column is shown.
        tick(() -> changes.get() >= before + 3);
    }

    /** A finger drag upwards over the last row, as at the end of the list; waits for the fetch it starts. */
    void dragUp() {
        toTheEnd();
        int before = changes.get();
        drag(120);
        tick(() -> changes.get() >= before + 2);
    }

    void toTheEnd() {
        // Jumps to the last item and waits for layout, so drag has the final row on screen.
        list.setSelection(adapter.getCount() - 1);
        tick(() -> list.getLastVisiblePosition() == adapter.getCount() - 1);
    }

    /** A finger on the last row shown, moved up by that many pixels and lifted. */
    void drag(int distance) {
        ListView rows = list.getWrappedList();
        View last = rows.getChildAt(rows.getChildCount() - 1);
        // The touch starts at the middle of the last child. Each event is 50 ms after the one
        // before, and the move is split in halves: a distance of 120 goes to y - 60, then to y -
        // 120, where the finger lifts.
        int x = rows.getWidth() / 2, y = last.getTop() + last.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - distance / 2, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y - distance, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y - distance, 0));
    }

    /** The program's start, and the moment a user takes before the first tap (the first tab loads its list 200 ms in). */
    public static MainActivity start() throws Exception {
        MainActivity main = Launch.main();
        // 300 ms lets the first tab's load, due at 200 ms, run before the test goes on.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        return main;
    }

    /** Runs the main looper, its clock moving on, until the condition holds. */
    public static void tick(BooleanSupplier condition) {
        Launch.until(() -> {
            // Every attempt advances the looper clock by 50 ms before testing the condition.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** The stand-in's items of a column for the days after `earlier` up to `later`, newest first. */
    static List<NewsBean> standIn(String column, long later, long earlier) throws Exception {
        // Both bounds go through NewsAdapter.DATE_FORMAT, later first, which is the same order the
        // app's pages use.
        URL url = new URL("http://api.stockapp.example/news/" + column + "/" + NewsAdapter.DATE_FORMAT.format(later)
                + "/" + NewsAdapter.DATE_FORMAT.format(earlier));
        try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            // A LinkedHashMap keeps the server's day order, so the flattened list stays newest
            // first.
            LinkedHashMap<String, List<NewsBean>> byDay = new Gson().fromJson(in,
                    new TypeToken<LinkedHashMap<String, List<NewsBean>>>() {
                    }.getType());
            List<NewsBean> out = new ArrayList<>();
            byDay.values().forEach(out::addAll);
            return out;
        }
    }

    static List<String> ids(List<NewsBean> items) {
        return items.stream().map(n -> n._id).collect(Collectors.toList());
    }
}
