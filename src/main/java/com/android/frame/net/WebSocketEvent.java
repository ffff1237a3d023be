package com.android.frame.net;

/**
 * Posted on the bus by the socket client: state 101 when the socket opens, 102 with the text of
 * each received frame.
 */
public class WebSocketEvent {

    final int state;
    final String data;

    public WebSocketEvent(int state) {
        this(state, null);
    }

    public WebSocketEvent(int state, String data) {
        this.state = state;
        this.data = data;
    }

    public int getState() {
        return state;
    }

    /**
     * The frame text for state 102, null for 101.
     */
    public String getData() {
        return data;
    }
}
