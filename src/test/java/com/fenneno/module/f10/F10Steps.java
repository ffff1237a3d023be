package com.fenneno.module.f10;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.fragment.F10Fragment;
import com.fenneno.module.stock.StockActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Steps the F10 tests share: the app from its launcher, a stock's page as a row click opens it,
 * its F10 tab, the stand-in's answer for an F10 address, the texts a screen shows.
 */
public abstract class F10Steps extends Launch {

    /** Launch.until with the clock moving, so posted delays (the screens' auto refresh) come due. */
    public static void await(BooleanSupplier condition) {
        Launch.until(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return condition.getAsBoolean();
        });
    }

    /** Main, then StockActivity.start as a stock row calls it, then a click on its F10 tab. */
    public static StockActivity f10(String name, String obj) throws Exception {
        MainActivity main = Launch.main();
        StockActivity.start(main, name, obj);
        StockActivity stock = Launch.next(main, StockActivity.class);
        await(() -> tab(stock.getWindow().getDecorView()) != null);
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
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View t = tab(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks one of F10Fragment's tabs and returns the screen it starts. */
    public static <T extends Activity> T open(StockActivity stock, int tabId, Class<T> cls) {
        fragment(stock).getView().findViewById(tabId).performClick();
        return Launch.next(stock, cls);
    }

    /** The stand-in's answer to http://cdn.stockapp.example/cdn/f10/{path}, fetched as any client would. */
    public static JsonElement standIn(String path) throws Exception {
        try (Reader r = new InputStreamReader(new URL("http://cdn.stockapp.example/cdn/f10/" + path).openStream(), "UTF-8")) {
            return new JsonParser().parse(r);
        }
    }

    /** The texts of the shown TextViews under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }
}
