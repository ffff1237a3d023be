package com.fenneno.module.stock;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.function.BooleanSupplier;

import service.dzh.DzhApi;

/**
 * Steps the stock page tests share: the app from its launcher and a stock's page as a row's click
 * handler opens it, the quote service's answer to a request, the text a view shows.
 */
public abstract class StockSteps extends Launch {

    /** Main, then StockActivity.start as a stock row's click handler calls it. */
    public static StockActivity open(String name, String obj) throws Exception {
        MainActivity main = Launch.main();
        StockActivity.start(main, name, obj);
        return Launch.next(main, StockActivity.class);
    }

    /** Waits (20 s) until the condition holds, the stand-in's answers failing it meanwhile. */
    public static void await(BooleanSupplier condition) {
        Launch.until(() -> {
            try {
                return condition.getAsBoolean();
            } catch (RuntimeException e) {
                return false;
            }
        });
    }

    /**
     * The Data of the quote service's answer to a request such as "/stkdata?obj=SH600000", asked
     * over HTTP with the token the app was given, as any client would.
     */
    public static JsonObject dzh(String request) {
        String token = DzhApi.getApi(RuntimeEnvironment.getApplication()).getTokenFile();
        try (Reader r = new InputStreamReader(new URL("http://gw.yundzh.com" + request + "&token=" + token).openStream(), "UTF-8")) {
            return new JsonParser().parse(r).getAsJsonObject().getAsJsonObject("Data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first line of a table-format answer (Data.JsonTbl.data[0][0]), each column under its head. */
    public static JsonObject line(String request) {
        JsonObject t = dzh(request).getAsJsonObject("JsonTbl").getAsJsonArray("data").get(0).getAsJsonArray().get(0).getAsJsonObject();
        JsonObject line = new JsonObject();
        for (int i = 0; i < t.getAsJsonArray("head").size(); i++)
            line.add(t.getAsJsonArray("head").get(i).getAsString(), t.getAsJsonArray("data").get(0).getAsJsonArray().get(i));
        return line;
    }

    /** The rows of the first line's Data table. */
    public static JsonArray table(String request) {
        return line(request).getAsJsonObject("Data").getAsJsonArray("data");
    }

    /** The chart fragment ChartFragmentN shows under tag. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T chart(StockActivity stock, String tag) {
        Fragment charts = stock.getSupportFragmentManager().findFragmentById(R.id.fl_charts);
        return charts == null ? null : (T) charts.getChildFragmentManager().findFragmentByTag(tag);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
