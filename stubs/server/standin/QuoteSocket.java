package standin;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The quote service's websocket, /ws?token=T. Each text message is a request path with its query,
 * ending with sub=0|1 and qid=Q; the answer carries Qid Q, Err (0, or 1 for an unknown request or
 * code, 401 without a valid token) and the Data of QuoteApi. With sub=1 the request is answered
 * again every PUSH ms while its answer changes, until /cancel?qid=Q, another request under Q, or
 * the socket closes.
 */
final class QuoteSocket implements StandIn.WsHandler {

    static final long PUSH = 3000;
    static final ScheduledExecutorService TIMER = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "quote-push");
        t.setDaemon(true);
        return t;
    });

    /** One request of a socket, answered once or pushed. */
    static final class Sub {
        final StandIn.WsSession session;
        final String path, qid;
        final Map<String, String> query;
        final Map<String, Object> state = new HashMap<>();
        volatile boolean stopped;
        ScheduledFuture<?> future;
        String last;
        int counter;

        Sub(StandIn.WsSession session, String path, Map<String, String> query) {
            this.session = session;
            this.path = path;
            this.query = query;
            this.qid = query.containsKey("qid") ? query.get("qid") : "";
        }

        synchronized void push() {
            if (stopped) {
                if (future != null) future.cancel(false);
                return;
            }
            try {
                Object data = QuoteApi.answer(path, query, state, System.currentTimeMillis());
                if (data == QuoteApi.NOTHING) return;
                if (data == null && counter > 0) return;
                String body = StandIn.GSON.toJson(data);
                if (body.equals(last)) return;
                last = body;
                counter++;
                session.send("{\"Qid\":" + StandIn.GSON.toJson(qid) + ",\"Err\":" + (data == null ? 1 : 0)
                        + ",\"Counter\":" + counter + ",\"Data\":" + body + "}");
            } catch (IOException e) {
                stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        void stop() {
            stopped = true;
            if (future != null) future.cancel(false);
        }
    }

    /** Refuses the upgrade unless its token parameter names a live token of the token service. */
    public boolean accept(StandIn.Request r) {
        return QuoteHttp.valid(r.params.get("token"));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Sub> subs(StandIn.WsSession s) {
        synchronized (s.state) {
            return (Map<String, Sub>) s.state.computeIfAbsent("quote.subs", k -> new HashMap<String, Sub>());
        }
    }

    @Override
    public void message(StandIn.WsSession s, String text) throws IOException {
        int i = text.indexOf('?');
        String path = i < 0 ? text.trim() : text.substring(0, i).trim();
        Map<String, String> query = new LinkedHashMap<>();
        StandIn.parse(i < 0 ? "" : text.substring(i + 1).trim(), query);
        Sub sub = new Sub(s, path, query);
        Map<String, Sub> subs = subs(s);
        synchronized (subs) {
            Sub old = subs.remove(sub.qid);
            if (old != null) old.stop();
        }
        if (path.equals("/cancel")) return;
        StandIn.Request upgrade = (StandIn.Request) s.state.get("request");
        if (upgrade != null && !QuoteHttp.valid(upgrade.params.get("token"))) {
            s.send("{\"Qid\":" + StandIn.GSON.toJson(sub.qid) + ",\"Err\":401,\"Counter\":1}");
            return;
        }
        if ("1".equals(query.get("sub"))) {
            synchronized (subs) {
                subs.put(sub.qid, sub);
            }
            sub.future = TIMER.scheduleWithFixedDelay(sub::push, PUSH, PUSH, TimeUnit.MILLISECONDS);
        }
        sub.push();
    }

    @Override
    public void closed(StandIn.WsSession s) {
        Map<String, Sub> subs = subs(s);
        synchronized (subs) {
            for (Sub sub : subs.values()) sub.stop();
            subs.clear();
        }
    }
}
