/*
 * Answers the app's back-end requests from fixed JSON files under data/app and from in-memory
 * maps, so sessions, codes, tokens, watch lists and search counts last only while the process runs
 * and are lost on restart.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import standin.StandIn.Request;
import standin.StandIn.Response;

/**
 * Stand-in for the app's own back end, as com.fenneno.app.net.StockApi reads it: api.stockapp.example
 * (session, signed code/login/watch list, hot searches, wizard, news, broker counts), cfg.stockapp.example
 * (AppConfig), stockapp.example and cdn.stockapp.example (F10 tables, market lists, news-marker documents)
 * and the config's 203.0.113.10:8889 (news markers, hot stocks). Everything comes from data/app.
 * GenericResponse answers carry {status, message, data}, status 0 meaning ok; a rejected login, code or
 * signature is an HTTP 400 whose body has "errtext" (what LoginFragment shows); an unknown or expired
 * access token is status 403, which makes the app drop its token.
 */
public class AppBackend {

    static final long START = System.currentTimeMillis();
    static final long EXPIRES_IN = 7200;
    static final List<String> REPORTS = Arrays.asList("zyzb", "lrb", "zcfz", "xjll", "jyfx");
    static final List<String> SECTIONS = Arrays.asList("ziliao", "gudongqingkuang", "gubenjiegou", "zibenyunzuo",
            "gongsigaoguan", "longhubangdan", "dazongjiaoyi");
    static final SecureRandom RND = new SecureRandom();

    /**
     * Stock, news and marker data are read once from fixed files when the class loads, so prices,
     * ratios and search counts never change with the market; only searches posted to /hotspot
     * raise the counts.
     */
    static final JsonObject STOCKS = load("app/stocks.json").getAsJsonObject();
    static final Map<String, JsonObject> BY_SYMBOL = new LinkedHashMap<>();
    static final JsonArray NEWS = load("app/news.json").getAsJsonArray();
    static final JsonArray NEWSDL = load("app/newsdl.json").getAsJsonArray();

    static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();      // session -> salt
    static final Map<String, String[]> CODES = new ConcurrentHashMap<>();       // phone -> {code, valid until}
    static final Map<String, Token> TOKENS = new ConcurrentHashMap<>();         // access token
    static final Map<String, Token> REFRESH = new ConcurrentHashMap<>();        // refresh token
    static final Map<String, List<String>> PORTFOLIOS = new ConcurrentHashMap<>(); // user -> watch list
    static final Map<String, Integer> HITS = new ConcurrentHashMap<>();         // symbol -> searches
    static final Map<String, String> NAMES = new ConcurrentHashMap<>();         // symbol -> name
    static final Map<String, JsonObject> F10 = new ConcurrentHashMap<>();

    static {
        for (JsonElement e : STOCKS.getAsJsonArray("list")) {
            JsonObject s = e.getAsJsonObject();
            BY_SYMBOL.put(str(s, "symbol"), s);
            NAMES.put(str(s, "symbol"), str(s, "name"));
            HITS.put(str(s, "symbol"), s.get("hits").getAsInt());
        }
    }

    static class Token {
        final String user, type, id, salt;
        final long until;

        Token(String user, String type, String id, String salt) {
            this.user = user;
            this.type = type;
            this.id = id;
            this.salt = salt;
            this.until = System.currentTimeMillis() + EXPIRES_IN * 1000;
        }
    }

    // ---- hosts ----

    static Response cfg(Request r) {
        return path(r).matches("/android/[^/]+") ? Response.json(load("app/config.json")) : null;
    }

    static Response api(Request r) throws Exception {
        String p = path(r);
        switch (p) {
            case "/session":
                String session = hex(16), salt = hex(8);
                SESSIONS.put(session, salt);
                return ok(map("session", session, "salt", salt));
            case "/signed/verification_code":
                return sendCode(r);
            case "/signed/access_token":
                return login(r);
            case "/signed/refresh_token":
                return refresh(r);
            case "/signed/portfolio":
                return portfolio(r);
            case "/portfolio/default":
                return ok(STOCKS.get("default"));
            case "/hotspot":
                if ("POST".equals(r.method)) {
                    String symbol = r.param("symbol", "");
                    if (symbol.isEmpty()) return error(400, "缺少股票代码");
                    NAMES.putIfAbsent(symbol, r.param("name", symbol));
                    HITS.merge(symbol, 1, Integer::sum);
                }
                return ok(hotSearch());
            case "/wizard":
                return ok(wizard(r.param("code", "").trim().toUpperCase()));
            case "/brokerage/account":
                List<JsonElement> brokers = list(load("app/brokers.json").getAsJsonArray());
                brokers.sort(Comparator.comparingLong((JsonElement b) -> -b.getAsJsonObject().get("hits").getAsLong()));
                return ok(brokers);
        }
        return p.startsWith("/news/") ? news(r, p.substring("/news/".length()).split("/")) : null;
    }

    /** stockapp.example and cdn.stockapp.example: F10 json files, market lists, news-marker documents. */
    static Response cdn(Request r) throws Exception {
        String p = path(r);
        if (p.matches("(/cdn/f10)?/market/\\w+\\.json")) return market(p.substring(p.lastIndexOf('/') + 1, p.length() - 5));
        if (p.startsWith("/cdn/f10/")) return f10(p.substring("/cdn/f10/".length()).split("/"));
        if (p.startsWith("/newsdl/")) return newsdlDocument(p.substring("/newsdl/".length()));
        return null;
    }

    /** The config's news_dl / stock_recommend host. */
    static Response dl(Request r) {
        String p = path(r);
        if (p.equals("/stock/recommend")) return ok(hotStocks());
        if (!p.equals("/")) return null;
        Map<String, List<Object>> markers = new LinkedHashMap<>();
        for (String code : r.param("stocks", "").split(",")) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : NEWSDL) if (code.equals(str(e.getAsJsonObject(), "stock"))) items.add(e.getAsJsonObject());
            if (items.isEmpty()) continue;
            items.sort(Comparator.comparingLong(AppBackend::age));
            List<Object> beans = new ArrayList<>();
            for (JsonObject it : items) {
                String id = str(it, "id");
                int tag = it.get("tag").getAsInt();
                beans.add(map("date", format("yyyyMMddHHmmss", time(it)), "source", str(it, "source"), "title", str(it, "title"),
                        "tag", tag, "context", "http://cdn.stockapp.example/newsdl/" + id + (tag == 2 ? ".pdf" : "")));
            }
            markers.put(code, beans);
        }
        return Response.json(markers);
    }

    // ---- login and watch list ----

    static Response sendCode(Request r) throws Exception {
        String salt = SESSIONS.get(r.param("session", ""));
        if (salt == null) return error(400, "会话已失效");
        String data = r.param("data", "");
        if (!signed(data, r.param("sign", ""), salt)) return error(400, "签名错误");
        String cel = str(parse(data), "cel");
        if (cel == null || !cel.matches("1\\d{10}")) return error(400, "手机号码格式不正确");
        String code = String.format("%06d", RND.nextInt(1000000));
        CODES.put(cel, new String[]{code, String.valueOf(System.currentTimeMillis() + 5 * 60 * 1000)});
        // No SMS is sent: the code is only printed to standard output and returned by codeFor,
        // even though the answer tells the app it was sent.
        System.out.println("stand-in: verification code for " + cel + " is " + code);
        return Response.json(map("status", 0, "message", "验证码已发送"));
    }

    /** The last verification code issued to a phone and still unused (what the SMS would carry). */
    public static String codeFor(String cel) {
        String[] c = CODES.get(cel);
        return c == null ? null : c[0];
    }

    static Response login(Request r) throws Exception {
        String salt = SESSIONS.get(r.param("session", ""));
        if (salt == null) return error(400, "会话已失效");
        String data = r.param("data", "");
        if (!signed(data, r.param("sign", ""), salt)) return error(400, "签名错误");
        JsonObject d = parse(data);
        String type = str(d, "type"), id = str(d, "id");
        if (id == null || id.isEmpty()) return error(400, "登录信息不完整");
        if ("cel".equals(type)) {
            String[] c = CODES.get(id);
            if (c == null || Long.parseLong(c[1]) < System.currentTimeMillis() || !c[0].equals(str(d, "token"))) {
                return error(400, "验证码错误");
            }
            CODES.remove(id);
        } else if (!"wx".equals(type) && !"qq".equals(type)) {
            return error(400, "不支持的登录方式");
        }
        return ok(issue(new Token(type + ":" + id, type, id, salt)));
    }

    static Response refresh(Request r) throws Exception {
        String salt = SESSIONS.get(r.param("session", ""));
        if (salt == null) return error(400, "会话已失效");
        String data = r.param("data", "");
        if (!signed(data, r.param("sign", ""), salt)) return error(400, "签名错误");
        Token old = REFRESH.remove(String.valueOf(str(parse(data), "refresh_token")));
        if (old == null) return Response.json(map("status", 403, "message", "请重新登录"));
        return ok(issue(new Token(old.user, old.type, old.id, salt)));
    }

    static Map<String, Object> issue(Token t) {
        String access = hex(16), refresh = hex(16);
        TOKENS.put(access, t);
        REFRESH.put(refresh, t);
        boolean cel = "cel".equals(t.type);
        String nickname = cel ? t.id.substring(0, 3) + "****" + t.id.substring(7) : ("wx".equals(t.type) ? "微信用户" : "QQ用户");
        Map<String, Object> user = map("access_token", access, "refresh_token", refresh, "expires_in", EXPIRES_IN,
                "type", t.type, "id", t.user, "nickname", nickname, "timestamp", System.currentTimeMillis(), "leaguer", 0,
                "user_info", map("nickname", nickname));
        if (cel) user.put("mobile", t.id);
        return user;
    }

    static Response portfolio(Request r) throws Exception {
        Token t = TOKENS.get(r.param("access_token", ""));
        if (t == null || t.until < System.currentTimeMillis()) return Response.json(map("status", 403, "message", "登录已失效"));
        String data = r.param("data", "");
        if (!signed(data, r.param("sign", ""), t.salt)) return error(400, "签名错误");
        if ("POST".equals(r.method)) {
            List<String> stocks = new ArrayList<>();
            JsonArray given = parse(data).getAsJsonArray("stocks");
            if (given != null) for (JsonElement e : given) if (!stocks.contains(e.getAsString())) stocks.add(e.getAsString());
            PORTFOLIOS.put(t.user, stocks);
        }
        return ok(PORTFOLIOS.getOrDefault(t.user, new ArrayList<String>()));
    }

    static boolean signed(String data, String sign, String salt) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((data.length() + salt).getBytes(StandardCharsets.UTF_8), mac.getAlgorithm()));
        StringBuilder b = new StringBuilder();
        for (byte x : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
        return b.toString().equalsIgnoreCase(sign);
    }

    // ---- stocks ----

    static List<Object> hotSearch() {
        Map<String, Integer> hits = new LinkedHashMap<>(HITS);
        List<String> symbols = new ArrayList<>(hits.keySet());
        symbols.sort(Comparator.comparingInt((String s) -> -hits.get(s)));
        List<Object> out = new ArrayList<>();
        for (String s : symbols.subList(0, Math.min(10, symbols.size()))) {
            out.add(map("symbol", s, "name", NAMES.get(s), "hits", hits.get(s), "index", out.size()));
        }
        return out;
    }

    static List<Object> wizard(String q) {
        List<Object> out = new ArrayList<>();
        if (q.isEmpty()) return out;
        for (JsonObject s : BY_SYMBOL.values()) {
            String symbol = str(s, "symbol"), name = str(s, "name"), py = str(s, "py");
            if (symbol.contains(q) || name.toUpperCase().contains(q) || (py != null && py.startsWith(q))) {
                out.add(map("search", q, "symbol", symbol, "name", name, "hits", HITS.getOrDefault(symbol, 0)));
                if (out.size() == 20) break;
            }
        }
        return out;
    }

    /** Hot A-shares by kind: jzrg value (lowest P/E), gnrg concept (concept-board members by searches),
     *  zxrg medium term (20-day change), dxrg short term (turnover). */
    static Map<String, List<String>> hotStocks() {
        List<JsonObject> shares = new ArrayList<>(), concept = new ArrayList<>();
        for (JsonObject s : BY_SYMBOL.values()) {
            if (!"stock".equals(str(s, "type")) || !str(s, "symbol").matches("S[HZ]\\d{6}")) continue;
            shares.add(s);
            for (JsonElement b : s.getAsJsonArray("boards")) if (b.getAsString().matches("B\\$99[34]\\d+")) {
                concept.add(s);
                break;
            }
        }
        Map<String, List<String>> hot = new LinkedHashMap<>();
        hot.put("jzrg", top(shares, s -> s.get("pe").getAsDouble()));
        hot.put("gnrg", top(concept, s -> -HITS.get(str(s, "symbol"))));
        hot.put("zxrg", top(shares, s -> -s.get("chg20").getAsDouble()));
        hot.put("dxrg", top(shares, s -> -s.get("turnover").getAsDouble()));
        return hot;
    }

    static List<String> top(List<JsonObject> stocks, java.util.function.ToDoubleFunction<JsonObject> key) {
        List<JsonObject> sorted = new ArrayList<>(stocks);
        sorted.sort(Comparator.comparingDouble(key));
        List<String> out = new ArrayList<>();
        for (JsonObject s : sorted.subList(0, Math.min(5, sorted.size()))) out.add(str(s, "symbol"));
        return out;
    }

    static Response market(String market) {
        JsonObject groups = load("app/markets.json").getAsJsonObject().getAsJsonObject(market);
        if (groups == null) return null;
        Map<String, List<Object>> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> g : groups.entrySet()) {
            List<Object> stocks = new ArrayList<>();
            for (JsonElement code : g.getValue().getAsJsonArray()) {
                stocks.add(map("obj", code.getAsString(), "name", NAMES.get(code.getAsString())));
            }
            out.put(g.getKey(), stocks);
        }
        return Response.json(out);
    }

    /** {type}/{code}.json; report types also {type}/index/{code}.json and {type}/{year}/{quarter}/{code}.json. */
    static Response f10(String[] seg) {
        String type = seg[0], file = seg[seg.length - 1];
        if (seg.length < 2 || !file.endsWith(".json")) return null;
        String code = file.substring(0, file.length() - 5);
        JsonObject stock = F10.computeIfAbsent(code, c -> {
            try {
                return load("app/f10/" + c + ".json").getAsJsonObject();
            } catch (IllegalArgumentException noFile) {
                return new JsonObject();
            }
        });
        if (SECTIONS.contains(type) && seg.length == 2 && stock.has(type)) {
            JsonObject out = new JsonObject();
            out.addProperty("stock", code);
            for (Map.Entry<String, JsonElement> e : stock.getAsJsonObject(type).entrySet()) out.add(e.getKey(), e.getValue());
            return Response.json(out);
        }
        if (!REPORTS.contains(type) || !stock.has("reports")) return null;
        JsonObject report = stock.getAsJsonObject("reports").getAsJsonObject(type);
        List<String> periods = new ArrayList<>();
        for (JsonElement p : report.getAsJsonArray("periods")) periods.add(p.getAsString());
        if (seg.length == 3 && seg[1].equals("index")) {
            List<String> index = new ArrayList<>();
            for (String p : periods) index.add(type + "/" + p);
            return Response.json(index);
        }
        int column = seg.length == 4 ? periods.indexOf(seg[1] + "/" + seg[2]) + 1 : 0;
        if (column == 0) return null;
        List<Object> sections = new ArrayList<>();
        for (JsonElement s : report.getAsJsonArray("sections")) {
            List<List<String>> items = new ArrayList<>();
            for (JsonElement row : s.getAsJsonObject().getAsJsonArray("rows")) {
                JsonArray cells = row.getAsJsonArray();
                List<String> item = new ArrayList<>();
                item.add(cells.get(0).getAsString());
                JsonElement value = cells.get(column);
                if (value.isJsonArray()) for (JsonElement v : value.getAsJsonArray()) item.add(v.getAsString());
                else item.add(value.getAsString());
                items.add(item);
            }
            sections.add(map("title", str(s.getAsJsonObject(), "title"), "items", items));
        }
        return Response.json(sections);
    }

    // ---- news ----

    /** {column}/{later day}/{earlier day}: that column's items of the days after the earlier day up to the
     *  later one (so windows that step back by their length meet without overlap), by day, newest first;
     *  {id}: one item, as a JSON list to the app's API client, as its HTML body to a plain download. */
    static Response news(Request r, String[] seg) {
        if (seg.length == 1) {
            for (JsonElement e : NEWS) {
                if (!seg[0].equals(str(e.getAsJsonObject(), "id"))) continue;
                if (r.headers.containsKey("oh_platform")) return Response.json(Arrays.asList(newsBean(e.getAsJsonObject())));
                return new Response(200, "text/html; charset=utf-8", str(e.getAsJsonObject(), "content").getBytes(StandardCharsets.UTF_8));
            }
            return null;
        }
        if (seg.length != 3) return null;
        String a = day(seg[1]), b = day(seg[2]);
        if (a == null || b == null) return error(400, "日期格式不正确");
        String from = a.compareTo(b) < 0 ? a : b, to = a.compareTo(b) < 0 ? b : a;
        List<JsonObject> items = new ArrayList<>();
        boolean column = false;
        for (JsonElement e : NEWS) {
            JsonObject it = e.getAsJsonObject();
            if (!seg[0].equals(str(it, "col"))) continue;
            column = true;
            String d = format("yyyyMMdd", time(it));
            if (d.compareTo(from) > 0 && d.compareTo(to) <= 0) items.add(it);
        }
        if (!column) return null;
        items.sort(Comparator.comparingLong(AppBackend::age));
        Map<String, List<Object>> byDay = new LinkedHashMap<>();
        for (JsonObject it : items) {
            byDay.computeIfAbsent(format("yyyy-MM-dd", time(it)), k -> new ArrayList<>()).add(newsBean(it));
        }
        return Response.json(byDay);
    }

    static Map<String, Object> newsBean(JsonObject it) {
        long t = time(it);
        return map("_id", str(it, "id"), "timestamp", t, "title", str(it, "title"), "day", format("yyyy-MM-dd", t),
                "hour", format("HH:mm", t), "publishDate", format("yyyy-MM-dd'T'HH:mm:ss", t), "source", str(it, "source"),
                "author", str(it, "author"), "content", str(it, "content"));
    }

    /** {id}: the marker's page, GBK HTML deflated with zlib (as WebDataActivity reads it); {id}.pdf: an announcement. */
    static Response newsdlDocument(String name) throws Exception {
        boolean pdf = name.endsWith(".pdf");
        String id = pdf ? name.substring(0, name.length() - 4) : name;
        for (JsonElement e : NEWSDL) {
            JsonObject it = e.getAsJsonObject();
            if (!id.equals(str(it, "id")) || pdf != (it.get("tag").getAsInt() == 2)) continue;
            // The announcement PDF is built on the spot with a single line naming the stock and
            // the date, not a real filing.
            if (pdf) return new Response(200, "application/pdf", pdf(str(it, "stock") + " announcement " + format("yyyy-MM-dd", time(it))));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(bytes)) {
                z.write(str(it, "body").getBytes(Charset.forName("GBK")));
            }
            return new Response(200, "application/octet-stream", bytes.toByteArray());
        }
        return null;
    }

    /** A one-page PDF showing one line of ASCII text. */
    static byte[] pdf(String text) {
        String content = "BT /F1 16 Tf 60 760 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(b.length());
            b.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) b.append(String.format("%010d 00000 n \n", off));
        b.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- helpers ----

    static JsonElement load(String name) {
        try (Reader in = StandIn.data(name)) {
            return StandIn.GSON.fromJson(in, JsonElement.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request path with the empty segments the app's "{path}/{code}" joins leave ("/ziliao//SH600000.json"). */
    static String path(Request r) {
        return r.path == null || r.path.isEmpty() ? "/" : r.path.replaceAll("/{2,}", "/");
    }

    static Response ok(Object data) {
        return Response.json(map("status", 0, "message", "", "data", data));
    }

    static Response error(int http, String text) {
        return new Response(http, "application/json; charset=utf-8",
                StandIn.GSON.toJson(map("status", http, "message", text, "errtext", text)).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static JsonObject parse(String json) {
        JsonElement e = StandIn.GSON.fromJson(json, JsonElement.class);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<JsonElement> list(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e);
        return out;
    }

    /** Minutes before the stand-in started; an item's time is counted back from then. */
    static long age(JsonObject item) {
        return item.get("age").getAsLong();
    }

    static long time(JsonObject item) {
        // Item times are not real publication times: each item's "age" in minutes is counted back
        // from when this class loaded, so the same data always looks recent.
        return START - age(item) * 60 * 1000;
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** yyyyMMdd of a request date in any digit layout starting with the year ("2024-05-10", "20240510"). */
    static String day(String s) {
        String digits = s.replaceAll("\\D", "");
        return digits.length() >= 8 ? digits.substring(0, 8) : null;
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RND.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }
}
