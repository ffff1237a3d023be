package com.fenneno.module.vip;

/**
 * Reply of the VIP pay service: status 200 is success, message carries the data and end_time the
 * VIP expiry where the call reports one.
 */
public class PayResp<T> {

    private int status;
    private T message;
    private String end_time;

    public boolean isOk() {
        return status == 200;
    }

    public int getStatus() {
        return status;
    }

    public T getMessage() {
        return message;
    }

    public String getEnd_time() {
        return end_time;
    }
}
