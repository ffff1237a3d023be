/*
 * Retrofit endpoint that posts a prebuilt body to the channel's kesb_req path and emits the
 * broker-list answer as an Observable.
 */
package com.fenneno.module.broker

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

interface KWLService {
    @POST("/{channel}/common/kesb_req")
    fun listUrl(@Path("channel") channel: Int = 88, @Body body: RequestBody): Observable<KWLResponse<MutableList<KWLBroker>>>
}
