package com.fenneno.module.f10;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.fragment.F10Fragment;
import com.fenneno.module.stock.StockActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

import static org.junit.Assert.assertEquals;

/**
 * Steps the F10 tests share: the app from its launcher, a stock's page as a row click opens it,
 * its F10 tab and the screens that tab opens, the stand-in's answers, the texts a screen shows.
 */
public abstract class F10Steps extends Launch {

    /**
     * Runs the main looper as a device does, 16 ms a frame, until the condition holds (20 s): the
     * screens' auto refresh is posted 200 ms late, and the pull header's scroller posts itself
     * again until the clock has moved, which idling at one instant never lets it see.
     */
    public static void await(BooleanSupplier condition) {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the screens come to rest before Launch's @After idles the looper at one instant, which
     * a pull header still scrolling back would keep busy for ever.
     */
    @After
    public void rest() {
        ShadowPausedLooper looper = Shadow.extract(Looper.getMainLooper());
        await(looper::isIdle);
    }

    /** Waits until the screen shows what is expected; if it never does, fails showing both. */
    public static void shows(Object expected, Supplier<Object> shown) {
        try {
            await(() -> expected.equals(shown.get()));
        } catch (AssertionError timedOut) {
            assertEquals(expected, shown.get());
        }
    }

    /** Main, then StockActivity.start as a stock row calls it, then a click on its F10 tab. */
    public static StockActivity f10(String name, String obj) throws Exception {
        MainActivity main = Launch.main();
        StockActivity.start(main, name, obj);
        StockActivity stock = Launch.next(main, StockActivity.class);
        // Half a second on the page first, as a user takes: its first tab loads 100 ms late.
        long shown = SystemClock.uptimeMillis() + 500;
        await(() -> SystemClock.uptimeMillis() >= shown && tab(stock.getWindow().getDecorView()) != null);
        tab(stock.getWindow().getDecorView()).performClick();
        await(() -> fragment(stock) != null && fragment(stock).getView() != null);
        return stock;
    }

    public static F10Fragment fragment(StockActivity stock) {
        return (F10Fragment) stock.getSupportFragmentManager().findFragmentById(R.id.fl_content)
                .getChildFragmentManager().findFragmentByTag(F10Fragment.class.getSimpleName());
    }

    /** The F10 tab's view in the stock page's tab strip. */
    static View tab(View v) {
        if (v instanceof TabLayout) {
            TabLayout tabs = (TabLayout) v;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if ("F10".contentEquals(tabs.getTabAt(i).getText())) {
                    return ((ViewGroup) tabs.getChildAt(0)).getChildAt(i);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = tab(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    /** Clicks one of F10Fragment's tabs and starts the screen it asks for. */
    public static <T extends Activity> T open(StockActivity stock, int tabId, Class<T> cls) {
        fragment(stock).getView().findViewById(tabId).performClick();
        Intent intent = Shadows.shadowOf(stock).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(stock.obj, intent.getStringExtra("obj"));
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The stand-in's answer to http://cdn.stockapp.example/cdn/f10/{path}, fetched as any client would. */
    public static JsonElement standIn(String path) throws Exception {
        try (Reader r = new InputStreamReader(new URL("http://cdn.stockapp.example/cdn/f10/" + path).openStream(), "UTF-8")) {
            return new JsonParser().parse(r);
        }
    }

    /** The given fields of each object of a stand-in list; "name/10": that field cut to its first 10 characters. */
    public static List<List<String>> fields(JsonElement list, String... keys) {
        List<List<String>> out = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) out.add(fields(e.getAsJsonObject(), keys));
        return out;
    }

    public static List<String> fields(JsonObject o, String... keys) {
        List<String> row = new ArrayList<>();
        for (String k : keys) {
            String v = o.get(k.replace("/10", "")).getAsString();
            row.add(k.endsWith("/10") ? v.substring(0, 10) : v);
        }
        return row;
    }

    /** The rows of a report screen's answer: [{title, items: [[cells]]}] flattened. */
    public static List<List<String>> items(JsonElement report) {
        List<List<String>> out = new ArrayList<>();
        for (JsonElement s : report.getAsJsonArray()) {
            for (JsonElement item : s.getAsJsonObject().getAsJsonArray("items")) {
                List<String> row = new ArrayList<>();
                for (JsonElement c : item.getAsJsonArray()) row.add(c.getAsString());
                out.add(row);
            }
        }
        return out;
    }

    /** The texts of the shown TextViews under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (!v.isShown()) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The texts of each shown child of a table or list from index from on (a sticky list's rows without their headers). */
    public static List<List<String>> rows(View container, int from) {
        List<List<String>> out = new ArrayList<>();
        ViewGroup g = (ViewGroup) container;
        for (int i = from; container.isShown() && i < g.getChildCount(); i++) {
            View row = g.getChildAt(i);
            out.add(texts(row instanceof WrapperView ? ((WrapperView) row).getItem() : row));
        }
        return out;
    }

    /** A report screen's year tabs and the rows of its list. */
    public static List<Object> report(Activity a) {
        TabLayout years = a.findViewById(R.id.tab_year);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < years.getTabCount(); i++) tabs.add(texts(years.getTabAt(i).getCustomView()).get(0));
        return list(tabs, rows(((StickyListHeadersListView) a.findViewById(R.id.list_view)).getWrappedList(), 0));
    }

    /** The same from the stand-in: the years its index of type lists, newest first, and the rows of the period (null: the newest). */
    public static List<Object> report(String type, String obj, String period) throws Exception {
        TreeSet<String> years = new TreeSet<>(Comparator.reverseOrder());
        TreeSet<String> periods = new TreeSet<>();
        for (JsonElement p : standIn(type + "/index/" + obj + ".json").getAsJsonArray()) {
            years.add(p.getAsString().split("/")[1]);
            periods.add(p.getAsString().substring(type.length() + 1));
        }
        String shown = period == null ? periods.last() : period;
        return list(new ArrayList<>(years), items(standIn(type + "/" + shown + "/" + obj + ".json")));
    }

    /** The texts of the views with these ids in each shown child of a list. */
    public static List<List<String>> cells(View list, int... ids) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) out.add(text(((ViewGroup) list).getChildAt(i), ids));
        return out;
    }

    public static List<String> text(Activity a, int... ids) {
        return text(a.getWindow().getDecorView(), ids);
    }

    public static List<String> text(View v, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(((TextView) v.findViewById(id)).getText().toString());
        return out;
    }

    public static List<Object> list(Object... items) {
        return Arrays.asList(items);
    }

    public static JsonArray first(JsonElement list, int n) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list.getAsJsonArray()) if (out.size() < n) out.add(e);
        return out;
    }
}
