/*
 * Wraps one string payload, set in the constructor and read through getData.
 */
package com.android.frame.net;

public class WebSocketMessage {

    String data;

    public WebSocketMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
