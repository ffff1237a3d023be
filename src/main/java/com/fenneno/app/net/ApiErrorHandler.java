/*
 * Logs every throwable passed to call and, only for an HTTP error with status 403, clears the
 * stored token through Store; DEFAULT is one shared stateless instance.
 */
package com.fenneno.app.net;

import com.android.frame.util.Trace;
import com.fenneno.app.AppLike;
import com.fenneno.app.Store;

import retrofit2.adapter.rxjava.HttpException;

import rx.functions.Action1;

public class ApiErrorHandler implements Action1<Throwable> {

    public static final String TAG = ApiErrorHandler.class.getSimpleName();
    public static final ApiErrorHandler DEFAULT = new ApiErrorHandler();

    @Override
    public void call(Throwable e) {
        // The empty-string prefix yields "null" when getMessage returns null.
        Trace.e(TAG, "" + e.getMessage());
        if (e instanceof HttpException) {
            HttpException exp = (HttpException) e;
            if (exp.code() == 403) {
                Store.getStore().clearToken(AppLike.getLike().getApplication());
            }
        }
    }
}
