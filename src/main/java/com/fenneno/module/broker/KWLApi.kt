/*
 * Holds the endpoints, channel and shared Gson for the remote broker service, along with a single
 * Retrofit-backed KWLService. The companion builds a logging OkHttp client and a Retrofit builder
 * that uses a Gson converter and an RxJava call adapter. On first access, the service getter sets
 * the base URL and creates the service.
 */
package com.fenneno.module.broker

import com.android.frame.util.Trace
import com.google.gson.Gson

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory

val KEY = "YOUR_KWL_SIGN_KEY"
val CHANNEL = 88
val VERSION = "1.0"
val GSON = Gson()
val URL_HTTP_KWL = "http://203.0.113.37:8081"
/**
 * CHANNEL is built into the string once; %d and %s are left to be filled by String.format with the
 * company id and name.
 */
val URL_OPEN_KWL = "http://203.0.113.37:9911/openAcct/app/index.html#/comInfo?channel=$CHANNEL&model=sdk&company=%d&company_name=%s"

class KWLApi {
    companion object {
        private var _api: KWLApi? = null
        private var _service :KWLService? = null

        val TAG : String = KWLApi::class.java.simpleName

        /**
         * Created on first access and then cached, so each later caller gets the same instance.
         */
        val service: KWLService
            get() {
                if (_service == null) {
                    _service = builder.baseUrl(URL_HTTP_KWL).build().create(KWLService::class.java)
                }
                return _service!!
            }
        val api: KWLApi
            get() {
                if (_api == null) {
                    _api = KWLApi()
                }
                return _api!!
            }

         /**
          * Passes each request through unchanged and only logs its URL.
          */
         internal val client: OkHttpClient = OkHttpClient.Builder()
                .addInterceptor({ chain ->
                    val builder = chain.request().newBuilder()
                    val request = builder.build()
                    Trace.d(TAG, "url:" + request.url())
                    chain.proceed(request)
                }).build()
         /**
          * The base URL is not set here; it is added when the service getter builds the service.
          */
         internal val builder: Retrofit.Builder = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())


    }
}
