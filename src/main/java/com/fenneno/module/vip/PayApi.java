package com.fenneno.module.vip;

import com.fenneno.app.bean.UserInfo;
import com.fenneno.app.net.OrderInfo;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Client of the VIP pay service on the pay server (same host as com.fenneno.app.net.PayApi).
 */
public class PayApi {

    private PayApi() {
    }

    static PayService apiService;

    public static PayService getService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl("http://pay.stockapp.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build().create(PayService.class);
        }
        return apiService;
    }

    public interface PayService {

        /**
         * Order for a VIP card of type (1 month, 2 year); message is the Alipay order string.
         */
        @GET("/pay/alipay/V2/buildSign.do")
        Observable<PayResp<String>> alipayV2(
                @Query("type") int type,
                @Query("token") String token
        );

        /**
         * The user's paid orders; end_time is the VIP expiry.
         */
        @GET("/pay/order/list.do")
        Observable<PayResp<List<PayRecordBean>>> listOrder(
                @Query("token") String token
        );

        @GET("/pay/wechatpay/V2/orderquery.do")
        Observable<PayResp<OrderInfo>> queryOrder(
                @Query("out_trade_no") String orderId
        );

        /**
         * The user's VIP state: leaguer, start_time and end_time of the message.
         */
        @GET("/pay/user/info.do")
        Observable<PayResp<UserInfo>> userInfo(
                @Query("token") String token
        );
    }
}
