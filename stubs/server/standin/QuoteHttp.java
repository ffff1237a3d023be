/*
 * Routes each request by path: the token request, news detail files and PDFs are answered first,
 * any path outside PATHS returns null, and the rest are checked against TOKENS, whose entries hold
 * an expiry in epoch milliseconds. News, announcements, research reports and new listings are
 * built from QuoteMarket's seeded per-day numbers and the texts.json templates, so the same day
 * always yields the same items. Every other listed path goes to QuoteApi.answer, and a null result
 * is sent with Err 1. The 1-based start parameter becomes a 0-based offset for QuoteApi.page.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static standin.QuoteMarket.Inst;
import static standin.QuoteMarket.Snap;

/**
 * HTTP side of the quote service gw.yundzh.com, as service.dzh.DzhApi calls it: the token, stock
 * news (with a detail file per item), announcements, research reports (with their PDF files), new
 * listings, and the quote requests of QuoteApi. Every call but the token and the files needs a
 * token the service issued (the REQ-TOKEN header or a token parameter), or it answers 401.
 */
final class QuoteHttp {

    static final String HOST = "http://gw.yundzh.com";
    static final Map<String, Long> TOKENS = new ConcurrentHashMap<>();
    static final SecureRandom RANDOM = new SecureRandom();
    static final DateTimeFormatter OTIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(QuoteMarket.TZ);
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(QuoteMarket.TZ);
    static final Set<String> PATHS = new HashSet<>(Arrays.asList("/stock/news", "/announcemt/stock_v2",
            "/forecasts/ggtzyb", "/newstock", "/stkdata", "/sort/range", "/quote/dyna", "/quote/min", "/quote/tick",
            "/quote/kline", "/indicator/calc", "/quote/l2stat"));

    static boolean valid(String token) {
        Long until = token == null ? null : TOKENS.get(token);
        return until != null && until > System.currentTimeMillis();
    }

    static Map<String, Object> reply(String qid, int err, Object data) {
        return QuoteApi.map("Qid", qid, "Err", err, "Counter", 1, "Data", data);
    }

    static StandIn.Response handle(StandIn.Request r) {
        long now = System.currentTimeMillis();
        String p = r.path;
        if (p.equals("/token/access")) return token(r, now);
        if (p.startsWith("/news/detail/")) return newsDetail(p, now);
        if (p.startsWith("/pdf/")) return pdf(p);
        if (!PATHS.contains(p)) return null;
        if (!valid(r.headers.get("req-token")) && !valid(r.params.get("token")))
            return StandIn.Response.status(401, "no valid token");
        Inst in = QuoteMarket.INST.get(r.param("obj", ""));
        int start = r.intParam("start", 1), count = r.intParam("count", 0);
        Object data;
        switch (p) {
            case "/stock/news":
                data = QuoteApi.map("RepDataMobileNews", QuoteApi.page(news(in, now), Math.max(0, start - 1), count));
                break;
            case "/announcemt/stock_v2":
                data = QuoteApi.map("RepDataStockAnnouncemt", Collections.singletonList(QuoteApi.map("Obj", r.param("obj", ""),
                        "Data", QuoteApi.page(sorted(announcements(in, now), r.param("sort", "desc")), Math.max(0, start - 1), count))));
                break;
            case "/forecasts/ggtzyb":
                data = QuoteApi.map("RepDataGeGuTouZiYanBaoOutPut", Collections.singletonList(QuoteApi.map("Obj", r.param("obj", ""),
                        "Data", sorted(forecasts(in, now), r.param("sort", "desc")))));
                break;
            case "/newstock":
                data = QuoteApi.map("RepDataNewStockInfo", QuoteApi.page(newStocks(now), Math.max(0, start - 1), count));
                break;
            default:
                data = QuoteApi.answer(p, r.params, null, now);
        }
        return StandIn.Response.json(reply(r.param("qid", ""), data == null ? 1 : 0, data));
    }

    static StandIn.Response token(StandIn.Request r, long now) {
        JsonObject apps = QuoteMarket.ACCOUNTS.getAsJsonObject("apps");
        String appid = r.param("appid", ""), key = r.param("secret_key", "");
        if (!apps.has(appid) || !apps.get(appid).getAsString().equals(key))
            return StandIn.Response.json(reply("", 1, null));
        long duration = QuoteMarket.ACCOUNTS.get("duration").getAsLong();
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder token = new StringBuilder();
        for (byte x : b) token.append(String.format("%02x", x));
        TOKENS.put(token.toString(), now + duration * 1000);
        return StandIn.Response.json(reply("", 0, QuoteApi.map("RepDataToken", Collections.singletonList(QuoteApi.map(
                "result", 0, "token", token.toString(), "create_time", now / 1000, "duration", duration, "appid", appid)))));
    }

    /** Oldest-first items in the order asked: "asc" keeps it, anything else gives newest first. */
    static List<Map<String, Object>> sorted(List<Map<String, Object>> items, String sort) {
        if (!"asc".equals(sort)) Collections.reverse(items);
        return items;
    }

    static boolean isCompany(Inst in) {
        return in != null && (in.kind.equals("stock") || in.kind.equals("hk") || in.kind.equals("us"));
    }

    static String code(Inst in) {
        return in.obj.startsWith("SH") || in.obj.startsWith("SZ") ? in.obj.substring(2) : in.obj;
    }

    static String fill(String template, Map<String, String> values) {
        String s = template;
        for (Map.Entry<String, String> e : values.entrySet()) s = s.replace("{" + e.getKey() + "}", e.getValue());
        return s;
    }

    /** The numbers of a finished day the news templates name. */
    static Map<String, String> values(Inst in, int day, int today) {
        double[] b = QuoteMarket.dayBar(in, day, today);
        double prev = QuoteMarket.prevClose(in, day), ret = b[4] / prev - 1;
        long[] l2 = QuoteMarket.l2(in, day, ret, b[6], (long) b[5]);
        LocalDate d = QuoteMarket.date(day);
        String f = "%." + in.dp + "f";
        Map<String, String> v = new HashMap<>();
        v.put("name", in.name);
        v.put("code", code(in));
        v.put("date", d.getMonthValue() + "月" + d.getDayOfMonth() + "日");
        v.put("close", String.format(f, b[4]));
        v.put("high", String.format(f, b[2]));
        v.put("low", String.format(f, b[3]));
        v.put("dir", ret >= 0 ? "涨" : "跌");
        v.put("pct", String.format("%.2f", Math.abs(ret) * 100));
        v.put("amp", String.format("%.2f", (b[2] - b[3]) / prev * 100));
        v.put("amt", String.format("%.2f", b[6] / 1e8));
        v.put("turnover", String.format("%.2f", in.floatShares > 0 ? b[5] / (in.floatShares * 100) : 0));
        v.put("flowdir", l2[0] >= 0 ? "流入" : "流出");
        v.put("flow", String.format("%.2f", Math.abs(l2[0]) / 1e8));
        return v;
    }

    // ---- news ----

    /** News items of a company on each of its last 60 trading days (none, one or two a day, after the close), oldest first. */
    static List<Map<String, Object>> news(Inst in, long now) {
        List<Map<String, Object>> items = new ArrayList<>();
        Snap s = in == null ? null : QuoteMarket.snap(in, now);
        if (s == null || !isCompany(in)) return items;
        for (int d = Math.max(in.listDay, s.ck.day - 60); d <= s.ck.day; d++)
            for (int j = 0; j < newsCount(in, d); j++) {
                Map<String, Object> item = newsItem(in, d, j, s.ck.day, now);
                if (item != null) {
                    item.remove("content");
                    items.add(item);
                }
            }
        Collections.reverse(items);
        return items;
    }

    static int newsCount(Inst in, int day) {
        double u = QuoteMarket.uni(in, day, 60);
        return u < 0.45 ? 0 : u < 0.85 ? 1 : 2;
    }

    /** Item j of a day, with its content; null before its time. */
    static Map<String, Object> newsItem(Inst in, int day, int j, int today, long now) {
        long time = QuoteMarket.closeTime(day) + 1800 + (long) (QuoteMarket.uni(in, day, 61 + j) * 7200);
        if (time * 1000 > now) return null;
        JsonArray tpls = QuoteMarket.TEXTS.getAsJsonArray("news"), sources = QuoteMarket.TEXTS.getAsJsonArray("newsSources");
        JsonObject t = tpls.get(((int) (QuoteMarket.uni(in, day, 63) * tpls.size()) + j) % tpls.size()).getAsJsonObject();
        Map<String, String> v = values(in, day, today);
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", in.obj + "-" + day + "-" + j);
        item.put("title", fill(t.get("title").getAsString(), v));
        item.put("summary", fill(t.get("summary").getAsString(), v));
        item.put("stockcode", in.obj);
        item.put("stockname", in.name);
        item.put("otime", OTIME.format(Instant.ofEpochSecond(time)));
        item.put("source", sources.get((int) (QuoteMarket.uni(in, day, 65 + j) * sources.size())).getAsString());
        item.put("img", "");
        item.put("type", "news");
        item.put("url", HOST + "/news/detail/" + in.obj + "/" + day + "/" + j + ".json");
        item.put("content", fill(t.get("content").getAsString(), v));
        return item;
    }

    /** /news/detail/OBJ/DAY/J.json: the item as a one-element list. */
    static StandIn.Response newsDetail(String path, long now) {
        String[] p = path.substring("/news/detail/".length()).replace(".json", "").split("/");
        Inst in = p.length == 3 ? QuoteMarket.INST.get(p[0]) : null;
        Snap s = in == null ? null : QuoteMarket.snap(in, now);
        if (s == null || !isCompany(in)) return null;
        try {
            int day = Integer.parseInt(p[1]), j = Integer.parseInt(p[2]);
            if (day < in.listDay || day > s.ck.day || j < 0 || j >= newsCount(in, day)) return null;
            Map<String, Object> item = newsItem(in, day, j, s.ck.day, now);
            return item == null ? null : StandIn.Response.json(Collections.singletonList(item));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- announcements and research reports ----

    static List<Map<String, Object>> announcements(Inst in, long now) {
        List<Map<String, Object>> items = new ArrayList<>();
        Snap s = in == null ? null : QuoteMarket.snap(in, now);
        if (s == null || !isCompany(in)) return items;
        JsonArray tpls = QuoteMarket.TEXTS.getAsJsonArray("announcements");
        for (int d = Math.max(in.listDay, s.ck.day - 500); d <= s.ck.day; d++) {
            long time = QuoteMarket.closeTime(d) + 3 * 3600 + 1800;
            if (QuoteMarket.uni(in, d, 70) >= 0.1 || time * 1000 > now) continue;
            LocalDate date = QuoteMarket.date(d);
            int quarter = (date.getMonthValue() - 1) / 3;
            Map<String, String> v = new HashMap<>();
            v.put("name", in.name);
            v.put("year", String.valueOf(quarter == 0 ? date.getYear() - 1 : date.getYear()));
            v.put("quarter", String.valueOf(quarter == 0 ? 4 : quarter));
            v.put("n", String.valueOf(1 + (int) (QuoteMarket.uni(in, d, 72) * 3)));
            items.add(QuoteApi.map(
                    "Date", STAMP.format(Instant.ofEpochSecond(time)),
                    "Title", fill(tpls.get((int) (QuoteMarket.uni(in, d, 71) * tpls.size())).getAsString(), v),
                    "Context", HOST + "/pdf/announcemt/" + in.obj + "/" + d + ".pdf",
                    "AnnouncemId", 10000000 + (int) ((QuoteMarket.mix(in.seed + d) >>> 33) % 90000000)));
        }
        return items;
    }

    static List<Map<String, Object>> forecasts(Inst in, long now) {
        List<Map<String, Object>> items = new ArrayList<>();
        Snap s = in == null ? null : QuoteMarket.snap(in, now);
        if (s == null || !QuoteMarket.isAShare(in)) return items;
        JsonArray tpls = QuoteMarket.TEXTS.getAsJsonArray("forecasts"), orgs = QuoteMarket.TEXTS.getAsJsonArray("orgs");
        JsonArray ratings = QuoteMarket.TEXTS.getAsJsonArray("ratings");
        QuoteMarket.Series series = QuoteMarket.series(in, s.ck.day);
        int last = -1;
        for (int d = Math.max(in.listDay + 1, s.ck.day - 250); d <= s.ck.day; d++) {
            long time = QuoteMarket.closeTime(d) - 7 * 3600;
            if (QuoteMarket.uni(in, d, 80) >= 0.05 || time * 1000 > now) continue;
            double c = series.close[d - 1], r20 = c / series.close[Math.max(in.listDay, d - 21)] - 1;
            int rating = r20 > 0.06 ? 0 : r20 > -0.02 ? 1 : r20 > -0.1 ? 2 : 3;
            Map<String, String> v = new HashMap<>();
            v.put("name", in.name);
            v.put("rating", ratings.get(rating).getAsString());
            v.put("target", String.format("%.2f", c * (rating < 2 ? 1.12 + 0.25 * QuoteMarket.uni(in, d, 81) : 0.95 + 0.1 * QuoteMarket.uni(in, d, 81))));
            items.add(QuoteApi.map(
                    "baoGaoRiQi", STAMP.format(Instant.ofEpochSecond(time)),
                    "yanJiuJiGou", orgs.get((int) (QuoteMarket.uni(in, d, 82) * orgs.size())).getAsString(),
                    "pinJiLeiBie", v.get("rating"),
                    "pinJiBianDong", last < 0 ? "首次" : last == rating ? "维持" : rating < last ? "上调" : "下调",
                    "yanBaoBiaoTi", fill(tpls.get((int) (QuoteMarket.uni(in, d, 83) * tpls.size())).getAsString(), v),
                    "yanBaoNeiRong", HOST + "/pdf/forecast/" + in.obj + "/" + d + ".pdf"));
            last = rating;
        }
        return items;
    }

    /** /pdf/KIND/OBJ/DAY.pdf: a one-page PDF naming the document. */
    static StandIn.Response pdf(String path) {
        String[] p = path.split("/");
        if (p.length != 5 || !QuoteMarket.INST.containsKey(p[3])) return null;
        String text = "Stand-in " + p[2] + " document of " + p[3] + ", trading day " + p[4].replace(".pdf", "");
        String stream = "BT /F1 14 Tf 56 780 Td (" + text + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        int[] off = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            off[i] = b.length();
            b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : off) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new StandIn.Response(200, "application/pdf", b.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    // ---- new listings ----

    static String day(int day) {
        return QuoteMarket.date(day).toString();
    }

    /** The listings of newstocks.json with their dates from the stand-in's start, newest subscription first. */
    static List<Map<String, Object>> newStocks(long now) {
        int today = QuoteMarket.clock(now).day;
        List<Map<String, Object>> out = new ArrayList<>();
        for (Inst in : QuoteMarket.IPOS) {
            JsonObject o = in.ipo;
            int buy = in.listDay - QuoteMarket.LISTING_AFTER;
            Snap s = QuoteMarket.snap(in, now);
            String series = null, first = "";
            if (s != null) {
                QuoteMarket.Series sr = QuoteMarket.series(in, today);
                first = String.format("%.2f", sr.close[in.listDay]);
                int d = in.listDay + 1;
                while (d <= today && sr.close[d] == QuoteMarket.up(in, sr.close[d - 1])) d++;
                if (d <= today) series = String.valueOf(d - in.listDay - 1);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("BuyCode", in.obj.startsWith("SH688") ? "787" + in.obj.substring(5)
                    : in.obj.startsWith("SH") ? "732" + in.obj.substring(5) : code(in));
            m.put("SeriesNum", series);
            m.put("BuyDate", day(buy));
            m.put("StockSummary", o.get("summary").getAsString());
            m.put("StockCode", code(in));
            m.put("StockName", in.name);
            m.put("PubDate", day(buy + 2));
            m.put("TradeDate", in.listDay <= today + 3 ? day(in.listDay) : "");
            m.put("FirstClose", first);
            m.put("OfferTotal", String.valueOf(o.get("issueTotal").getAsLong()));
            m.put("OnlineTotal", String.valueOf(o.get("onlineTotal").getAsLong()));
            m.put("IssueTotal", String.valueOf(o.get("issueTotal").getAsLong()));
            m.put("IssuePrice", String.format("%.2f", in.issue));
            m.put("IssuePE", String.format("%.2f", o.get("issuePE").getAsDouble()));
            m.put("IndustryPE", String.format("%.2f", o.get("industryPE").getAsDouble()));
            m.put("SuccessRate", today >= buy + 2 ? String.format("%.4f", o.get("successRate").getAsDouble()) : "");
            m.put("BuyLimit", String.valueOf(o.get("buyLimit").getAsLong()));
            m.put("PayDate", day(buy + 2));
            out.add(m);
        }
        out.sort((a, b) -> ((String) b.get("BuyDate")).compareTo((String) a.get("BuyDate")));
        return out;
    }
}
