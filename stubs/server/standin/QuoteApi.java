/*
 * Builds each quote reply's Data from QuoteMarket's simulated market at the instant now: answer
 * hands a path to its handler, which takes snapshots, day bars or minute rows from QuoteMarket,
 * cuts them by start and count through page, and shapes them into rows or JsonTbl tables. For a
 * subscription, min and tick store in state each code's last day and minute, or the time step
 * reached, so later pushes carry only new rows; tick gives NOTHING when a push has none. K-line,
 * indicator and Level-2 series default to the last 161 bars. Several handlers answer null when no
 * requested code is known or a period or indicator name is not recognised.
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static standin.QuoteMarket.INST;
import static standin.QuoteMarket.Inst;
import static standin.QuoteMarket.Snap;

/**
 * The quote service's requests, as service.dzh.DzhConsts builds them for the websocket (and the
 * same paths over HTTP): each answer is the reply's Data, computed from the request and the
 * market at that instant.
 */
final class QuoteApi {

    /** The window of a K-line, indicator or Level-2 series whose request names none: as many bars as DzhConsts' K-line request asks for, so the series line up bar for bar. */
    static final int DEFAULT_BARS = 161;
    /** Extra bars an indicator is computed over before its window starts. */
    static final int WARMUP = 120;
    /** The answer of a pushed request when it has nothing new. */
    static final Object NOTHING = new Object();

    static final List<String> BOOK = new ArrayList<>();
    static final List<String> MIN_HEAD = Arrays.asList("ShiJian", "ChengJiaoJia", "ChengJiaoLiang", "ChengJiaoE", "JunJia");
    static final List<String> TICK_HEAD = Arrays.asList("ShiJian", "ChengJiaoJia", "ChengJiaoLiang", "ChengJiaoE",
            "ChengJiaoDanBiShu", "MaiMaiFangXiang", "DanCiChengJiaoLiang", "DanCiChengJiaoE", "DanCiChengJiaoDanBiShu");
    static final List<String> KLINE_HEAD = Arrays.asList("ShiJian", "KaiPanJia", "ZuiGaoJia", "ZuiDiJia", "ShouPanJia",
            "ChengJiaoLiang", "ChengJiaoE");
    static final List<String> L2_HEAD = Arrays.asList("ShiJian", "ZhuLiZiJinE", "MaiRuTeDaDanBiLi", "MaiRuDaDanBiLi",
            "MaiRuZhongDanBiLi", "MaiRuXiaoDanBiLi", "MaiChuTeDaDanBiLi", "MaiChuDaDanBiLi", "MaiChuZhongDanBiLi",
            "MaiChuXiaoDanBiLi", "WeiTuoMaiRu", "WeiTuoMaiChu", "DaDanLiuRuJinE", "DaDanLiuChuJinE");

    static {
        for (String side : new String[]{"WeiTuoMaiRuJia", "WeiTuoMaiChuJia", "WeiTuoMaiRuLiang", "WeiTuoMaiChuLiang"})
            for (int i = 1; i <= 5; i++) BOOK.add(side + i);
    }

    /**
     * The Data of the answer to path with its parameters; null for an unknown path or code. state
     * is a subscription's memory between pushes (null for a one-off answer): minute and tick
     * pushes then carry only what is new.
     */
    static Object answer(String path, Map<String, String> q, Map<String, Object> state, long now) {
        switch (path) {
            case "/stkdata":
                return stkdata(q, now);
            case "/sort/range":
                return sort(q, now);
            case "/quote/dyna":
                return dyna(q, now);
            case "/quote/min":
                return min(q, state, now);
            case "/quote/tick":
                return tick(q, state, now);
            case "/quote/kline":
                return kline(q, now);
            case "/indicator/calc":
                return indicator(q, now);
            case "/quote/l2stat":
                return l2stat(q, now);
            default:
                return null;
        }
    }

    // ---- helpers ----

    static int num(Map<String, String> q, String key, int def) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key).trim()) : def;
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static List<String> split(String s) {
        List<String> out = new ArrayList<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    static List<Inst> known(String objs) {
        List<Inst> out = new ArrayList<>();
        for (String o : split(objs)) if (INST.containsKey(o)) out.add(INST.get(o));
        return out;
    }

    /** From start (negative: counted back from the end), count items (0 or less: to the end). */
    static <T> List<T> page(List<T> list, int start, int count) {
        int from = start < 0 ? Math.max(0, list.size() + start) : Math.min(start, list.size());
        int to = count <= 0 ? list.size() : Math.min(list.size(), from + count);
        return new ArrayList<>(list.subList(from, to));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** The table format: Data.JsonTbl.data[0][0] = {head, data: one line per code}. */
    static Object jsonTbl(List<String> head, List<List<Object>> lines) {
        return map("JsonTbl", map("data", Collections.singletonList(Collections.singletonList(map("head", head, "data", lines)))));
    }

    static double r3(double x) {
        return Math.round(x * 1000) / 1000.0;
    }

    // ---- quotes ----

    /** The quote row of one code: every list and detail column, the order book, a block's leading stock. */
    static Map<String, Object> row(Inst in, long now) {
        Map<String, Object> r = map("Obj", in.obj, "ZhongWenJianCheng", in.name);
        Snap s = QuoteMarket.snap(in, now);
        if (s == null) return r;
        Snap s5 = QuoteMarket.snap(in, now - 300000);
        double p = s.price, prev = s.prev, p5 = s5 == null || s5.ck.day != s.ck.day ? prev : s5.price;
        double ret = p / prev - 1;
        double[][] book = QuoteMarket.book(in, s);
        long bids = 0, asks = 0;
        for (double[] l : book) {
            bids += (long) l[1];
            asks += (long) l[3];
        }
        double before = 0;
        int days = 0;
        for (int d = s.ck.day - 1; d >= Math.max(in.listDay, s.ck.day - 5); d--, days++)
            before += QuoteMarket.dayBar(in, d, s.ck.day)[5];
        long wai = QuoteMarket.lots(in, s.vol * (0.5 + Math.max(-0.3, Math.min(0.3, ret / in.vol * 0.15))));
        r.put("ZuiXinJia", p);
        r.put("ZhangDie", QuoteMarket.rd(in, p - prev));
        r.put("ZhangFu", QuoteMarket.r2(ret * 100));
        r.put("ShiFouTingPai", 0);
        r.put("FenZhongZhangFu5", QuoteMarket.r2((p / p5 - 1) * 100));
        r.put("RongZiRongQuanBiaoJi", in.margin);
        r.put("KaiPanJia", s.open);
        r.put("ZuiGaoJia", s.high);
        r.put("ZuiDiJia", s.low);
        r.put("ZuoShou", prev);
        r.put("JunJia", QuoteMarket.rd(in, s.vol > 0 ? s.pv / s.vol : p));
        r.put("HuanShou", in.floatShares > 0 ? QuoteMarket.r2(s.vol / (in.floatShares * 100)) : 0.0);
        r.put("ZhenFu", QuoteMarket.r2((s.high - s.low) / prev * 100));
        r.put("LiangBi", days > 0 && before > 0 ? QuoteMarket.r2(s.vol / Math.max(1.0, s.m) / (before / days / 240)) : 0.0);
        r.put("WeiBi", bids + asks > 0 ? QuoteMarket.r2((bids - asks) * 100.0 / (bids + asks)) : 0.0);
        r.put("ShiYingLv", in.eps > 0 ? QuoteMarket.r2(p / in.eps) : 0.0);
        r.put("ShiJingLv", in.bvps > 0 ? QuoteMarket.r2(p / in.bvps) : 0.0);
        r.put("MeiGuShouYi", in.eps);
        r.put("MeiGuJingZiChan", in.bvps);
        r.put("ZhangTing", in.limit > 0 ? QuoteMarket.up(in, prev) : 0.0);
        r.put("DieTing", in.limit > 0 ? QuoteMarket.down(in, prev) : 0.0);
        r.put("ChengJiaoLiang", s.vol);
        r.put("ChengJiaoE", Math.round(s.amt));
        r.put("WaiPan", wai);
        r.put("NeiPan", s.vol - wai);
        r.put("LiuTongShiZhi", Math.round(p * in.floatShares));
        r.put("ZongShiZhi", Math.round(p * in.shares));
        r.put("LiuTongAGu", in.floatShares);
        r.put("ZongGuBen", in.shares);
        for (int i = 0; i < 5; i++) {
            r.put(BOOK.get(i), book[i][0]);
            r.put(BOOK.get(5 + i), book[i][2]);
            r.put(BOOK.get(10 + i), (long) book[i][1]);
            r.put(BOOK.get(15 + i), (long) book[i][3]);
        }
        if (in.members != null) {
            Map<String, Object> lead = null;
            double best = -Double.MAX_VALUE;
            for (Inst mb : in.members) {
                Snap ms = QuoteMarket.snap(mb, now);
                double zf = QuoteMarket.r2((ms.price / ms.prev - 1) * 100);
                if (zf > best) {
                    best = zf;
                    lead = map("ZhongWenJianCheng", mb.name, "ZuiXinJia", ms.price, "ZhangFu", zf);
                }
            }
            r.put("LingZhangGu", lead);
        }
        return r;
    }

    static double value(Map<String, Object> row, String field) {
        Object v = row.get(field);
        return v instanceof Number ? ((Number) v).doubleValue() : Double.NaN;
    }

    /** Sorts rows by a numeric column; rows without it go last either way. */
    static void order(List<Map<String, Object>> rows, String field, boolean desc) {
        rows.sort((a, b) -> {
            double x = value(a, field), y = value(b, field);
            if (Double.isNaN(x) || Double.isNaN(y)) return Boolean.compare(Double.isNaN(x), Double.isNaN(y));
            return desc ? Double.compare(y, x) : Double.compare(x, y);
        });
    }

    /** The codes of a gql block: all listed A-shares, or a block's members by its name or code. */
    static List<Inst> block(String name, long now) {
        List<Inst> out = new ArrayList<>();
        if (name.equals("全部A股")) {
            for (Inst in : INST.values())
                if (QuoteMarket.isAShare(in) && QuoteMarket.snap(in, now) != null) out.add(in);
            return out;
        }
        for (Inst in : INST.values())
            if (in.members != null && (in.name.equals(name) || in.obj.equals(name))) return new ArrayList<>(in.members);
        return null;
    }

    static Object stkdata(Map<String, String> q, long now) {
        List<Map<String, Object>> rows = new ArrayList<>();
        String gql = q.get("gql");
        if (gql != null) {
            List<Inst> list = block(gql.startsWith("block=") ? gql.substring(6) : gql, now);
            if (list == null) return null;
            for (Inst in : list) rows.add(row(in, now));
        } else {
            // A code named twice is answered once.
            for (String o : new LinkedHashSet<>(split(q.get("obj")))) rows.add(INST.containsKey(o) ? row(INST.get(o), now) : map("Obj", o));
        }
        if (q.containsKey("orderby")) order(rows, q.get("orderby"), !"false".equals(q.get("desc")));
        rows = page(rows, num(q, "start", 0), num(q, "count", 0));
        List<String> fields = split(q.get("field"));
        for (Map<String, Object> r : rows) {
            if (fields.isEmpty()) r.keySet().removeAll(BOOK);
            else r.keySet().retainAll(withObj(fields));
        }
        return map("RepDataStkData", rows);
    }

    static List<String> withObj(List<String> fields) {
        List<String> f = new ArrayList<>(fields);
        f.add("Obj");
        return f;
    }

    static Object sort(Map<String, String> q, long now) {
        String prefix = q.containsKey("obj") ? q.get("obj") : "";
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Inst in : INST.values())
            if (in.obj.startsWith(prefix) && QuoteMarket.snap(in, now) != null) rows.add(row(in, now));
        order(rows, q.containsKey("field") ? q.get("field") : "ZhangFu", !"false".equals(q.get("desc")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : page(rows, num(q, "start", 0), num(q, "count", 0)))
            out.add(map("Obj", r.get("Obj"), "Text", r.get("ZhongWenJianCheng")));
        return map("RepDataPaiXu", out);
    }

    static Object dyna(Map<String, String> q, long now) {
        List<String> fields = split(q.containsKey("field") ? q.get("field") : "ZuiXinJia");
        List<Object> out = new ArrayList<>();
        for (Inst in : page(known(q.get("obj")), num(q, "start", 0), num(q, "count", 0))) {
            Map<String, Object> row = row(in, now), d = map("Id", in.id);
            for (String f : fields) if (row.containsKey(f)) d.put(f, row.get(f));
            out.add(map("Obj", in.obj, "Data", d));
        }
        return out.isEmpty() ? null : map("RepDataQuoteDynaSingle", out);
    }

    // ---- minutes and ticks ----

    static Object min(Map<String, String> q, Map<String, Object> state, long now) {
        int days = num(q, "days", 1);
        List<Inst> list = known(q.get("obj"));
        List<Snap> snaps = new ArrayList<>();
        boolean full = state == null;
        for (Inst in : list) {
            Snap s = QuoteMarket.snap(in, now);
            if (s == null) continue;
            snaps.add(s);
            int[] last = full ? null : (int[]) state.get("min:" + in.obj);
            if (last == null || last[0] != s.ck.day) full = true;
        }
        if (snaps.isEmpty()) return null;
        List<List<Object>> lines = new ArrayList<>();
        for (Snap s : snaps) {
            Inst in = s.in;
            List<Object[]> rows = QuoteMarket.minuteRows(in, s.ck.day, s);
            int[] last = state == null ? null : (int[]) state.get("min:" + in.obj);
            if (state != null) state.put("min:" + in.obj, new int[]{s.ck.day, s.m});
            if (!full) {
                lines.add(Arrays.asList(in.obj, map("head", MIN_HEAD, "data", rows.subList(last[1], rows.size()))));
                continue;
            }
            List<Object> line = new ArrayList<>(Arrays.asList(in.obj, s.prev, QuoteMarket.ymd(s.ck.day), 8, 0, 1,
                    map("head", MIN_HEAD, "data", rows)));
            if (days > 1) {
                List<Object> hist = new ArrayList<>();
                for (int d = Math.max(in.listDay, s.ck.day - days + 1); d < s.ck.day; d++)
                    hist.add(Arrays.asList(map("head", MIN_HEAD, "data", QuoteMarket.minuteRows(in, d, null)), QuoteMarket.ymd(d)));
                line.add(map("head", Arrays.asList("Data", "RiQi"), "data", hist));
            }
            lines.add(line);
        }
        List<String> head = full
                ? new ArrayList<>(Arrays.asList("Obj", "ZuoShou", "RiQi", "ShiQu", "JiHeJingJiaDianShu", "QingPan", "Data"))
                : Arrays.asList("Obj", "Data");
        if (full && days > 1) head.add("LiShiFenShi");
        return jsonTbl(head, lines);
    }

    static Object tick(Map<String, String> q, Map<String, Object> state, long now) {
        List<List<Object>> lines = new ArrayList<>();
        boolean pushed = false;
        for (Inst in : known(q.get("obj"))) {
            Long after = state == null ? null : (Long) state.get("tick:" + in.obj);
            pushed |= after != null;
            List<Object[]> ticks = QuoteMarket.ticks(in, now, after == null ? Long.MIN_VALUE : after,
                    after == null ? num(q, "count", 20) : 200);
            if (state != null) state.put("tick:" + in.obj, now / QuoteMarket.STEP);
            if (after == null || !ticks.isEmpty()) lines.add(Arrays.asList(in.obj, map("head", TICK_HEAD, "data", ticks)));
        }
        if (lines.isEmpty()) return pushed ? NOTHING : null;
        return jsonTbl(Arrays.asList("Obj", "Data"), lines);
    }

    // ---- K-lines and what is computed from them ----

    /** The bars of a period ("1day", "week", "month", "Nmin"), oldest first, ending with the live one; at least `need` of them where the history has them; null for an unknown period. */
    static List<double[]> bars(Inst in, String period, long now, int need) {
        Snap s = QuoteMarket.snap(in, now);
        List<double[]> out = new ArrayList<>();
        if (s == null) return out;
        int today = s.ck.day;
        double[] live = {QuoteMarket.closeTime(today), s.open, s.high, s.low, s.price, s.vol, s.amt};
        boolean week = period.equals("week"), month = period.equals("month");
        if (period.equals("1day") || period.equals("day") || week || month) {
            int from = Math.max(in.listDay, today - need * (month ? 23 : week ? 5 : 1) - 23);
            double[] cur = null;
            int key = -1;
            for (int d = from; d <= today; d++) {
                double[] b = d == today ? live : QuoteMarket.dayBar(in, d, today);
                int k = month ? QuoteMarket.ymd(d) / 100 : week ? d / 5 : d;
                if (cur == null || k != key) {
                    cur = b.clone();
                    out.add(cur);
                    key = k;
                } else {
                    cur[0] = b[0];
                    cur[2] = Math.max(cur[2], b[2]);
                    cur[3] = Math.min(cur[3], b[3]);
                    cur[4] = b[4];
                    cur[5] += b[5];
                    cur[6] += b[6];
                }
            }
            return out;
        }
        if (!period.endsWith("min")) return null;
        int n;
        try {
            n = Integer.parseInt(period.substring(0, period.length() - 3));
        } catch (NumberFormatException e) {
            return null;
        }
        if (n <= 0 || 120 % n != 0) return null;
        for (int d = today; d >= in.listDay && out.size() < need; d--) {
            List<Object[]> rows = QuoteMarket.minuteRows(in, d, s);
            List<double[]> bars = new ArrayList<>();
            for (int g = 0; g * n + 1 < rows.size(); g++) {
                int a = g * n + 1, b = Math.min((g + 1) * n, rows.size() - 1);
                double o = (double) rows.get(g * n)[1], h = o, l = o, v = g == 0 ? (long) rows.get(0)[2] : 0;
                double amt = g == 0 ? (long) rows.get(0)[3] : 0;
                for (int k = a; k <= b; k++) {
                    double p = (double) rows.get(k)[1];
                    h = Math.max(h, p);
                    l = Math.min(l, p);
                    v += (long) rows.get(k)[2];
                    amt += (long) rows.get(k)[3];
                }
                bars.add(new double[]{QuoteMarket.slotTime(d, (g + 1) * n), o, h, l, (double) rows.get(b)[1], v, amt});
            }
            out.addAll(0, bars);
        }
        return out;
    }

    static Object kline(Map<String, String> q, long now) {
        String period = q.containsKey("period") ? q.get("period") : "1day";
        int start = num(q, "start", -DEFAULT_BARS), count = num(q, "count", DEFAULT_BARS);
        List<List<Object>> lines = new ArrayList<>();
        for (Inst in : known(q.get("obj"))) {
            List<double[]> bars = bars(in, period, now, start < 0 ? -start : start + Math.max(count, DEFAULT_BARS));
            if (bars == null) return null;
            List<Object> rows = new ArrayList<>();
            for (double[] b : page(bars, start, count))
                rows.add(Arrays.asList((long) b[0], b[1], b[2], b[3], b[4], Math.round(b[5]), Math.round(b[6])));
            lines.add(Arrays.asList(in.obj, map("head", KLINE_HEAD, "data", rows)));
        }
        return lines.isEmpty() ? null : jsonTbl(Arrays.asList("Obj", "Data"), lines);
    }

    static double ma(double[] c, int i, int n) {
        double s = 0;
        int k = 0;
        for (int j = i; j >= 0 && k < n; j--, k++) s += c[j];
        return s / k;
    }

    /** MA 5/10/20/30; MACD 12/26/9 (DIF, DEA, MACD); KDJ 9/3/3; RSI 6/12/24; BOLL 20/2 (middle, upper, lower). */
    static double[][] calc(String name, List<double[]> bars) {
        int n = bars.size();
        double[] c = new double[n];
        for (int i = 0; i < n; i++) c[i] = bars.get(i)[4];
        double[][] out = new double[n][];
        switch (name) {
            case "MA":
                for (int i = 0; i < n; i++) out[i] = new double[]{ma(c, i, 5), ma(c, i, 10), ma(c, i, 20), ma(c, i, 30)};
                return out;
            case "MACD": {
                double e12 = n > 0 ? c[0] : 0, e26 = e12, dea = 0;
                for (int i = 0; i < n; i++) {
                    e12 += (c[i] - e12) * 2 / 13;
                    e26 += (c[i] - e26) * 2 / 27;
                    double dif = e12 - e26;
                    dea += (dif - dea) * 2 / 10;
                    out[i] = new double[]{dif, dea, 2 * (dif - dea)};
                }
                return out;
            }
            case "KDJ": {
                double k = 50, d = 50;
                for (int i = 0; i < n; i++) {
                    double hh = -Double.MAX_VALUE, ll = Double.MAX_VALUE;
                    for (int j = Math.max(0, i - 8); j <= i; j++) {
                        hh = Math.max(hh, bars.get(j)[2]);
                        ll = Math.min(ll, bars.get(j)[3]);
                    }
                    double rsv = hh > ll ? (c[i] - ll) / (hh - ll) * 100 : 50;
                    k = (2 * k + rsv) / 3;
                    d = (2 * d + k) / 3;
                    out[i] = new double[]{k, d, 3 * k - 2 * d};
                }
                return out;
            }
            case "RSI": {
                int[] len = {6, 12, 24};
                double[] up = new double[3], all = new double[3];
                for (int i = 0; i < n; i++) {
                    out[i] = new double[3];
                    double diff = i > 0 ? c[i] - c[i - 1] : 0;
                    for (int j = 0; j < 3; j++) {
                        up[j] = (Math.max(diff, 0) + (len[j] - 1) * up[j]) / len[j];
                        all[j] = (Math.abs(diff) + (len[j] - 1) * all[j]) / len[j];
                        out[i][j] = all[j] > 0 ? up[j] / all[j] * 100 : 50;
                    }
                }
                return out;
            }
            case "BOLL":
                for (int i = 0; i < n; i++) {
                    double mid = ma(c, i, 20), var = 0;
                    int k = 0;
                    for (int j = i; j >= 0 && k < 20; j--, k++) var += (c[j] - mid) * (c[j] - mid);
                    double sd = Math.sqrt(var / k);
                    out[i] = new double[]{mid, mid + 2 * sd, mid - 2 * sd};
                }
                return out;
            default:
                return null;
        }
    }

    static Object indicator(Map<String, String> q, long now) {
        String name = q.containsKey("name") ? q.get("name").toUpperCase() : "MA";
        String period = q.containsKey("period") ? q.get("period") : "1day";
        int start = num(q, "start", -DEFAULT_BARS), count = num(q, "count", DEFAULT_BARS);
        List<Object> outputs = new ArrayList<>();
        for (Inst in : known(q.get("obj"))) {
            List<double[]> bars = bars(in, period, now, (start < 0 ? -start : start + Math.max(count, DEFAULT_BARS)) + WARMUP);
            if (bars == null) return null;
            double[][] vals = calc(name, bars);
            if (vals == null) return null;
            List<Integer> idx = new ArrayList<>();
            for (int i = 0; i < bars.size(); i++) idx.add(i);
            List<Object> shuJu = new ArrayList<>();
            for (int i : page(idx, start, count)) {
                List<Double> r = new ArrayList<>();
                for (double v : vals[i]) r.add(r3(v));
                shuJu.add(map("ShiJian", (long) bars.get(i)[0], "JieGuo", r));
            }
            outputs.add(map("Obj", in.obj, "ShuJu", shuJu));
        }
        return outputs.isEmpty() ? null : map("RepDataZhiBiaoShuChu", outputs);
    }

    static Object l2stat(Map<String, String> q, long now) {
        List<String> head = q.containsKey("field") ? split(q.get("field")) : L2_HEAD;
        int start = num(q, "start", -DEFAULT_BARS), count = num(q, "count", DEFAULT_BARS);
        List<List<Object>> lines = new ArrayList<>();
        for (Inst in : known(q.get("obj"))) {
            Snap s = QuoteMarket.snap(in, now);
            if (s == null) continue;
            int today = s.ck.day;
            List<Integer> days = new ArrayList<>();
            for (int d = in.listDay; d <= today; d++) days.add(d);
            List<Object> rows = new ArrayList<>();
            for (int d : page(days, start, count)) {
                double ret, amt;
                long vol;
                if (d == today) {
                    ret = s.price / s.prev - 1;
                    amt = s.amt;
                    vol = s.vol;
                } else {
                    double[] b = QuoteMarket.dayBar(in, d, today);
                    ret = b[4] / QuoteMarket.prevClose(in, d) - 1;
                    amt = b[6];
                    vol = (long) b[5];
                }
                long[] v = QuoteMarket.l2(in, d, ret, amt, vol);
                List<Object> row = new ArrayList<>();
                for (String col : head) {
                    int i = L2_HEAD.indexOf(col);
                    row.add(i == 0 ? QuoteMarket.closeTime(d) : i > 0 ? v[i - 1] : 0);
                }
                rows.add(row);
            }
            lines.add(Arrays.asList(in.obj, map("head", head, "data", rows)));
        }
        return lines.isEmpty() ? null : jsonTbl(Arrays.asList("Obj", "Data"), lines);
    }
}
