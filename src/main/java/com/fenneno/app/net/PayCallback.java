/*
 * Lets one object act both as an Rx Subscriber and as a Retrofit Callback for payment calls,
 * turning either kind of delivery into a PayResult that it forwards to onResult. Subclasses supply
 * onResult, and by default onError shows a long Toast with the message.
 */
package com.fenneno.app.net;

import android.content.Context;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import rx.Subscriber;

public abstract class PayCallback<T> extends Subscriber<PayResult.ResultWrapper<T>> implements Callback<PayResult.ResultWrapper<T>>, ICallback<PayResult<T>> {

    public Context mCtx;
    PayResult<T> result;

    public PayCallback(Context ctx) {
        this.mCtx = ctx;
    }

    public Context getCtx() {
        return mCtx;
    }

    @Override
    public void onResponse(Call<PayResult.ResultWrapper<T>> call, Response<PayResult.ResultWrapper<T>> response) {
        // Builds the PayResult from the whole HTTP response, so a non-200 status becomes the
        // result's code.
        this.onResult(new PayResult<T>().of(response));
    }

    public boolean isOk() {
        return result != null && result.isOk();
    }

    @Override
    public void onFailure(Call<PayResult.ResultWrapper<T>> call, Throwable t) {
        this.onError(t);
    }

    @Override
    public void onNext(PayResult.ResultWrapper<T> tResultWrapper) {
        // Stored so that isOk reports on the latest value delivered here.
        result = new PayResult<T>().of(tResultWrapper);
        this.onResult(result);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Toast.makeText(this.mCtx, "error:" + e.getMessage(), Toast.LENGTH_LONG).show();
    }

}
