package com.bravanor.module.trade

import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path
import rx.Observable

interface KWLService {
    /**
     * Requests the broker list of the given channel
     */
    @POST("/{channel}/common/kesb_req")
    fun listUrl(@Path("channel") channel:Int = CHANNEL, @Body body: RequestBody): Observable<KWLResponse<List<KWLBroker>>>
}
