/*
 * Builds Retrofit clients for a stock backend whose endpoint URLs come from a remote
 * configuration. Each ServiceDelegate method reads a full URL from getApiConfig(), then getService
 * picks or creates a Service bound to that URL's scheme, host and port, and the URL's encoded path
 * goes in as a path parameter. All calls share one OkHttpClient, whose interceptor adds auth and
 * device headers and clears the stored token on HTTP 403. Signed calls first fetch a session, then
 * HMAC-sign a JSON payload with the session salt. A single StockApi from getApi holds the loaded
 * config and the shared delegate.
 */
package com.fenneno.app.net;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.android.frame.util.Trace;
import com.google.gson.Gson;
import com.fenneno.app.AppLike;
import com.fenneno.app.Store;
import com.fenneno.app.bean.BizInfo;
import com.fenneno.app.bean.F10DaZongJiaoYiResp;
import com.fenneno.app.bean.F10GongSiGaoGuanResp;
import com.fenneno.app.bean.F10GuBenJieGouResp;
import com.fenneno.app.bean.F10GuDongQinKuangResp;
import com.fenneno.app.bean.F10LongHuBangDanResp;
import com.fenneno.app.bean.F10ZibenyunzuoResp;
import com.fenneno.app.bean.F10Ziliao;
import com.fenneno.app.bean.NewsBean;
import com.fenneno.app.bean.NewsdlBean;
import com.fenneno.app.bean.SearchInfo;
import com.fenneno.app.bean.SessionBean;
import com.fenneno.app.bean.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

import service.dzh.model.Stock;

public class StockApi {
    private static final String TAG = StockApi.class.getSimpleName();
    /**
     * One shared Gson instance serializes the JSON payloads that get signed and parses the remote
     * configuration.
     */
    public static final Gson GSON = new Gson();

    public static final String URL_WWW = "http://stockapp.example";
    public static final String URL_API = "http://api.stockapp.example";
    /**
     * The %s is filled by getConfig with a fixed version string before the config request is sent.
     */
    public static final String URL_CFG = "http://cfg.stockapp.example/android/%s";
    public static final String URL_f10 = "http://stockapp.example";
    public static final String F10_TYPE_ZYZB = "zyzb";
    /**
     * These are the type keys that f10ZhuYaoZhiBiao and f10Index map to their configured statement
     * URLs.
     */
    public static final String[] F10_TYPES = new String[]{"zyzb", "lrb", "zcfz", "xjll", "jyfx"};
    public static final String F10_TYPE_JYFX = "jyfx";


    /**
     * Lazily created singleton; checkNet reads its context, so getApi must have run before
     * checkNet is called.
     */
    static StockApi sApi = null;

    /**
     * A non-static inner class, so every method shares the enclosing instance's configuration,
     * Service cache and application context.
     */
    public class ServiceDelegate {
        /**
         * The response carries the session id and salt that sendCode and login need to sign their
         * payloads.
         */
        public Observable<GenericResponse<SessionBean>> session() {
            String strUrl = getApiConfig().session;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).session(url.encodedPath());
        }

        public Observable<GenericResponse<List<String>>> getStockDefault() {
            String strUrl = getApiConfig().stock_portfolio_default;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).getStockDefault(url.encodedPath());
        }
        /**
         * Retrofit reads annotations only from the Service interface, so annotations on delegate
         * methods play no part in the request; the real path is the encoded path of the configured
         * URL.
         */
        @GET("/api/hotspot")
        public Observable<GenericResponse<List<SearchInfo>>> getHotSearch() {
            String strUrl = getApiConfig().stock_hotspot;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).getHotSearch(url.encodedPath());
        }

        @GET("/wizard")
        public Observable<GenericResponse<List<SearchInfo>>> search(@Query("code") String code) {
            String strUrl = getApiConfig().stock_wizard;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).search(url.encodedPath(), code);
        }
        @FormUrlEncoded
        @POST("/api/hotspot")
        public Observable<GenericResponse<List<SearchInfo>>> saveHotSearch(@Field("symbol") String symbol, @Field("name") String name) {
            String strUrl = getApiConfig().stock_hotspot;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).saveHotSearch(url.encodedPath(), symbol, name);
        }
        
        @GET("/cdn/f10/gudongqingkuang/{code}.json")
        public Observable<F10GuDongQinKuangResp> f10GuDongQinKuang(@Path("code") String code) {
            // The configured URL is used as is, and Service appends "/{code}.json"; a config path
            // of "/cdn/f10/gudongqingkuang" with code X requests
            // "/cdn/f10/gudongqingkuang/X.json".
            String strUrl = getApiConfig().stock_f10_gudongqingkuang;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).f10GuDongQinKuang(url.encodedPath(), code);
        }

        @GET("/cdn/f10/longhubangdan/{code}.json")
        public Observable<F10LongHuBangDanResp> f10LongHuBangDan(@Path("code") String code) {
            String strUrl = getApiConfig().stock_f10_longhubangdan;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).f10LongHuBangDan(url.encodedPath(), code);
        }

        @GET("cdn/f10/zibenyunzuo/{code}.json")
        public Observable<F10ZibenyunzuoResp> f10ZiBenYunZuo(@Path("code") String code) {
            String strUrl = getApiConfig().stock_f10_zibenyunzuo;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).f10ZiBenYunZuo(url.encodedPath(), code);
        }

        @GET("cdn/f10/gubenjiegou/{code}.json")
        public Observable<F10GuBenJieGouResp> f10GuBenJieGou(@Path("code") String code) {
            String strUrl = getApiConfig().stock_f10_gubenjiegou;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).f10GuBenJieGou(url.encodedPath(), code);
        }

        @GET("/cdn/f10/gongsigaoguan/{code}.json")
        public Observable<F10GongSiGaoGuanResp> f10GongSiGaoGuan(@Path("code") String code) {
            String strUrl = getApiConfig().stock_f10_gongsigaoguan;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).f10GongSiGaoGuan(url.encodedPath(), code);
        }

        @GET("{path}/{code}.json")
        public Observable<F10DaZongJiaoYiResp> f10DaZongJiaoYi(@Path("code") String code) {
            String strUrl = getApiConfig().stock_f10_dazongjiaoyi;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).f10DaZongJiaoYi(url.encodedPath(), code);
        }

        @GET("{path}/{type}/{year}/{month}/{code}.json")
        public Observable<List<Map<String, Object>>> f10ZhuYaoZhiBiao(@Path("type") String type, @Path("year") String year, @Path("month") String month, @Path("code") String code) {
            String strUrl = getApiConfig().stock_f10_jyfx;
            // This branch compares references, so it matches only the F10_TYPE_JYFX constant
            // itself; an equal string built elsewhere matches no later branch and still ends with
            // the jyfx URL.
            if (type == F10_TYPE_JYFX) {
                strUrl = getApiConfig().stock_f10_jyfx;

            } else if ("lrb".equals(type)) {
                strUrl = getApiConfig().stock_f10_lrb;
            } else if ("zcfz".equals(type)) {
                strUrl = getApiConfig().stock_f10_zcfz;
            } else if ("xjll".equals(type)) {
                strUrl = getApiConfig().stock_f10_xjll;

            } else if (F10_TYPE_ZYZB.equals(type)) {
                strUrl = getApiConfig().stock_f10_zyzb;

            }
            HttpUrl url = HttpUrl.parse(formatUrl(strUrl));
            return getService(url).f10ZhuYaoZhiBiao(url.encodedPath(), year, month, code);
        }

        @GET("{path}/{type}/index/{code}.json")
        public Observable<List<String>> f10Index(@Path("type") String type, @Path("code") String code) {

            String strUrl = getApiConfig().stock_f10_jyfx;

            if (type == F10_TYPE_JYFX) {
                strUrl = getApiConfig().stock_f10_jyfx;

            } else if ("lrb".equals(type)) {
                strUrl = getApiConfig().stock_f10_lrb;
            } else if ("zcfz".equals(type)) {
                strUrl = getApiConfig().stock_f10_zcfz;
            } else if ("xjll".equals(type)) {
                strUrl = getApiConfig().stock_f10_xjll;

            } else if (F10_TYPE_ZYZB.equals(type)) {
                strUrl = getApiConfig().stock_f10_zyzb;

            }
            HttpUrl url = HttpUrl.parse(formatUrl(strUrl));
            return getService(url).f10Index(url.encodedPath(), code);
        }

        @GET("/cdn/f10/ziliao/{code}.json")
        public Observable<F10Ziliao> f10Ziliao(@Path("code") String code) {
            String strUrl = getApiConfig().stock_f10_ziliao;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).f10Ziliao(url.encodedPath(), code);
        }

        @GET("/api/news/{id}")
        public Observable<List<NewsBean>> newsInfo(@Path("id") String id) {
            // The trailing slash is removed before Service appends "/{id}" to the news path.
            String strUrl = formatUrl(getApiConfig().news_zw);
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).newsInfo(url.encodedPath(), id);
        }

        @GET("/cdn/f10/market/{market}.json")
        public Observable<Map<String,List<Stock>>>  quote(@Path("market") String market) {
            
            String strUrl = getApiConfig().stock_market;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).quote(url.encodedPath(), market);
        }

        @GET("{path}")
        public Observable<Map<String, List<NewsdlBean>>> newsdl(@Query("stocks") String stocks) {
            String strUrl =  formatUrl(getApiConfig().news_dl);
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).newsdl(url.encodedPath(), stocks);
        }

        /**
         * Unlike the other methods, the full URL comes from the caller, not the config; sdate and
         * edate become the last two path segments.
         */
        public Observable<Map<String, List<NewsBean>>> news(String path, @Path("sdate") String sdate, @Path("edate") String edate) {
            HttpUrl url = HttpUrl.parse(path);
            return getService(url).news(url.encodedPath(), sdate, edate);
        }

        @GET("{path}")        
        public Observable<GenericResponse<List<BizInfo>>> kaihuInfo() {
            String strUrl = getApiConfig().brokerage_account;
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).kaihuInfo(url.encodedPath());
        }

        @GET("{path}")
        public Observable<GenericResponse<Map<String, List<String>>>> hotStocks() {
            // The trailing slash is trimmed here as well, so the request path has no empty final
            // segment.
            String strUrl = formatUrl(getApiConfig().stock_recommend);
            HttpUrl url = HttpUrl.parse(strUrl);
            return getService(url).hotStocks(url.encodedPath());
        }

        /**
         * Passes the session response through unchanged; sendCode and login flatMap on it and
         * check isOk() themselves.
         */
        public Observable<GenericResponse<SessionBean>> prepareSession() {
            return session().map(new Func1<GenericResponse<SessionBean>, GenericResponse<SessionBean>>() {
                @Override
                public GenericResponse<SessionBean> call(GenericResponse<SessionBean> it) {
                    if (it.isOk()) {
                    }
                    return it;
                }
            });
        }

        /**
         * Removes exactly one trailing slash and returns null or empty input unchanged, so "a/b//"
         * becomes "a/b/".
         */
        public String formatUrl(String strUrl) {
            return (!TextUtils.isEmpty(strUrl) && strUrl.endsWith("/")) ? strUrl.substring(0, strUrl.length() - 1) : strUrl;
        }

        public Observable<GenericResponse> sendCode(final String cel) {
            // When the session fails, this emits a code -1 response and makes no request. When it
            // succeeds, it sends session id, JSON data and signature as query parameters.
            return prepareSession().flatMap(new Func1<GenericResponse<SessionBean>, Observable<GenericResponse>>() {
                @Override
                public Observable<GenericResponse> call(GenericResponse<SessionBean> it) {
                    if (it.isOk()) {
                        SessionBean session = it.getData();
                        HashMap<String, Object> dataMap = new HashMap<String, Object>();
                        // The payload is the JSON object {"cel": ...}; a null cel throws inside
                        // the Func1, which RxJava delivers as onError.
                        dataMap.put("cel", cel.toString());
                        String data = GSON.toJson(dataMap);
                        String sign = sign(data, session.getSalt());
                        String strUrl = getApiConfig().verification_code;
                        HttpUrl url = HttpUrl.parse(strUrl);
                        return getService(url).sendCode(url.encodedPath(), session.getSession(), data, sign);
                    } else {
                        return Observable.just(GenericResponse.of(-1, ""));
                    }
                }
            });
        }

        /**
         * The payload map is built before the session call and handed to the anonymous Func1
         * through setData. Its field shadows the local map, so call() reads the map passed in
         * there.
         */
        public Observable<GenericResponse<UserInfo>> login(String type, String id, String token) {
            String strUrl = getApiConfig().access_token;
            final HttpUrl url = HttpUrl.parse(strUrl);
            HashMap<String, Object> dataMap = new HashMap<String, Object>();
            dataMap.put("type", type);
            dataMap.put("id", id);
            // Gson leaves null values out by default, so a null token (as loginWeixin passes)
            // sends only type and id.
            dataMap.put("token", token);
            return prepareSession().flatMap(new Func1<GenericResponse<SessionBean>, Observable<GenericResponse<UserInfo>>>() {
                Map<String, Object> dataMap;

                public Func1 setData(Map<String, Object> dataMap) {
                    this.dataMap = dataMap;
                    return this;
                }

                @Override
                public Observable<GenericResponse<UserInfo>> call(GenericResponse<SessionBean> it) {
                    if (it.isOk()) {
                        final SessionBean session = it.getData();
                        String data = GSON.toJson(dataMap);
                        String sign = sign(data, session.getSalt());
                        // On a successful login, the session salt is copied into the returned
                        // UserInfo. userStocks later signs with userInfo.salt, so that copy is
                        // what lets portfolio calls be signed.
                        return getService(url).login(url.encodedPath(), session.getSession(), data, sign).map(new Func1<GenericResponse<UserInfo>, GenericResponse<UserInfo>>() {
                            @Override
                            public GenericResponse<UserInfo> call(GenericResponse<UserInfo> userInfoOmResp) {
                                if (userInfoOmResp.isOk()) {
                                    UserInfo userInfo = userInfoOmResp.getData();
                                    userInfo.salt = session.getSalt();
                                }
                                return userInfoOmResp;
                            }
                        });
                    } else {
                        return Observable.just(new GenericResponse<UserInfo>(-1, null));
                    }
                }
            }.setData(dataMap));
        }

        public Observable<GenericResponse<UserInfo>> loginMobile(String cel, String posCode) {
            // The verification code from sendCode is sent as the login token.
            return login("cel", cel.toString(), posCode);
        }

        public Observable<GenericResponse<UserInfo>> loginWeixin(String openId) {
            return login("wx", openId, null);
        }

        public Observable<GenericResponse<UserInfo>> loginQQ(String openId, String token) {
            return login("qq", openId, token);
        }

        /**
         * Starts from the locally stored list and falls back to the stored defaults when it is
         * empty. Every emitted response has code 0, even when the server reply is not ok; in that
         * case the local list is returned as it was. Network failures are not caught by the try
         * and arrive as onError.
         */
        public Observable<GenericResponse<List<String>>> userStocks() {
            final List<String> stocks = new ArrayList<>();
            stocks.addAll(Store.getStore().getUserStocks(mCtx));
            UserInfo userInfo = Store.getStore().getUserInfo(mCtx);
            if (Store.getStore().checkLogin(mCtx)) {
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                try {
                    // When logged in, it signs the empty JSON object "{}" with the salt saved at
                    // login and sends the access token with it.
                    String data = GSON.toJson(dataMap);
                    String sign = StockApi.sign(data, userInfo.salt);
                    String strUrl = getApiConfig().stock_portfolio;
                    HttpUrl url = HttpUrl.parse(strUrl);
                    return getService(url).getUserStocks(url.encodedPath(), userInfo.access_token, data, sign).map(new Func1<GenericResponse<List<String>>, GenericResponse<List<String>>>() {
                        @Override
                        public GenericResponse<List<String>> call(GenericResponse<List<String>> listOmResp) {
                            if (listOmResp.isOk()) {
                                // A successful reply replaces the local list and is saved back to
                                // the store, with defaults used if the server list is empty.
                                stocks.clear();
                                stocks.addAll(listOmResp.getData());
                                if (stocks.isEmpty()) {
                                    stocks.addAll(Store.getStore().getStocksDefault(mCtx));
                                }
                                Store.getStore().saveUserStocks(mCtx, stocks);
                            }
                            return new GenericResponse<List<String>>(0, stocks);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (stocks.isEmpty()) {
                        stocks.addAll(Store.getStore().getStocksDefault(mCtx));
                    }
                    return Observable.just(new GenericResponse<List<String>>(0, stocks));
                }
            } else {
                if (stocks.isEmpty()) {
                    stocks.addAll(Store.getStore().getStocksDefault(mCtx));
                }
                GenericResponse<List<String>> payload = new GenericResponse<List<String>>(0, "", stocks);
                return Observable.just(payload);
            }
        }

        /**
         * Saves locally first, so the store holds the new list even if the upload fails or the
         * user is logged out. In both of those cases the result is a code 0 response.
         */
        public Observable<GenericResponse> userStocks(Collection<String> stocks) {
            Store.getStore().saveUserStocks(mCtx, stocks);
            List<String> tmpList = new ArrayList<>();
            tmpList.addAll(stocks);
            if (Store.getStore().checkLogin(mCtx)) {
                UserInfo userInfo = Store.getStore().getUserInfo(mCtx);
                HashMap<String, Object> dataMap = new HashMap<String, Object>();
                // The list is sent as {"stocks": [...]} in the signed form body, with the access
                // token as a form field.
                dataMap.put("stocks", stocks);
                try {
                    String data = GSON.toJson(dataMap);
                    String sign = StockApi.sign(data, userInfo.salt);
                    String strUrl = getApiConfig().stock_portfolio;
                    HttpUrl url = HttpUrl.parse(strUrl);
                    return getService(url).saveUserStocks(url.encodedPath(), userInfo.access_token, data, sign);
                } catch (Exception e) {
                    e.printStackTrace();
                    GenericResponse payload = new GenericResponse(0, "");
                    return Observable.just(payload);
                }
            } else {
                GenericResponse payload = new GenericResponse(0, "");
                return Observable.just(payload);
            }
        }

        public Observable<GenericResponse> userStockAdd(Collection<Stock> payload) {
            // New symbols go before the existing ones, and existing entries are not filtered out:
            // adding A to [A, B] stores and sends [A, A, B].
            LinkedList<String> stocks = new LinkedList<>();
            List<String> tmpList = new ArrayList<>();
            for (Stock stock : payload) {
                tmpList.add(stock.getObj());
            }
            stocks.addAll(tmpList);

            stocks.addAll(Store.getStore().getUserStocks(mCtx));

            return userStocks(stocks);
        }

        public Observable<GenericResponse> userStockDel(Collection<Stock> payload) {
            LinkedList<String> stocks = new LinkedList<>();

            stocks.addAll(Store.getStore().getUserStocks(mCtx));
            List<String> tmpList = new ArrayList<>();
            for (Stock stock : payload) {
                tmpList.add(stock.getObj());
            }
            // removeAll drops every occurrence of each given symbol, including duplicates.
            stocks.removeAll(tmpList);
            return userStocks(stocks);
        }
    }

    /**
     * Shared by every Service and by getConfig, with ten-second connect and read timeouts. The
     * interceptor rebuilds each request with extra headers before sending it.
     */
    final static OkHttpClient client = new OkHttpClient.Builder().readTimeout(10, TimeUnit.SECONDS).connectTimeout(10, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            Application app = AppLike.getLike().getApplication();
            String token = Store.getStore().getToken(app);
            // The bearer header is added only while the store reports a login.
            if (Store.getStore().checkLogin(app)) {
                builder.addHeader("Authorization", "Bearer " + token);
            }
            try {
                PackageManager pm = app.getPackageManager();
                // The version header has the form versionName_versionCode. If reading it fails,
                // the error is only logged and the request still goes out without it.
                PackageInfo pi = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
                builder.addHeader("oh_app_ver", pi.versionName + "_" + pi.versionCode);
            } catch (Exception e) {
                Trace.w(TAG, "", e);
            }
            // The build identifier is sent under the uuid header name.
            builder.addHeader("oh_uuid", android.os.Build.ID);
            builder.addHeader("oh_platform", "android");
            builder.addHeader("oh_os_ver", "" + android.os.Build.VERSION.SDK_INT);
            Request request = builder.build();
            Response response = chain.proceed(request);
            Trace.d(TAG, "url => " + request.url().toString());
            if (response != null) {
                Trace.d(TAG, "code = " + response.code());
                // A 403 clears the stored token, so later requests carry no Authorization header
                // until the user logs in again.
                if (response.code() == 403) {
                    Store.getStore().clearToken(app);
                }
            }
            return response;
        }
    }).build();

    static final Map<String, Service> serviceMap = new HashMap<>();

    private Application mCtx;

    /**
     * 获取此server的配置信息
     */
    AppConfig appConfig = null;
    /**
     * Built with its default constructor and used by getApiConfig until a remote configuration has
     * been loaded.
     */
    AppConfig.Api apiConfig = new AppConfig.Api();


    final ServiceDelegate delegate = new ServiceDelegate();
    /**
     * Bound to the fixed URL_f10 base instead of a configured URL; f10Service exposes it.
     */
    final Service service_f10;

    /**
     * Returns the cached config at once when present. Otherwise the returned Observable runs a
     * blocking request on the subscribing thread each time it is subscribed. A 2xx reply is
     * parsed, cached and emitted; any other status closes the body and completes without emitting,
     * and exceptions go to onError.
     */
    public Observable<AppConfig> getConfig() {
        if (appConfig != null) {
            return Observable.just(appConfig);
        } else {
            return Observable.create(new Observable.OnSubscribe<AppConfig>() {


                @Override
                public void call(Subscriber<? super AppConfig> subscriber) {
                    try {
                        String strUrl = String.format(URL_CFG, "1.0.9");
                        HttpUrl url = HttpUrl.parse(strUrl);
                        Request request = new Request.Builder().url(url).get().build();
                        Response resp = client.newCall(request).execute();
                        Trace.i(TAG, String.format("%s => %d:%s", request.url(), resp.code(), resp.message()));
                        if (resp.isSuccessful()) {
                            String ret = resp.body().string();
                            appConfig = GSON.fromJson(ret, AppConfig.class);
                            subscriber.onNext(appConfig);
                        } else {
                            resp.body().close();
                        }
                        subscriber.onCompleted();
                    } catch (Exception e) {
                        Trace.e(TAG, "getCfg", e);
                        subscriber.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Delegate methods read URLs through this method, so they switch from the defaults to the
     * remote URLs once getConfig has stored a config.
     */
    public AppConfig.Api getApiConfig() {
        return appConfig == null ? apiConfig : appConfig.api;
    }

    /**
     * Only service_f10 is built here; Services for configured URLs are created on demand in
     * getService.
     */
    public StockApi(Application ctx) {
        mCtx = ctx;
        service_f10 = new Retrofit.Builder().client(client).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create()).baseUrl(URL_f10).build().create(Service.class);
    }

    public static Service f10Service(Application ctx) {
        return getApi(ctx).service_f10;
    }

    /**
     * defaultService, apiService and delegateApi all return the same delegate object.
     */
    public static ServiceDelegate defaultService(Application ctx) {
        return getApi(ctx).delegate;
    }

    public static ServiceDelegate apiService(Application ctx) {
        return getApi(ctx).delegate;
    }

    public static ServiceDelegate delegateApi(Application ctx) {
        return getApi(ctx).delegate;
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static StockApi getApi(Application ctx) {
        if (sApi == null) {
            sApi = new StockApi(ctx);
        }
        return sApi;
    }


    private static boolean checkNet() {
        ConnectivityManager conn = (ConnectivityManager) sApi.mCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = conn.getActiveNetworkInfo();
        // Returns false when no network is active, otherwise whether the active one is connected.
        return ni == null ? false : ni.isConnected();
    }

    /**
     * Writes each byte as two lowercase hex digits, masking with 0xFF so negative bytes work: -1
     * becomes "ff" and 10 becomes "0a". Null or empty input returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    public static String sign(String data, String salt) {
        String s = "";
        try {
            // The HMAC key is the decimal length of the data followed by the salt: for data "{}"
            // the key is "2" plus the salt.
            String key = String.valueOf(data.length()) + salt;
            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec secret = new SecretKeySpec(key.getBytes("utf-8"), mac.getAlgorithm());
            mac.init(secret);
            // HmacSHA1 yields 20 bytes, so a signature is 40 hex characters. Any failure is logged
            // and an empty string is returned.
            byte[] digest = mac.doFinal(data.getBytes("UTF-8"));
            s = bytesToHexString(digest);
        } catch (Exception e) {
            Trace.e(TAG, "", e);
        }
        return s;
    }

    Service getService(HttpUrl url) {
        String baseUrl = String.format("%s://%s:%s", url.scheme(), url.host(), url.port());
        Service service = serviceMap.get(baseUrl);
        if (service == null) {
            Retrofit.Builder builder = new Retrofit.Builder().client(client).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            service = builder.baseUrl(baseUrl).build().create(Service.class);
            serviceMap.put(baseUrl, service);
        }
        return service;
    }

    public ServiceDelegate getDelegate() {
        return delegate;
    }

    /**
     * Every method takes the configured path with encoded=true, so its slashes are inserted as-is
     * rather than escaped into one segment.
     */
    public interface Service {
        @GET("{path}")
        Observable<GenericResponse<SessionBean>> session(@Path(value = "path", encoded = true) String path);

        @GET("{path}")
        Observable<GenericResponse<List<String>>> getStockDefault(@Path(value = "path", encoded = true) String path);
        @GET("{path}")
        Observable<GenericResponse<List<SearchInfo>>> getHotSearch(@Path(value = "path", encoded = true) String path);
        @GET("{path}")
        Observable<GenericResponse<List<SearchInfo>>> search(@Path(value = "path", encoded = true) String path, @Query("code") String code);
        @FormUrlEncoded
        @POST("{path}")
        Observable<GenericResponse<List<SearchInfo>>> saveHotSearch(@Path(value = "path", encoded = true) String path, @Field("symbol") String symbol, @Field("name") String name);

        /**
         * A general signed GET that uses the same session, data and sign query parameters as login
         * and sendCode.
         */
        @GET("{path}")
        Observable<GenericResponse> req(@Path(value = "path", encoded = true) String path, @Query("session") String session, @Query("data") String data, @Query("sign") String sign);

        @GET("{path}/{code}.json")
        Observable<F10GuDongQinKuangResp> f10GuDongQinKuang(@Path(value = "path", encoded = true) String path, @Path("code") String code);

        @GET("{path}/{code}.json")
        Observable<F10LongHuBangDanResp> f10LongHuBangDan(@Path(value = "path", encoded = true) String path, @Path("code") String code);

        @GET("{path}/{code}.json")
        Observable<F10ZibenyunzuoResp> f10ZiBenYunZuo(@Path(value = "path", encoded = true) String path, @Path("code") String code);

        @GET("{path}/{code}.json")
        Observable<F10GuBenJieGouResp> f10GuBenJieGou(@Path(value = "path", encoded = true) String path, @Path("code") String code);

        @GET("{path}/{code}.json")
        Observable<F10GongSiGaoGuanResp> f10GongSiGaoGuan(@Path(value = "path", encoded = true) String path, @Path("code") String code);


        @GET("{path}/{code}.json")
        Observable<F10DaZongJiaoYiResp> f10DaZongJiaoYi(@Path(value = "path", encoded = true) String path, @Path("code") String code);

        @GET("{path}/{year}/{month}/{code}.json")
        Observable<List<Map<String, Object>>> f10ZhuYaoZhiBiao(@Path(value = "path", encoded = true) String path, @Path("year") String year, @Path("month") String month, @Path("code") String code);

        @GET("{path}/index/{code}.json")
        Observable<List<String>> f10Index(@Path(value = "path", encoded = true) String path, @Path("code") String code);


        @GET("{path}/{code}.json")
        Observable<F10Ziliao> f10Ziliao(@Path(value = "path", encoded = true) String path, @Path("code") String code);

        @GET("{path}/{id}")
        Observable<List<NewsBean>> newsInfo(@Path(value = "path", encoded = true) String path, @Path("id") String id);

        @GET("{path}")
        Observable<Map<String, List<NewsdlBean>>> newsdl(@Path(value = "path", encoded = true) String path, @Query("stocks") String stocks);

        @GET("{path}/{market}.json")
        Observable<Map<String,List<Stock>>>   quote(@Path(value = "path", encoded = true)  String path, @Path("market") String market);

        @GET("{path}/{sdate}/{edate}")
        Observable<Map<String, List<NewsBean>>> news(@Path(value = "path", encoded = true) String path, @Path("sdate") String sdate, @Path("edate") String edate);

        @GET("{path}")
        Observable<GenericResponse<UserInfo>> login(@Path(value = "path", encoded = true) String path, @Query("session") String session, @Query("data") String data, @Query("sign") String sign);

        @GET("{path}")
        Observable<GenericResponse> sendCode(@Path(value = "path", encoded = true) String path, @Query("session") String session, @Query("data") String data, @Query("sign") String sign);

        /**
         * Adds a request Cache-Control header allowing responses up to an hour old.
         */
        @GET("{path}")
        @Headers("Cache-Control: max-age=3600")
        Observable<GenericResponse<List<String>>> getUserStocks(@Path(value = "path", encoded = true) String path, @Query("access_token") String access_token, @Query("data") String data, @Query("sign") String sign);

        /**
         * The signed portfolio upload is a form POST, so data and sign go in the body rather than
         * the URL.
         */
        @FormUrlEncoded
        @POST("{path}")
        Observable<GenericResponse> saveUserStocks(@Path(value = "path", encoded = true) String path, @Field("access_token") String access_token, @Field("data") String data, @Field("sign") String sign);

        @GET("{path}")
        Observable<GenericResponse<Map<String, List<String>>>> hotStocks(@Path(value = "path", encoded = true) String path);

        @GET("{path}")
        Observable<GenericResponse<List<BizInfo>>> kaihuInfo(@Path(value = "path", encoded = true) String path);


    }
}
