package com.fenneno.module.userstock;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenneno.app.Launch;
import com.fenneno.app.Store;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.utils.StockUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import service.dzh.DzhApi;
import service.dzh.DzhClient;

/**
 * Steps shared by the my-stocks, search and new-stock tests: the app started with its quote
 * service, waiting with the main looper's clock running, and the stand-in asked over HTTP.
 */
public class MyStockSteps {

    /** Signed out, with no list of one's own (the app keeps both in memory across tests). */
    public static void reset() {
        Application app = RuntimeEnvironment.getApplication();
        Store.getStore().clearToken(app);
        Store.getStore().saveUserStocks(app, Collections.<String>emptyList());
    }

    /** The launcher and MainActivity, and the quote service FlashActivity asked for. */
    public static MainActivity main() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Launch.main();
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        if (service != null) {
            Robolectric.buildService(DzhClient.class, service).create().startCommand(0, 1);
        }
        return main;
    }

    /** Like Launch.until, with the main looper's clock moving on, so delayed posts run. */
    public static void until(BooleanSupplier condition) {
        Launch.until(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The stand-in's answer to a GET, through the proxy the app uses. */
    public static JsonElement get(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in);
            }
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }

    /** The data of an app back end answer. */
    public static JsonElement data(String url) {
        return get(url).getAsJsonObject().get("data");
    }

    public static List<String> strings(JsonElement array) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsString());
        return out;
    }

    /** The quote service's rows for the codes, by code, asked with the app's token. */
    public static Map<String, JsonObject> quotes(List<String> objs) {
        String token = DzhApi.getApi(RuntimeEnvironment.getApplication()).getTokenFile();
        JsonElement rows = get("http://gw.yundzh.com/stkdata?obj=" + String.join(",", objs)
                + "&field=ZhongWenJianCheng,ZuiXinJia&token=" + token).getAsJsonObject()
                .getAsJsonObject("Data").get("RepDataStkData");
        Map<String, JsonObject> out = new HashMap<>();
        for (JsonElement r : rows.getAsJsonArray()) out.put(r.getAsJsonObject().get("Obj").getAsString(), r.getAsJsonObject());
        return out;
    }

    /** "name code price" of each row of a stock list, as its adapter shows it (scrolled into view or not). */
    public static List<String> rows(ListView list, int name, int code, int price) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, name) + " " + text(row, code) + (price == 0 ? "" : " " + text(row, price)));
        }
        return out;
    }

    /** The same rows as the quote service has them now. */
    public static List<String> expected(List<String> objs, boolean price) {
        Map<String, JsonObject> q = quotes(objs);
        List<String> out = new ArrayList<>();
        for (String obj : objs) {
            JsonObject r = q.get(obj);
            out.add(r.get("ZhongWenJianCheng").getAsString() + " " + StockUtil.noPrefixCode(obj)
                    + (price ? String.format(" %.2f", r.get("ZuiXinJia").getAsFloat()) : ""));
        }
        return out;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
