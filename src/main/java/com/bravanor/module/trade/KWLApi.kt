/*
 * Gives lazily created, cached access to a Retrofit service for the KWL trade endpoints. A shared
 * OkHttp client logs each request url, and the shared Retrofit builder adds Gson conversion and
 * RxJava call adaptation. The service getter fixes the base url and creates the KWLService only on
 * first access.
 */
package com.bravanor.module.trade

import com.android.frame.util.Trace
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Lazily created Retrofit access to the KWL trade service
 */
class KWLApi {


    companion object {
        val TAG: String = KWLApi::class.java.simpleName
        private var _service: KWLService? = null
        private var _api: KWLApi? = null
        /** Logs the url of every request */
        internal val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val builder = chain.request().newBuilder()
                    // The request is rebuilt unchanged from its builder; only its url is logged
                    // before the chain proceeds.
                    val request = builder.build()
                    Trace.d(TAG, "url:" + request.url())
                    chain.proceed(request)
                }.build()

        internal val builder: Retrofit.Builder = Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())

        val service: KWLService
            get() {
                // Later reads reuse the cached instance, so the base url is applied to the shared
                // builder once.
                if (_service == null) {
                    _service = builder.baseUrl(URL_HTTP_KWL)
                            .build().create(KWLService::class.java)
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
    }

}
