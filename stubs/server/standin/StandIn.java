/*
 * Listens on the loopback address at PORT and gives each accepted connection its own daemon
 * thread, which reads HTTP/1.1 requests in a keep-alive loop, parsing headers, the query and any
 * form body into params. Plain requests go to the Handler registered for their host through route;
 * a missing handler or a null answer becomes 404, and a thrown exception becomes 500. Upgrade
 * requests go to the WsHandler registered through routeWs, which may refuse them. After the
 * handshake, frames are read and unmasked, and fragments are joined into text messages for the
 * handler. Pings are answered with pongs, a close frame ends the loop, and closed always runs
 * last.
 */
package standin;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the servers the app talks to (app back end, quote service, pay server, KWL broker
 * service, video queue). It is an HTTP proxy on this machine: the JVM's http.proxyHost/Port point
 * the app at it, and it answers each request by its host and path, computing the answer from the
 * request and from its own data files under stubs/server/data. WebSocket upgrades are answered on
 * the same port. Start it with {@link #main} or {@link #start}.
 */
public class StandIn {

    public static final int PORT = Integer.getInteger("standin.port", 18080);

    /** One HTTP request as the proxy received it. */
    public static class Request {
        public String method, host, path, query = "";
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        public String body() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        public int intParam(String name, int def) {
            String v = params.get(name);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static class Response {
        public final int status;
        public final String type;
        public final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response json(Object o) {
            String s = o instanceof String ? (String) o : GSON.toJson(o);
            return new Response(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Response status(int code, String text) {
            return new Response(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers the plain HTTP requests for one host. Returns null for a path it does not serve. */
    public interface Handler {
        Response handle(Request r) throws Exception;
    }

    /** Answers the messages of one WebSocket connection. */
    public interface WsHandler {
        default boolean accept(Request r) {
            return true;
        }

        void message(WsSession s, String text) throws Exception;

        void closed(WsSession s);
    }

    /** One open WebSocket: text frames out, unmasked as a server sends them. */
    public static class WsSession {
        final OutputStream out;
        public final Map<String, Object> state = new HashMap<>();
        volatile boolean open = true;

        WsSession(OutputStream out) {
            this.out = out;
        }

        public boolean isOpen() {
            return open;
        }

        public synchronized void send(String text) throws IOException {
            if (!open) return;
            byte[] b = text.getBytes(StandardCharsets.UTF_8);
            out.write(0x81);
            if (b.length < 126) {
                out.write(b.length);
            } else if (b.length < 65536) {
                out.write(126);
                out.write(b.length >> 8);
                out.write(b.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) out.write((int) ((long) b.length >> (8 * i)) & 0xff);
            }
            out.write(b);
            out.flush();
        }
    }

    public static final Gson GSON = new Gson();
    static final Map<String, Handler> HANDLERS = new HashMap<>();
    static final Map<String, WsHandler> WS_HANDLERS = new HashMap<>();
    private static ServerSocket server;

    static {
        Hosts.register();
    }

    public static void route(String host, Handler h) {
        HANDLERS.put(host, h);
    }

    public static void routeWs(String host, WsHandler h) {
        WS_HANDLERS.put(host, h);
    }

    /** Starts the proxy once per JVM on 127.0.0.1:{@link #PORT}; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        try {
            server = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        } catch (java.net.BindException e) {
            return; // already up: started by another class loader of this JVM, or by hand
        }
        Thread t = new Thread(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    Thread c = new Thread(() -> serve(s), "standin-conn");
                    c.setDaemon(true);
                    c.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin");
        t.setDaemon(!Boolean.getBoolean("standin.foreground"));
        t.start();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("standin.foreground", "true");
        start();
        System.out.println("stand-in server: proxy on 127.0.0.1:" + PORT);
    }

    static void serve(Socket s) {
        try (Socket sock = s) {
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            while (true) {
                Request r = read(in);
                if (r == null) return;
                if ("CONNECT".equals(r.method)) {
                    write(out, Response.status(501, "https is not served; use the ws setting"), true);
                    return;
                }
                if ("websocket".equalsIgnoreCase(r.headers.get("upgrade"))) {
                    websocket(r, in, out);
                    return;
                }
                Response resp;
                try {
                    Handler h = HANDLERS.get(r.host);
                    resp = h == null ? null : h.handle(r);
                    if (resp == null) resp = Response.status(404, "not served: " + r.host + r.path);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = Response.status(500, String.valueOf(e));
                }
                if (Boolean.getBoolean("standin.log")) System.out.println("standin: " + r.method + " " + r.host + r.path + "?" + r.query + " -> " + resp.status);
                boolean close = "close".equalsIgnoreCase(r.headers.get("connection"));
                write(out, resp, close);
                if (close) return;
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString("UTF-8");
    }

    static Request read(InputStream in) throws IOException {
        String first = line(in);
        if (first == null || first.isEmpty()) return null;
        String[] parts = first.split(" ");
        Request r = new Request();
        r.method = parts[0];
        String h;
        while ((h = line(in)) != null && !h.isEmpty()) {
            int i = h.indexOf(':');
            if (i > 0) r.headers.put(h.substring(0, i).trim().toLowerCase(), h.substring(i + 1).trim());
        }
        String target = parts[1];
        if ("CONNECT".equals(r.method)) {
            r.host = target;
            return r;
        }
        URI uri = URI.create(target.replace("|", "%7C").replace(" ", "%20").replace("{", "%7B").replace("}", "%7D")
                .replace("[", "%5B").replace("]", "%5D").replace("\"", "%22"));
        r.host = uri.getHost() != null ? uri.getHost() : r.headers.getOrDefault("host", "");
        int port = uri.getHost() != null ? uri.getPort() : -1;
        if (port > 0 && port != 80) r.host += ":" + port;
        if (uri.getHost() == null && r.host.endsWith(":80")) r.host = r.host.substring(0, r.host.length() - 3);
        r.path = uri.getRawPath();
        r.query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
        parse(r.query, r.params);
        String len = r.headers.get("content-length");
        if (len != null) {
            r.body = new byte[Integer.parseInt(len)];
            int off = 0;
            while (off < r.body.length) {
                int n = in.read(r.body, off, r.body.length - off);
                if (n < 0) break;
                off += n;
            }
        } else if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            String size;
            while ((size = line(in)) != null && Integer.parseInt(size.trim(), 16) > 0) {
                int n = Integer.parseInt(size.trim(), 16);
                for (int i = 0; i < n; i++) b.write(in.read());
                line(in);
            }
            line(in);
            r.body = b.toByteArray();
        }
        String type = r.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) parse(r.body(), r.params);
        return r;
    }

    static void parse(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            try {
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                into.put(k, v);
            } catch (Exception ignored) {
            }
        }
    }

    static void write(OutputStream out, Response r, boolean close) throws IOException {
        String head = "HTTP/1.1 " + r.status + " " + (r.status == 200 ? "OK" : "Status") + "\r\n"
                + "Content-Type: " + r.type + "\r\n"
                + "Content-Length: " + r.body.length + "\r\n"
                + (close ? "Connection: close\r\n" : "") + "\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(r.body);
        out.flush();
    }

    static void websocket(Request r, InputStream in, OutputStream out) throws IOException {
        WsHandler h = WS_HANDLERS.get(r.host);
        if (h == null) {
            write(out, Response.status(404, "no websocket at " + r.host), true);
            return;
        }
        if (!h.accept(r)) {
            write(out, Response.status(401, "refused"), true);
            return;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                    (r.headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
        } catch (Exception e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        WsSession s = new WsSession(out);
        s.state.put("request", r);
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        try {
            while (true) {
                int b0 = in.read(), b1 = in.read();
                if (b0 < 0 || b1 < 0) break;
                long len = b1 & 0x7f;
                if (len == 126) len = (in.read() << 8) | in.read();
                else if (len == 127) {
                    len = 0;
                    for (int i = 0; i < 8; i++) len = (len << 8) | in.read();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) for (int i = 0; i < 4; i++) mask[i] = (byte) in.read();
                byte[] payload = new byte[(int) len];
                for (int i = 0; i < len; i++) payload[i] = (byte) (in.read() ^ mask[i % 4]);
                int op = b0 & 0x0f;
                if (op == 8) {
                    synchronized (s) {
                        out.write(new byte[]{(byte) 0x88, 0});
                        out.flush();
                    }
                    break;
                } else if (op == 9) {
                    synchronized (s) {
                        out.write(0x8a);
                        out.write(payload.length);
                        out.write(payload);
                        out.flush();
                    }
                } else if (op == 1 || op == 0 || op == 2) {
                    message.write(payload);
                    if ((b0 & 0x80) != 0) {
                        String text = message.toString("UTF-8");
                        message.reset();
                        try {
                            h.message(s, text);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            s.open = false;
            h.closed(s);
        }
    }

    /** Reads a data file of the stand-in (stubs/server/data, on the class path as /standin/data). */
    public static Reader data(String name) {
        InputStream in = StandIn.class.getResourceAsStream("/standin/data/" + name);
        if (in == null) throw new IllegalArgumentException("no stand-in data file " + name);
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }
}
