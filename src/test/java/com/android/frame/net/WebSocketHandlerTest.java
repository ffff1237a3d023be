/*
 * Checks how WebSocketHandler passes socket events on to an OnWebSocketListener. Each listener
 * call is recorded as a string, and the whole sequence is compared at the end.
 */
package com.android.frame.net;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class WebSocketHandlerTest {

    @Test
    public void registerResetsThenStartsAndOnlyKnownStatesReachTheListener() {
        List<String> calls = new ArrayList<>();
        WebSocketHandler handler = new WebSocketHandler(new OnWebSocketListener() {
            public void onStartMessage() { calls.add("start"); }
            public void onReceiveMessage(WebSocketEvent event) { calls.add("receive " + event.getData()); }
            public void onCancelMessage() { calls.add("cancel"); }
            public void doRequest() { calls.add("request"); }
        });
        // Register must first call cancel and then start, which accounts for the first two
        // entries.
        handler.register();
        handler.onEvent(new WebSocketEvent(101));
        handler.onEvent(new WebSocketEvent(102, "{\"Qid\":\"q\"}"));
        handler.onEvent(new WebSocketEvent(103));
        handler.unregister();
        // Events 101 and 102 give start and receive, event 103 gives nothing, and unregister gives
        // cancel. The listener's doRequest is never reached.
        assertEquals(Arrays.asList("cancel", "start", "start", "receive {\"Qid\":\"q\"}", "cancel"), calls);
    }
}
