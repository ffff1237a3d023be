/*
 * Wraps a stock-data HTTP gateway for Android behind a single lazily created instance, exposing
 * Retrofit/RxJava observables for announcements, new listings, quotes, forecasts and access
 * tokens. The access token lives in private SharedPreferences; an OkHttp interceptor reads it on
 * every request to add a header, getToken writes it on success, and Error401Handle clears it and
 * fetches a fresh one when a call fails with HTTP 401. Several public methods reshape the raw
 * responses, for example keying quote records by symbol, or computing each new stock's change
 * against its issue price from a follow-up quote call.
 */
package service.dzh;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.frame.util.Trace;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import service.dzh.model.DynaResp;
import service.dzh.model.DzhNewStockInfo;
import service.dzh.model.DzhNewStockResp;
import service.dzh.model.DzhStkDataResp;
import service.dzh.model.NewStockResult;
import service.dzh.model.StockAnnouncemtBean;
import service.dzh.model.StockAnnouncemtResp;
import service.dzh.model.StockForecastResp;
import service.dzh.model.StockNewsResp;
import service.dzh.model.TokenResp;

public class DzhApi {
    private final static String TAG = DzhApi.class.getSimpleName();
    private ApiService apiService;
    private Application mCtx;
    public static DzhApi sApi;

    /**
     * The first call builds the instance with the given Application; later calls return that same
     * instance and ignore their argument.
     */
    public static DzhApi getApi(Application ctx) {
        if (sApi == null) {
            sApi = new DzhApi(ctx);
        }
        return sApi;
    }

    /**
     * Requests go through LoggingInterceptor so that each one picks up the stored token; the base
     * URL comes from the "dzh.api" system property when set, and Gson plus the RxJava adapter let
     * ApiService methods return typed Observables.
     */
    private DzhApi(Application ctx) {
        mCtx = ctx;

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new LoggingInterceptor())//可作为拦截器使用
                .build();
        // https://gw.yundzh.com/
        Retrofit retrofit = new Retrofit.Builder()
                 .baseUrl(System.getProperty("dzh.api", "https://gw.yundzh.com/"))
                 .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client)
                .build();
        /**创建代理对象，通过代理执行方法 */
        apiService = retrofit.create(ApiService.class);


    }

    public static ApiService getService(Application ctx) {
        return getApi(ctx).apiService;
    }

    /**
     * Meant as a doOnError side effect: it does not retry the failed request, it only resets the
     * token so that later requests carry a new one; the refresh result and any refresh error are
     * discarded.
     */
    public class Error401Handle<Throwable> implements Action1<Throwable> {

        @Override
        public void call(Throwable throwable) {
            if (throwable instanceof HttpException) {
                HttpException e = (HttpException) throwable;
                if (e.code() == 401) {
                    if (e != null) {
                        // 清空token
                        setTokenFile("");
                        getToken().subscribeOn(Schedulers.io()).subscribe(token -> {
                        }, error -> {
                        });
                    }
                }
            }
        }
    }

    public interface ApiService {
        @Headers("Cache-Control: max-age=3600")
        @GET("announcemt/stock_v2")
        Observable<StockAnnouncemtResp> getAnnouncemt(@Query("obj") String symbol,
                                                      @Query("sort") String sort,
                                                      @Query("start") int start,
                                                      @Query("count") int count);

        @GET("/newstock")
        Observable<DzhNewStockResp> newStock(
                @Query("type") int type,
                @Query("start") int start,
                @Query("count") int count,
                @Query("token") String token
        );

        @GET("token/access")
        Observable<TokenResp> getToken(@Query("appid") String appid, @Query("secret_key") String secretKey);

        @GET("quote/dyna")
        Observable<DynaResp> getDyna(@Query("obj") String obj, @Query("field") String field);

        @GET("quote/dyna")
        Observable<DynaResp> getDyna(@Query("obj") String obj, @Query("field") String field, @Query("start") int start, @Query("count") int count);

        @GET("forecasts/ggtzyb")
        @Headers("Cache-Control: max-age=3600")
        Observable<StockForecastResp> getForecast(@Query("obj") String symbol, @Query("sort") String sort);

        @GET("stock/news")
        @Headers("Cache-Control: max-age=3600")
        Observable<StockNewsResp> getNews(@Query("obj") String obj, @Query("start") int start, @Query("count") int count);

        @GET("/stkdata")
        Observable<DzhStkDataResp> stkdata(@Query("obj") String obj, @Query("field") String field, @Query("token") String token);
    }

    public Observable<List<StockAnnouncemtBean>> getAnnouncemt(String obj, int start, int count) {

        // The raw list of records is taken from element 0 of RepDataStockAnnouncemt under its
        // "Data" key, so an empty or differently shaped response fails inside map and reaches
        // subscribers as an error.
        return apiService.getAnnouncemt(obj, "desc", start, count).map(dzhAnnouncemt -> {
            List<StockAnnouncemtBean> dzhAnnouncemtInfos = new ArrayList<>();
            List<Map<String, Object>> dataList = (List<Map<String, Object>>) dzhAnnouncemt.Data.RepDataStockAnnouncemt.get(0).get("Data");
            for (Map<String, Object> data : dataList) {
                StockAnnouncemtBean info = new StockAnnouncemtBean();
                info.Date = (String) data.get("Date");
                info.Title = (String) data.get("Title");
                info.Context = (String) data.get("Context");
                // Gson parses untyped JSON numbers into Map values as Double, hence the Number
                // cast; a missing or non-numeric id is swallowed and the field keeps its default
                // value.
                try {
                    info.AnnouncemId = ((Number) data.get("AnnouncemId")).intValue();
                } catch (Exception e) {
                }
                dzhAnnouncemtInfos.add(info);
            }

            return dzhAnnouncemtInfos;
        }).doOnError(new Error401Handle<>());
    }

    /**
     * Returns "" when no token has been stored, which the interceptor treats as "send no token
     * header".
     */
    public String getTokenFile() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("dzh_token", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    /**
     * commit() writes synchronously, so the interceptor sees the new value on the very next
     * request; the boolean reports whether the write succeeded.
     */
    public boolean setTokenFile(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences("dzh_token", Context.MODE_PRIVATE);
        return sharedPreferences.edit().putString("token", token).commit();
    }

    private class LoggingInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {

            Request originRequest = chain.request();
            /**添加token请求头*/
            Request newRequest = originRequest;
            // The token is read afresh from preferences for each request, so a token saved by
            // getToken or cleared by Error401Handle takes effect immediately, without rebuilding
            // the client.
            if (!DzhApi.this.getTokenFile().equals("")) {
                Request request = chain.request()
                        .newBuilder()
                        .addHeader("REQ-TOKEN", DzhApi.this.getTokenFile())
                        .build();
                newRequest = request;
            }
            okhttp3.Response response = chain.proceed(newRequest);

            return response;
        }
    }

    /**
     * The token travels both as a query parameter here and as the interceptor's header. Work runs
     * on the io scheduler, but because observeOn precedes map, the keying step runs on the Android
     * main thread.
     */
    public Observable<Map<String, Map<String, Object>>> stkdata(@Query("obj") String obj, @Query("field") String field) {
        return apiService.stkdata(obj, field, getTokenFile())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<DzhStkDataResp, Map<String, Map<String, Object>>>() {
                    @Override
                    public Map<String, Map<String, Object>> call(DzhStkDataResp dzhNewStockResp) {
                        Map<String, Map<String, Object>> result = new HashMap<>();
                        List<Map<String, Object>> RepDataStkData = dzhNewStockResp.Data.RepDataStkData;
                        // Each record is indexed by its "Obj" value; if two records share one, the
                        // later overwrites the earlier.
                        for (Map<String, Object> record : RepDataStkData) {
                            String obj = (String) record.get("Obj");
                            result.put(obj, record);
                        }

                        return result;
                    }
                }).doOnError(throwable -> Trace.e(TAG, throwable.toString()));
    }

    /**
     * Adds the exchange prefix used as the lookup key in stkdata results: "600519" becomes
     * "SH600519", "000001" becomes "SZ000001", and "SZ000001" stays as is. The check is
     * case-sensitive, and a null code throws.
     */
    public static String withPrefixCode(String code) {
        if (!(code.startsWith("SH") || code.startsWith("SZ"))) {
            if (code.startsWith("6")) {
                code = "SH" + code;
            } else {
                code = "SZ" + code;
            }
        }
        return code;
    }

    /**
     * Inverse of withPrefixCode: "SH600519" gives "600519", while codes without an uppercase SH/SZ
     * prefix are returned unchanged.
     */
    public static String noPrefixCode(String code) {
        if ((code.startsWith("SH") || code.startsWith("SZ"))) {
            return code.substring(2);
        }

        return code;
    }

    public Observable<ArrayList<DzhNewStockInfo>> fmtNewStock(ArrayList<DzhNewStockInfo> stockInfos) {
        // Builds one comma-separated symbol list so a single stkdata call fetches every price;
        // e.g. codes 600000 and 000001 give "SH600000,SZ000001" once the trailing comma is
        // dropped.
        StringBuilder buf = new StringBuilder();
        Observable
                .from(stockInfos)
                .forEach(dzhNewStockInfo -> {
                    buf.append(withPrefixCode(dzhNewStockInfo.StockCode) + ",");
                });

        if (buf.length() > 0) {
            buf.deleteCharAt(buf.length() - 1);
        }

        // The same list is mutated in place and re-emitted. A record counts as priced only when
        // its stkdata entry has a non-null "ZuiXinJia", which is cast to Double as Gson produces
        // for JSON numbers.
        return stkdata(buf.toString(), "ZuiXinJia")
                .map(stringMapMap -> {
                    Observable
                            .from(stockInfos)
                            .forEach(dzhNewStockInfo -> {
                                String inc = dzhNewStockInfo.IncreaseTotal;
                                // IssuePrice is parsed for every stock, even those that already
                                // have IncreaseTotal, so an unparsable price turns the whole
                                // result into an error.
                                double price_issue = Double.parseDouble(dzhNewStockInfo.IssuePrice); //发行价格
                                // Only stocks without an IncreaseTotal are filled in, as a
                                // percentage rounded to two places: issue 10.00 and current 12.50
                                // give (12.50 - 10.00) * 100 / 10.00 = "25.00"; without a quote
                                // the value becomes "--".
                                if (TextUtils.isEmpty(inc)) {
                                    if (stringMapMap.get(withPrefixCode(dzhNewStockInfo.StockCode)) != null && stringMapMap.get(withPrefixCode(dzhNewStockInfo.StockCode)).get("ZuiXinJia") != null) {
                                        double curPrice = ((Double) (stringMapMap.get(withPrefixCode(dzhNewStockInfo.StockCode)).get("ZuiXinJia"))).doubleValue();
                                        double pct = (curPrice - price_issue) * 100 / price_issue;
                                        dzhNewStockInfo.IncreaseTotal = String.format("%.2f", pct); //相对发行价的涨幅
                                    } else {
                                        dzhNewStockInfo.IncreaseTotal = "--";
                                    }
                                }
                            });
                    return stockInfos;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(throwable -> Trace.e(TAG, throwable.toString()));
    }

    public Observable<NewStockResult> newStockResult() {
        // Asks for up to 50 new-stock records (type 1, start 1). As in stkdata, the date and list
        // work in map runs on the main thread.
        return apiService.newStock(1, 1, 50, getTokenFile())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(dzhNewStockResp -> {
                    SimpleDateFormat df_buy = new SimpleDateFormat("yyyy-MM-dd");
                    Date now = new Date();
                    String strToday = df_buy.format(now);
                    // Setting DAY_OF_WEEK moves the date to Friday of the current calendar week,
                    // whose first day depends on the locale. Offsets are in milliseconds, one day
                    // being 86400000, so last is the following Friday (+7 days), wweekends gets
                    // the Saturday and Sunday after it (+8, +9), and sat/sun are this week's
                    // weekend (+1, +2).
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(now);
                    calendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                    Date friday = calendar.getTime();
                    Date last = new Date(friday.getTime() + 604800000L);
                    String strLast = df_buy.format(last);
                    NewStockResult result = new NewStockResult(strToday, strLast);
                    result.wweekends.add(df_buy.format(new Date(friday.getTime() + 691200000L)));
                    result.wweekends.add(df_buy.format(new Date(friday.getTime() + 777600000L)));

                    String sat = df_buy.format(new Date(friday.getTime() + 86400000L));
                    String sun = df_buy.format(new Date(friday.getTime() + 172800000L));
                    // Walks the days 1 to 14 ahead of today two at a time; zero-padded yyyy-MM-dd
                    // strings compare in date order, so the loop stops when the first day of a
                    // pair falls after strLast. Only this week's Saturday and Sunday are left out
                    // of calendarKeys.
                    for (int i = 0; i < 14; i += 2) {
                        Date date = new Date(now.getTime() + 86400000 * (i + 1));
                        String key = df_buy.format(date);
                        if (key.compareTo(strLast) > 0) {
                            break;
                        }
                        if (!(key.equalsIgnoreCase(sat) || key.equalsIgnoreCase(sun))) {

                            result.calendarKeys.add(key);
                        }

                        date = new Date(now.getTime() + 86400000 * (i + 2));
                        key = df_buy.format(date);
                        if (!(key.equalsIgnoreCase(sat) || key.equalsIgnoreCase(sun))) {

                            result.calendarKeys.add(key);

                        }
                    }
                    // Stocks that traded today or earlier are copied into tradeList, and every
                    // stock is also passed to result.filter with today's date. Any exception,
                    // including null response data, is swallowed, leaving whatever was collected
                    // before it.
                    try {
                        Observable
                                .from(dzhNewStockResp.Data.RepDataNewStockInfo)
                                .forEach(stock -> {
                                    String TradeDate = stock.TradeDate;
                                    if (!TextUtils.isEmpty(TradeDate) && TradeDate.compareTo(strToday) <= 0) {
                                        result.tradeList.add(stock.copy());
                                    }
                                    result.filter(result, stock, strToday);
                                });
                    } catch (Exception e) {

                    }
                    // Reverses the string comparison so tradeList runs newest TradeDate first.
                    Collections.sort(result.tradeList, (lhs, rhs) -> -((lhs.TradeDate).compareTo(rhs.TradeDate)));
                    return result;
                }).doOnError(throwable -> Trace.e(TAG, throwable.toString()));
    }

    /**
     * 请求token
     */
    public Observable<TokenResp> getToken() {
        return apiService.getToken("YOUR_APP_ID", "YOUR_SECRET_KEY")
                .map(token -> {
                    // The token is saved only when Err is 0; a failed token response is still
                    // emitted unchanged, so callers must check Err themselves.
                    if (token.Err == 0) {
                        setTokenFile(token.getToken());
                    }
                    return token;
                }).doOnError(throwable -> Trace.e(TAG, throwable.toString()));
    }

    public Observable<List<StockForecastResp.Data.RepDataGeGuTouZiYanBaoOutPut.ForecastData>> getForecast(String symbol) {
        return apiService.getForecast(symbol, "desc").map(dzhForecast -> {
            List<StockForecastResp.Data.RepDataGeGuTouZiYanBaoOutPut.ForecastData> data = null;
            // Takes the data list of the first forecast output; when any level of the chain is
            // null the exception is printed and null is emitted instead of an error.
            try {
                data = dzhForecast.getData().getRepDataGeGuTouZiYanBaoOutPut().get(0).getData();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return data;
        }).doOnError(new Error401Handle<>());
    }

    /**
     * Shorthand for a dyna quote that asks only for the "JunJia" field, with the same 401 token
     * reset as the other calls.
     */
    public Observable<DynaResp> getDyna(String obj) {
        return apiService.getDyna(obj, "JunJia").doOnError(new Error401Handle<>());
    }

    /**
     * Paged form of getDyna where the caller chooses the fields, start and count; a 401 failure
     * triggers the same token reset.
     */
    public Observable<DynaResp> getDyna(String obj, String field, int start, int count) {
        return apiService.getDyna(obj, field, start, count).doOnError(new Error401Handle<>());
    }
}
