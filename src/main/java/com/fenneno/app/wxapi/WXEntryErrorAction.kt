/*
 * Turns an Rx error into a toast: for an HttpException it parses the error body as JSON and shows
 * its errtext field.
 */
package com.fenneno.app.wxapi

import com.fenneno.app.utils.Toast

import org.json.JSONObject

import retrofit2.adapter.rxjava.HttpException

import rx.functions.Action1

internal class WXEntryErrorAction(private val activity: WXEntryActivity) : Action1<Throwable> {

    override fun call(throwable: Throwable) {
        // A failure to read the body, malformed JSON or a missing errtext is swallowed here, so no
        // toast appears.
        try {
            if (throwable is HttpException) {
                val err = throwable.response().errorBody().string()
                val obj = JSONObject(err)
                val errmsg = obj.getString("errtext")
                Toast.show(activity, errmsg)
            }
        } catch (e: Exception) {

        }

    }
}
