/*
 * Callbacks WebSocketHandler invokes on register, unregister and incoming socket events.
 */
package com.android.frame.net;

public interface OnWebSocketListener {

    void onStartMessage();
    void onReceiveMessage(WebSocketEvent event);
    void onCancelMessage();
    void doRequest();
}
