/*
 * Generic envelope for an API reply: a numeric status, a message, a typed data payload and an
 * optional local Throwable. Gson fills status from the JSON key "status". isOk treats 0 or
 * Errors.OK as success and also clears the stored token whenever status is 403. The static of
 * factories build responses without data to report failures locally.
 */
package com.fenneno.app.net;

import com.google.gson.annotations.SerializedName;
import com.fenneno.app.AppLike;
import com.fenneno.app.Store;
import com.fenneno.app.utils.Errors;

public class GenericResponse<T> {

    private static final String TAG = GenericResponse.class.getSimpleName();
    @SerializedName("status")
    private int status;
    private String message;
    private T data;


    /**
     * Holds a local error next to the status; it is set only through setException, of(result) and
     * the three-argument factory.
     */
    private Throwable exception;

    public GenericResponse() {
    }

    public GenericResponse(int code, T data) {
        this(code, "", data);
    }

    public GenericResponse(int code, String message, T data) {
        this.status = code;
        this.message = message;
        this.data = data;
    }

    /**
     * Copies every field of result into this instance and returns this for chaining; a null result
     * throws NullPointerException.
     */
    public GenericResponse<T> of(GenericResponse<T> result) {
        status = result.status;
        message = result.message;
        data = result.data;
        setException(result.exception);
        return this;
    }

    /**
     * Ignores this object's state and returns a new response with no data and status Errors.OK.
     */
    public GenericResponse ok(String message) {
        return new GenericResponse(Errors.OK, message, null);
    }

    public static GenericResponse of(int code, String message) {
        return new GenericResponse(code, message, null);
    }

    public static GenericResponse of(int code, String message, Throwable exception) {
        GenericResponse res = new GenericResponse(code, message, null);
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
        // Example: status 0 or Errors.OK returns true, while 403 returns false after the token has
        // been cleared.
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
