/*
 * Keeps app state in one eagerly created singleton: login info, trade broker, trade id, boolean
 * flags, search history and two stock lists. Values persist as strings in XmlDb, with objects and
 * arrays turned into JSON by a shared Gson. Most getters load into an in-memory field on first
 * use, and the save methods update that field before writing it back. The JSON-backed getters
 * catch parse errors, so a corrupt entry behaves like a missing one.
 */
package com.fenneno.app;

import android.content.Context;
import android.text.TextUtils;

import com.android.frame.util.XmlDb;
import com.google.gson.Gson;
import com.fenneno.app.bean.SearchInfo;
import com.fenneno.app.bean.UserInfo;
import com.fenneno.module.broker.BrokerBean;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class Store {
    private static Store sInst = new Store();

    public static Store getStore() {
        return sInst;
    }

    private Store() {

    }

    public static String WEECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    public static final String KEY_USER_STOCK = "userStock.key";
    public static final String KEY_USER_STOCK_DEFAULT = "userStockDefault.key";

    public static final String KEY_TRADE_ID = "idTrade.key";


    public static String WEECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";


    public static String QQ_APP_ID = "YOUR_QQ_APP_ID";

    public static String QQ_APP_SECRET = "YOUR_QQ_APP_SECRET";

    public static final Gson GSON = new Gson();
    final LinkedList<SearchInfo> searchStocksHis = new LinkedList<>();
    private final LinkedHashSet<String> stocks = new LinkedHashSet<>();
    private final LinkedHashSet<String> stocksDefaultt = new LinkedHashSet<>();
    private UserInfo userInfo;
    private BrokerBean tradeBroker;

    /**
     * Storage is read only while the cached field is null; later calls return the cached object
     * without touching storage.
     */
    public BrokerBean getTradeBroker(Context ctx) {
        try {
            if (tradeBroker == null) {
                String json = XmlDb.open(ctx).get(BrokerBean.class.getSimpleName());
                if (!TextUtils.isEmpty(json)) {
                    tradeBroker = GSON.fromJson(json, BrokerBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tradeBroker;
    }

    /**
     * Loading first means a null argument keeps the stored broker and writes it back instead of
     * replacing it.
     */
    public void saveTradeBroker(Context ctx, BrokerBean tradeBroker) {
        getTradeBroker(ctx);
        if (tradeBroker != null) {
            this.tradeBroker = tradeBroker;
        }
        XmlDb.open(ctx).save(BrokerBean.class.getSimpleName(), GSON.toJson(this.tradeBroker));
    }

    /**
     * A missing key yields the default "-1" and an unparsable value is caught, so both cases
     * return -1.
     */
    public static int getTradeId(Context ctx) {
        int val = -1;
        try {
            val = Integer.parseInt(XmlDb.open(ctx).get(KEY_TRADE_ID, "-1"));
        } catch (Exception e) {

        }
        return val;
    }

    public static void saveTradeId(Context ctx, int tradeId) {
        XmlDb.open(ctx).save(KEY_TRADE_ID, String.valueOf(tradeId));
    }

    public static boolean getBool(Context ctx, String key) {
        return XmlDb.open(ctx).getBoolean(key);
    }

    public static boolean setBool(Context ctx, String key, boolean value) {
        return XmlDb.open(ctx).save(key, value);
    }

    /**
     * Clears and reloads the history on every call, so repeated calls never duplicate entries; the
     * returned read-only view reflects later changes to the list.
     */
    public Collection<SearchInfo> stockSearch(Context ctx) {
        searchStocksHis.clear();
        try {
            String strJson = XmlDb.open(ctx).get(SearchInfo.class.getSimpleName());
            if (!TextUtils.isEmpty(strJson)) {
                SearchInfo[] searchInfos = GSON.fromJson(strJson, SearchInfo[].class);
                searchStocksHis.addAll(Arrays.asList(searchInfos));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Collections.unmodifiableCollection(searchStocksHis);
    }

    /**
     * Works on the in-memory history, so the loading overload must run first or the save replaces
     * the stored history. New entries, judged by SearchInfo.equals, are pushed to the front one by
     * one, so the last new item ends up first. For example, 9 stored entries plus 3 new give 12,
     * and two are dropped from the tail to leave 10. The argument is returned wrapped read-only,
     * not the history.
     */
    public Collection<SearchInfo> stockSearch(Context ctx, Collection<SearchInfo> searchInfos) {
        if (searchInfos.size() > 0) {
            for (SearchInfo searchInfo : searchInfos) {
                if (!searchStocksHis.contains(searchInfo)) {
                    searchStocksHis.addFirst(searchInfo);
                }
            }
        }
        // 最多保留10条搜索记录
        while (searchStocksHis.size() > 10) {
            searchStocksHis.removeLast();
        }
        XmlDb.open(ctx).save(SearchInfo.class.getSimpleName(), GSON.toJson(searchStocksHis.toArray()));
        return Collections.unmodifiableCollection(searchInfos);
    }


    /**
     * Storage is read only while the set is empty; the LinkedHashSet keeps insertion order and
     * drops duplicate codes.
     */
    public Collection<String> getUserStocks(Context ctx) {
        try {
            if (stocks.isEmpty()) {
                String strJson = XmlDb.open(ctx).get(KEY_USER_STOCK);
                if (!TextUtils.isEmpty(strJson)) {
                    String[] tmp = GSON.fromJson(strJson, String[].class);
                    stocks.addAll(Arrays.asList(tmp));
                }
            }

        } catch (Exception e) {

        }
        return Collections.unmodifiableCollection(stocks);
    }

    /**
     * Replaces the cached set before saving it as a JSON array; the returned view wraps the
     * caller's collection, not the cached set.
     */
    public Collection<String> saveUserStocks(Context ctx, Collection<String> stocks) {
        this.stocks.clear();
        this.stocks.addAll(stocks);
        XmlDb.open(ctx).save(KEY_USER_STOCK, GSON.toJson(this.stocks.toArray()));
        return Collections.unmodifiableCollection(stocks);
    }

    public Collection<String> getStocksDefault(Context ctx) {
        try {
            if (stocksDefaultt.isEmpty()) {
                String strJson = XmlDb.open(ctx).get(KEY_USER_STOCK_DEFAULT);
                if (!TextUtils.isEmpty(strJson)) {
                    String[] tmp = GSON.fromJson(strJson, String[].class);
                    stocksDefaultt.addAll(Arrays.asList(tmp));
                }
            }

        } catch (Exception e) {

        }
        return Collections.unmodifiableCollection(stocksDefaultt);
    }


    public Collection<String> saveStocksDefault(Context ctx, Collection<String> stocks) {
        this.stocksDefaultt.clear();
        this.stocksDefaultt.addAll(stocks);
        XmlDb.open(ctx).save(KEY_USER_STOCK_DEFAULT, GSON.toJson(this.stocksDefaultt.toArray()));
        return Collections.unmodifiableCollection(stocks);
    }

    /**
     * Logged in means a stored user exists with a non-empty access token.
     */
    public boolean checkLogin(Context ctx) {
        getUserInfo(ctx);
        return userInfo != null && !TextUtils.isEmpty(userInfo.access_token);
    }

    public String getToken(Context ctx) {
        return checkLogin(ctx) ? getUserInfo(ctx).access_token : "";
    }

    /**
     * With no stored user, getUserInfo returns a fresh UserInfo, which setUserInfo then caches and
     * saves with the empty token.
     */
    public void clearToken(Context ctx) {
        UserInfo userInfo = getUserInfo(ctx);
        userInfo.access_token = "";
        setUserInfo(ctx, userInfo);
    }

    public UserInfo getUserInfo(Context ctx) {
        try {
            if (userInfo == null) {
                String jsonUser = XmlDb.open(ctx).get(UserInfo.class.getSimpleName());
                if (!TextUtils.isEmpty(jsonUser)) {
                    userInfo = GSON.fromJson(jsonUser, UserInfo.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Never returns null: without a stored user a new, uncached UserInfo comes back, so
        // callers need no null check, but edits to it are lost unless passed to setUserInfo.
        return userInfo == null ? new UserInfo() : userInfo;
    }

    /**
     * As in saveTradeBroker, a null user keeps the cached value and saves it again.
     */
    public void setUserInfo(Context ctx, UserInfo user) {
        getUserInfo(ctx);
        if (user != null) {
            this.userInfo = user;
        }
        XmlDb.open(ctx).save(UserInfo.class.getSimpleName(), GSON.toJson(this.userInfo));

    }

    public String getWeechartId(Context ctx) {
        return WEECHAT_APP_ID;
    }
}
