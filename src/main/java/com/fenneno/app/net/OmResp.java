/*
 * Same envelope as GenericResponse, with the same fields and behavior: status from the JSON key
 * "status", a message, typed data and a local Throwable. isOk accepts 0 or Errors.OK and clears
 * the stored token on 403, and the static of factories build failure responses without data.
 */
package com.fenneno.app.net;

import com.google.gson.annotations.SerializedName;
import com.fenneno.app.AppLike;
import com.fenneno.app.Store;
import com.fenneno.app.utils.Errors;

public class OmResp<T> {

    private static final String TAG = OmResp.class.getSimpleName();
    @SerializedName("status")
    private int status;
    private String message;
    private T data;


    /**
     * Set only through setException, of(result) and the three-argument factory.
     */
    private Throwable exception;

    public OmResp() {
    }

    public OmResp(int code, T data) {
        this(code, "", data);
    }

    public OmResp(int code, String message, T data) {
        this.status = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Overwrites all four fields from result and returns this; a null argument throws
     * NullPointerException.
     */
    public OmResp<T> of(OmResp<T> result) {
        status = result.status;
        message = result.message;
        data = result.data;
        setException(result.exception);
        return this;
    }

    /**
     * Returns a new instance with status Errors.OK and leaves this one unchanged.
     */
    public OmResp ok(String message) {
        return new OmResp(Errors.OK, message, null);
    }

    public static OmResp of(int code, String message) {
        return new OmResp(code, message, null);
    }

    public static OmResp of(int code, String message, Throwable exception) {
        OmResp res = new OmResp(code, message, null);
        res.setException(exception);
        return res;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public void checkErr() {
    }

    public boolean isOk() {
        // 403 means the token is no longer valid
        if (getStatus() == 403) {
            Store.getStore().clearToken(AppLike.getLike().getApplication());
        }
        // Any status other than 0 or Errors.OK counts as failure, including 403 after its token
        // clear.
        return getStatus() == 0 || getStatus() == Errors.OK;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
}
