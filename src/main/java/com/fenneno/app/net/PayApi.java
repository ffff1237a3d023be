/*
 * Lazily builds one Retrofit client for the payment host and hands out its PayService, whose calls
 * return RxJava Observables parsed by Gson. On first use, getService creates an OkHttp client with
 * a logging interceptor and caches the built service in a static field.
 */
package com.fenneno.app.net;

import com.android.frame.util.Trace;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public class PayApi {

    private static final String TAG = PayApi.class.getSimpleName();

    private PayApi() {
    }

    static PayApi sClient = null;

    static PayService apiService;

    /**
     * Shared builder holding the base URL, the Gson converter and the Rx call adapter; getService
     * attaches the client before building.
     */
    static final Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl("http://pay.stockapp.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create());

    public static PayService getService() {
        if (sClient == null) {
            sClient = new PayApi();
        }
        // Creation is guarded only by this null check, so the first call pays the setup cost and
        // later calls reuse the cached service.
        if (apiService == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new LoggingInterceptor())
                    .build();
            apiService = builder.client(okHttpClient).build().create(PayService.class);
        }
        return apiService;
    }

    /**
     * Logs each outgoing URL, then passes the request on with the same contents.
     */
    private static class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder builder = original.newBuilder();
            Request request = builder.build();

            // the token query parameter is kept out of the log
            Trace.i(TAG, "url = " + request.url().newBuilder().removeAllQueryParameters("token").build().toString());

            Response response = chain.proceed(request);
            return response;
        }


    }


    public interface PayService {

        /**
         * Paths begin with a slash, so Retrofit resolves them from the host root rather than under
         * the base URL's path.
         */
        @GET("/payargs/ali/get")
        Observable<AliOrderBean> alipayV2();

        /**
         * fee is a double here but an int in wxpayOrder, so each method takes the amount in a
         * different numeric type.
         */
        @GET("/pay/alipay/buildSign.do")
        Observable<PayResult<AlipayOrderInfo>> alipayOrder(
                @Query("fee") double fee,
                @Query("type") int type,
                @Query("token") String token
        );

        @GET("/pay/wechatpay/V2/orderquery.do")
        Observable<PayResult<OrderInfo>> queryOrder(
                @Query("out_trade_no") String orderId
        );

        @GET("/pay/wechatpay/V2/unifiedorder.do")
        Observable<PayResult<OrderInfo>> wxpayOrder(
                @Query("fee") int fee,
                @Query("type") int type,
                @Query("token") String token
        );

    }

}
