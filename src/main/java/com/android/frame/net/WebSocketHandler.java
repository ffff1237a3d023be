/*
 * Bridges socket events posted on the shared bus to a single OnWebSocketListener. register
 * subscribes through BusProvider, then cancels before starting so any earlier session is closed
 * first. unregister unsubscribes and cancels. Events are delivered on an EventBus background
 * thread and routed by their state code.
 */
package com.android.frame.net;

import com.android.frame.util.BusProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class WebSocketHandler {

    final OnWebSocketListener listener;

    public WebSocketHandler(OnWebSocketListener listener) {
        if (listener == null)
            throw new NullPointerException("OnWebSocketListener cannot be null");
        this.listener = listener;
    }

    public void register() {
        BusProvider.getInstance().register(this);
        listener.onCancelMessage();
        listener.onStartMessage();
    }

    public void unregister() {
        BusProvider.getInstance().unregister(this);
        listener.onCancelMessage();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(WebSocketEvent event) {
        // State 101 restarts the listener, 102 hands the event over, and every other state is
        // ignored.
        switch (event.getState()) {
            case 101:
                listener.onStartMessage();
                break;
            case 102:
                listener.onReceiveMessage(event);
                break;
        }
    }

}
