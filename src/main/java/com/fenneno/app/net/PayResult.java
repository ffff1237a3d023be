/*
 * Turns a payment reply into a code, a message, typed data and an optional Throwable. The of
 * overloads chain: an HTTP Response is checked for status 200, its body (a ResultWrapper) is
 * unwrapped to its inner PayResult, and that result's fields are copied into this. A null response
 * or wrapper sets a fixed numeric code instead of throwing, and isOk accepts 200 or 57345.
 */
package com.fenneno.app.net;

import com.google.gson.Gson;

import retrofit2.Response;

public class PayResult<T> {

    private static final String TAG = PayResult.class.getSimpleName();

    private static Gson gson = new Gson();

    private int code;
    private String message;
    private T data;
    private Throwable exception;

    public PayResult() {
    }

    public PayResult<T> of(Response<ResultWrapper<T>> resp) {
        if (resp == null) {
            // A null response sets only this code and leaves the message null.
            this.code = 57350;
            return this;
        }

        // Example: HTTP 500 sets code 500 and message "error:500", and the body is never read.
        if (resp.code() != 200) {
            this.code = resp.code();
            this.message = "error:" + resp.code();
        } else
            this.of(resp.body());
        return this;
    }

    public PayResult<T> of(ResultWrapper<T> resultWrapper) {
        if (resultWrapper != null) {
            PayResult<T> r1 = resultWrapper.getResult();
            this.of(r1);
        } else {
            // A null wrapper, including a null response body, sets this code.
            this.code = 57347;
        }
        return this;
    }

    /**
     * Copies every field of result into this and returns this.
     */
    public PayResult<T> of(PayResult<T> result) {
        code = result.code;
        message = result.message;
        data = result.data;
        setException(result.exception);
        return this;
    }

    /**
     * Builds a new result with one of the codes isOk accepts, leaving this instance unchanged.
     */
    public PayResult ok(String message) {
        return new PayResult(57345, message, null);
    }

    public PayResult of(int code, String message) {
        return new PayResult(code, message, null);
    }

    public static PayResult of(int code, String message, Throwable exception) {
        PayResult res = new PayResult(code, message, null);
        res.setException(exception);
        return res;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public PayResult(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public boolean isOk() {
        return getCode() == 200 || getCode() == 57345;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Throwable getException() {
        return exception;
    }

    /**
     * Matches a JSON body whose payload sits under a "result" key, which Gson fills through the
     * converter.
     */
    public static class ResultWrapper<T> {
        private PayResult<T> result;

        public PayResult<T> getResult() {
            return result;
        }

        public void setResult(PayResult<T> result) {
            this.result = result;
        }
    }
}
