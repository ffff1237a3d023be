package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The quote stand-in's market, from data/quote/market.json and newstocks.json.
 * <p>
 * Trading days are the weekdays from the file's start date on, numbered from 0. Each instrument's
 * daily closes follow a seeded mean-reverting walk around its listed price, so a past day never
 * changes; a day's 241 minutes (9:30, 9:31 … 11:30, 13:01 … 15:00) run from its open to its close
 * along a seeded bridge, with the day's volume spread over them. A block averages its members,
 * each scaled to its first close. The state at an instant ({@link #snap}) follows the Shanghai
 * clock: in the session the price moves along the minute path, at noon it rests, and after the
 * close it moves a little around the close (with a trickle of volume) until the next open.
 */
final class QuoteMarket {

    static final ZoneId TZ = ZoneId.of("Asia/Shanghai");
    static final int SESSION = 0, LUNCH = 1, AFTER = 2;
    /** Finished days this close to today take their high and low from their minute path. */
    static final int RECENT = 60;
    /** Pull of the walk back to the listed price, per day. */
    static final double THETA = 0.01;
    /** Milliseconds between two steps of the live price (and two ticks). */
    static final long STEP = 3000;

    static final class Inst {
        String obj, name, kind;
        double price, vol, shares, floatShares, turnover, volume, amtPrice, eps, bvps, limit, tick;
        int margin, dp, lot, trade, id;
        long seed;
        List<Inst> members;
        /** A new listing: its issue price, the limit-up days after its first day, its first day. */
        double issue;
        int boards, listDay;
        JsonObject ipo;
    }

    static final Map<String, Inst> INST = new LinkedHashMap<>();
    static final List<Inst> IPOS = new ArrayList<>();
    static final LocalDate START;
    /** The trading day of the date the stand-in started (a weekend: the Friday); the new listings' days count from it. */
    static final int BASE_DAY;
    /** Trading days from a new listing's subscription to its first day. */
    static final int LISTING_AFTER;
    static final JsonObject TEXTS, ACCOUNTS;

    static {
        JsonObject m = read("quote/market.json");
        START = LocalDate.parse(m.get("start").getAsString());
        BASE_DAY = dayIndex(LocalDate.now(TZ));
        JsonObject types = m.getAsJsonObject("types");
        for (JsonElement e : m.getAsJsonArray("instruments")) {
            JsonObject o = e.getAsJsonObject();
            add(o, o.get("type").getAsString(), types);
        }
        for (JsonElement e : m.getAsJsonArray("instruments")) {
            JsonObject o = e.getAsJsonObject();
            if (!o.has("members")) continue;
            Inst b = INST.get(o.get("obj").getAsString());
            b.members = new ArrayList<>();
            for (JsonElement x : o.getAsJsonArray("members")) b.members.add(INST.get(x.getAsString()));
        }
        JsonObject ipo = read("quote/newstocks.json");
        LISTING_AFTER = ipo.get("listingAfter").getAsInt();
        for (JsonElement e : ipo.getAsJsonArray("stocks")) {
            JsonObject o = e.getAsJsonObject();
            Inst in = add(o, "stock", types);
            in.ipo = o;
            in.issue = in.price = o.get("issue").getAsDouble();
            in.boards = o.get("boards").getAsInt();
            in.listDay = BASE_DAY + o.get("buy").getAsInt() + LISTING_AFTER;
            IPOS.add(in);
        }
        TEXTS = read("quote/texts.json");
        ACCOUNTS = read("quote/accounts.json");
    }

    static JsonObject read(String name) {
        return new JsonParser().parse(StandIn.data(name)).getAsJsonObject();
    }

    static double num(JsonObject o, JsonObject def, String key) {
        if (o.has(key)) return o.get(key).getAsDouble();
        return def != null && def.has(key) ? def.get(key).getAsDouble() : 0;
    }

    static Inst add(JsonObject o, String type, JsonObject types) {
        JsonObject t = types.getAsJsonObject(type);
        Inst in = new Inst();
        in.obj = o.get("obj").getAsString();
        in.name = o.get("name").getAsString();
        in.kind = type;
        in.price = num(o, t, "price");
        in.vol = num(o, t, "vol");
        in.dp = (int) num(o, t, "dp");
        in.lot = (int) num(o, t, "lot");
        in.trade = (int) num(o, t, "trade");
        in.shares = num(o, t, "shares");
        in.floatShares = num(o, t, "float");
        in.turnover = num(o, t, "turnover");
        in.volume = num(o, t, "volume");
        in.amtPrice = num(o, t, "amtPrice");
        in.eps = num(o, t, "eps");
        in.bvps = num(o, t, "bvps");
        in.margin = (int) num(o, t, "margin");
        in.tick = Math.pow(10, -in.dp);
        if (type.equals("stock")) {
            boolean wide = in.obj.startsWith("SZ30") || in.obj.startsWith("SH688");
            in.limit = wide ? 0.2 : 0.1;
            if (wide) in.vol *= 1.35;
        }
        in.seed = mix(in.obj.hashCode());
        in.id = INST.size() + 1;
        INST.put(in.obj, in);
        return in;
    }

    static boolean isAShare(Inst in) {
        return in.kind.equals("stock") && (in.obj.startsWith("SH") || in.obj.startsWith("SZ"));
    }

    static boolean hasBook(Inst in) {
        return in.kind.equals("stock") || in.kind.equals("hk") || in.kind.equals("us") || in.kind.equals("futures")
                || in.kind.equals("fx");
    }

    // ---- calendar and clock ----

    static int dayIndex(LocalDate d) {
        long n = ChronoUnit.DAYS.between(START, d);
        return (int) (Math.floorDiv(n, 7) * 5 + Math.min(Math.floorMod(n, 7), 4));
    }

    static LocalDate date(int day) {
        return START.plusDays(Math.floorDiv(day, 5) * 7L + Math.floorMod(day, 5));
    }

    static int ymd(int day) {
        LocalDate d = date(day);
        return d.getYear() * 10000 + d.getMonthValue() * 100 + d.getDayOfMonth();
    }

    /** The market's state at an instant: its trading day, the minute slot in progress, the phase. */
    static final class Clock {
        long t;
        int day, m, phase;
        /** How far the slot in progress has run, 0 to 1. */
        double frac;
    }

    static Clock clock(long t) {
        ZonedDateTime z = Instant.ofEpochMilli(t).atZone(TZ);
        int sec = z.toLocalTime().toSecondOfDay();
        Clock c = new Clock();
        c.t = t;
        c.day = dayIndex(z.toLocalDate());
        c.m = 240;
        c.phase = AFTER;
        if (z.getDayOfWeek().getValue() >= 6) return c;
        if (sec < 34200) {
            c.day--;
        } else if (sec < 41400) {
            c.phase = SESSION;
            c.m = (sec - 34200) / 60 + 1;
            c.frac = ((sec - 34200) % 60 + t % 1000 / 1000.0) / 60;
        } else if (sec < 46800) {
            c.phase = LUNCH;
            c.m = 120;
        } else if (sec < 54000) {
            c.phase = SESSION;
            c.m = (sec - 46800) / 60 + 121;
            c.frac = ((sec - 46800) % 60 + t % 1000 / 1000.0) / 60;
        }
        return c;
    }

    /** Epoch seconds of minute slot k of a day. */
    static long slotTime(int day, int k) {
        int min = k <= 120 ? 570 + k : 780 + k - 120;
        return date(day).atStartOfDay(TZ).toEpochSecond() + min * 60L;
    }

    static long closeTime(int day) {
        return slotTime(day, 240);
    }

    // ---- seeded numbers ----

    static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xbf58476d1ce4e5b9L;
        z = (z ^ (z >>> 27)) * 0x94d049bb133111ebL;
        return z ^ (z >>> 31);
    }

    /** Uniform in (0, 1), fixed by the instrument and (a, b). */
    static double uni(Inst in, long a, long b) {
        return ((mix(in.seed ^ mix(a * 0x9E3779B97F4A7C15L + b)) >>> 11) + 0.5) * 0x1.0p-53;
    }

    static double gauss(Inst in, long a, long b) {
        return Math.sqrt(-2 * Math.log(uni(in, a, 2 * b))) * Math.cos(2 * Math.PI * uni(in, a, 2 * b + 1));
    }

    static double rd(Inst in, double x) {
        double f = Math.pow(10, in.dp);
        return Math.round(x * f) / f;
    }

    static double r2(double x) {
        return Math.round(x * 100) / 100.0;
    }

    static long lots(Inst in, double x) {
        return Math.round(x / in.lot) * in.lot;
    }

    static double up(Inst in, double prev) {
        return in.limit > 0 ? rd(in, prev * (1 + in.limit)) : Double.MAX_VALUE;
    }

    static double down(Inst in, double prev) {
        return in.limit > 0 ? rd(in, prev * (1 - in.limit)) : 0;
    }

    static double clamp(Inst in, double x, double prev) {
        return Math.max(down(in, prev), Math.min(up(in, prev), x));
    }

    // ---- daily opens and closes ----

    static final class Series {
        double[] open, close;
    }

    static final Map<String, Series> SERIES = new ConcurrentHashMap<>();

    static Series series(Inst in, int upto) {
        Series s = SERIES.get(in.obj);
        if (s != null && s.close.length > upto) return s;
        int n = upto + 21;
        s = new Series();
        s.open = new double[n];
        s.close = new double[n];
        if (in.members != null) {
            for (Inst mb : in.members) {
                Series ms = series(mb, n - 1);
                for (int i = 0; i < n; i++) {
                    s.open[i] += ms.open[i] / ms.close[0];
                    s.close[i] += ms.close[i] / ms.close[0];
                }
            }
            for (int i = 0; i < n; i++) {
                s.open[i] = rd(in, in.price * s.open[i] / in.members.size());
                s.close[i] = rd(in, in.price * s.close[i] / in.members.size());
            }
        } else {
            double mu = Math.log(in.price);
            for (int i = 0; i < n; i++) {
                if (i < in.listDay) {
                    s.open[i] = s.close[i] = Double.NaN;
                    continue;
                }
                double prev = i == in.listDay ? in.price : s.close[i - 1];
                if (in.issue > 0 && i == in.listDay) {
                    s.open[i] = rd(in, in.issue * 1.2);
                    s.close[i] = rd(in, in.issue * 1.44);
                } else if (in.issue > 0 && i <= in.listDay + in.boards) {
                    s.close[i] = up(in, prev);
                    s.open[i] = clamp(in, rd(in, prev * (1 + in.limit * 0.6)), prev);
                } else {
                    if (in.issue > 0 && i == in.listDay + in.boards + 1) mu = Math.log(prev);
                    double x = Math.log(prev);
                    s.close[i] = clamp(in, rd(in, Math.exp(x + THETA * (mu - x) + in.vol * gauss(in, i, 0))), prev);
                    s.open[i] = clamp(in, rd(in, prev * (1 + 0.25 * in.vol * gauss(in, i, 1))), prev);
                }
            }
        }
        SERIES.put(in.obj, s);
        return s;
    }

    static double prevClose(Inst in, int day) {
        Series s = series(in, day);
        if (day == in.listDay) return in.issue > 0 ? in.issue : s.open[day];
        return s.close[day - 1];
    }

    static double baseVolume(Inst in) {
        if (in.members != null) {
            double v = 0;
            for (Inst mb : in.members) v += baseVolume(mb);
            return v;
        }
        return in.floatShares > 0 ? in.floatShares * 10000 * in.turnover / 100 : in.volume;
    }

    static double dayVolume(Inst in, int day) {
        Series s = series(in, day);
        double r = Math.abs(Math.log(s.close[day] / prevClose(in, day)));
        double v = baseVolume(in) * Math.exp(0.3 * gauss(in, day, 2)) * (1 + 0.5 * r / in.vol);
        return in.issue > 0 && day == in.listDay ? v * 3 : v;
    }

    // ---- the minutes of a day ----

    /** Slot prices, volumes and amounts of a whole day, with running sums (cpv: price × volume). */
    static final class Day {
        final double[] p = new double[241], a = new double[241], ca = new double[241], cpv = new double[241];
        final long[] v = new long[241], cv = new long[241];
    }

    static final Map<String, Day> DAYS = new ConcurrentHashMap<>();

    static Day day(Inst in, int day) {
        String key = in.obj + "@" + day;
        Day d = DAYS.get(key);
        if (d != null) return d;
        d = new Day();
        if (in.members != null) {
            for (Inst mb : in.members) {
                Day md = day(mb, day);
                double ref = series(mb, day).close[0];
                for (int k = 0; k <= 240; k++) {
                    d.p[k] += md.p[k] / ref;
                    d.v[k] += md.v[k];
                    d.a[k] += md.a[k];
                }
            }
            for (int k = 0; k <= 240; k++) d.p[k] = rd(in, in.price * d.p[k] / in.members.size());
        } else {
            Series s = series(in, day);
            double o = s.open[day], c = s.close[day], prev = prevClose(in, day);
            double sm = in.vol * 0.9 / Math.sqrt(240), lo = Math.log(o), lc = Math.log(c);
            double[] w = new double[241], wt = new double[241];
            double sw = 0;
            for (int k = 1; k <= 240; k++) w[k] = w[k - 1] + gauss(in, day, 100 + k);
            for (int k = 0; k <= 240; k++) {
                double f = k / 240.0;
                d.p[k] = k == 0 ? o : k == 240 ? c
                        : clamp(in, rd(in, Math.exp(lo + (lc - lo) * f + sm * (w[k] - w[240] * f))), prev);
                double x = (k - 120.5) / 120;
                wt[k] = (k == 0 ? 4 : 1 + 1.6 * x * x) * (0.6 + 0.8 * uni(in, day, 300 + k));
                sw += wt[k];
            }
            double total = dayVolume(in, day);
            for (int k = 0; k <= 240; k++) {
                d.v[k] = lots(in, total * wt[k] / sw);
                d.a[k] = d.v[k] * (in.amtPrice > 0 ? in.amtPrice : d.p[k]);
            }
        }
        for (int k = 0; k <= 240; k++) {
            d.cv[k] = (k > 0 ? d.cv[k - 1] : 0) + d.v[k];
            d.ca[k] = (k > 0 ? d.ca[k - 1] : 0) + d.a[k];
            d.cpv[k] = (k > 0 ? d.cpv[k - 1] : 0) + d.v[k] * d.p[k];
        }
        DAYS.put(key, d);
        return d;
    }

    /** A finished day: {ShiJian, open, high, low, close, volume, amount}. */
    static double[] dayBar(Inst in, int day, int today) {
        Series s = series(in, day);
        double o = s.open[day], c = s.close[day];
        if (day > today - RECENT) {
            Day d = day(in, day);
            double h = o, l = o;
            for (double p : d.p) {
                h = Math.max(h, p);
                l = Math.min(l, p);
            }
            return new double[]{closeTime(day), o, h, l, c, d.cv[240], d.ca[240]};
        }
        if (in.members != null) {
            double h = 0, l = 0, v = 0, a = 0;
            for (Inst mb : in.members) {
                double[] b = dayBar(mb, day, today);
                double ref = series(mb, day).close[0];
                h += b[2] / ref;
                l += b[3] / ref;
                v += b[5];
                a += b[6];
            }
            int n = in.members.size();
            return new double[]{closeTime(day), o, Math.max(rd(in, in.price * h / n), Math.max(o, c)),
                    Math.min(rd(in, in.price * l / n), Math.min(o, c)), c, v, a};
        }
        double prev = prevClose(in, day);
        double h = clamp(in, rd(in, Math.max(o, c) * (1 + Math.abs(gauss(in, day, 3)) * 0.35 * in.vol)), prev);
        double l = clamp(in, rd(in, Math.min(o, c) * (1 - Math.abs(gauss(in, day, 4)) * 0.35 * in.vol)), prev);
        long v = lots(in, dayVolume(in, day));
        return new double[]{closeTime(day), o, h, l, c, v, v * (in.amtPrice > 0 ? in.amtPrice : (o + h + l + c) / 4)};
    }

    // ---- the live state ----

    static final class Snap {
        Inst in;
        Clock ck;
        Day d;
        /** The slot in progress: its row carries the live price and volume. */
        int m;
        double price, open, high, low, prev, amt, pv;
        long vol, trades;
    }

    /** The state of an instrument at instant t (it changes once a step), or null before it is listed. */
    static Snap snap(Inst in, long t) {
        t -= t % STEP;
        Clock ck = clock(t);
        if (ck.day < in.listDay) return null;
        Snap s = new Snap();
        s.in = in;
        s.ck = ck;
        s.m = ck.m;
        s.d = day(in, ck.day);
        s.prev = prevClose(in, ck.day);
        Day d = s.d;
        int m = ck.m;
        if (in.members != null) {
            double p = 0;
            for (Inst mb : in.members) {
                Snap ms = snap(mb, t);
                p += ms.price / series(mb, ck.day).close[0];
                s.vol += ms.vol;
                s.amt += ms.amt;
                s.trades += ms.trades;
            }
            s.price = rd(in, in.price * p / in.members.size());
        } else {
            long k = t / STEP, k0 = closeTime(ck.day) * 1000 / STEP;
            if (ck.phase == SESSION) {
                s.price = rd(in, d.p[m - 1] + (d.p[m] - d.p[m - 1]) * ck.frac);
                long dv = lots(in, d.v[m] * ck.frac);
                s.vol = d.cv[m - 1] + dv;
                s.amt = d.ca[m - 1] + dv * (in.amtPrice > 0 ? in.amtPrice : s.price);
                s.trades = s.vol / in.trade;
            } else if (ck.phase == LUNCH || k <= k0) {
                s.price = d.p[m];
                s.vol = d.cv[m];
                s.amt = d.ca[m];
                s.trades = s.vol / in.trade;
            } else {
                s.price = clamp(in, rd(in, d.p[240] * (1 + 0.1 * in.vol * (2 * uni(in, k, 7) - 1))), s.prev);
                long l = Math.max(in.lot, lots(in, baseVolume(in) / 200000));
                long dv = (k - k0) * l + lots(in, 0.9 * l * uni(in, k, 8));
                s.vol = d.cv[240] + dv;
                s.amt = d.ca[240] + dv * (in.amtPrice > 0 ? in.amtPrice : d.p[240]);
                s.trades = d.cv[240] / in.trade + k - k0;
            }
        }
        s.pv = m > 0 ? d.cpv[m - 1] + (s.vol - d.cv[m - 1]) * s.price : s.vol * s.price;
        s.open = d.p[0];
        s.high = s.low = s.price;
        for (int k = 0; k < m; k++) {
            s.high = Math.max(s.high, d.p[k]);
            s.low = Math.min(s.low, d.p[k]);
        }
        return s;
    }

    /** The minute rows of a day: ShiJian, price, volume, amount, average price; a live day ends at the slot in progress. */
    static List<Object[]> minuteRows(Inst in, int day, Snap live) {
        Day d = day(in, day);
        boolean today = live != null && live.ck.day == day;
        int n = today ? live.m : 240;
        List<Object[]> rows = new ArrayList<>();
        for (int k = 0; k <= n; k++) {
            double p = d.p[k], a = d.a[k], pv = d.cpv[k];
            long v = d.v[k], cv = d.cv[k];
            if (today && k == n) {
                p = live.price;
                cv = live.vol;
                v = cv - (k > 0 ? d.cv[k - 1] : 0);
                a = live.amt - (k > 0 ? d.ca[k - 1] : 0);
                pv = live.pv;
            }
            rows.add(new Object[]{slotTime(day, k), p, v, Math.round(a), rd(in, cv > 0 ? pv / cv : p)});
        }
        return rows;
    }

    /**
     * Trade ticks of the current day, one per 3-second step in which volume traded, from after
     * step `after` (exclusive) to now, the newest `max` of them, oldest first. A row: ShiJian,
     * price, day volume, day amount, day trades, side (1 bought, 0 sold), and the tick's own
     * volume, amount and trades.
     */
    static List<Object[]> ticks(Inst in, long now, long after, int max) {
        List<Object[]> out = new ArrayList<>();
        long k = now / STEP;
        Snap cur = snap(in, k * STEP);
        if (cur == null) return out;
        int today = cur.ck.day;
        for (int guard = 0; out.size() < max && k > after && guard < 4000; guard++, k--) {
            Snap prev = snap(in, (k - 1) * STEP);
            if (prev == null || prev.ck.day != today) break;
            if (cur.vol > prev.vol) {
                long dv = cur.vol - prev.vol, dt = Math.max(1, cur.trades - prev.trades);
                out.add(0, new Object[]{k * STEP / 1000, cur.price, cur.vol, Math.round(cur.amt), cur.trades,
                        cur.price >= prev.price ? 1 : 0, dv, Math.round(cur.amt - prev.amt), dt});
            }
            cur = prev;
        }
        return out;
    }

    /**
     * Level-2 statistics of a day from its return, amount and volume: the order-size shares of
     * buying and selling (tenths of a percent), ordered volumes, large-order flows, main-force net.
     */
    static long[] l2(Inst in, int day, double ret, double amt, long vol) {
        double b = Math.max(-0.3, Math.min(0.3, ret / in.vol * 0.12));
        long bt = Math.round((90 + 60 * uni(in, day, 20)) * (1 + b)), bd = Math.round((140 + 60 * uni(in, day, 21)) * (1 + b));
        long bz = Math.round(240 + 60 * uni(in, day, 22)), bx = 1000 - bt - bd - bz;
        long st = Math.round((90 + 60 * uni(in, day, 23)) * (1 - b)), sd = Math.round((140 + 60 * uni(in, day, 24)) * (1 - b));
        long sz = Math.round(240 + 60 * uni(in, day, 25)), sx = 1000 - st - sd - sz;
        long in1 = Math.round(amt * (bt + bd) / 2000.0), out1 = Math.round(amt * (st + sd) / 2000.0);
        long wb = lots(in, vol * (0.5 + b / 2) * (0.8 + 0.4 * uni(in, day, 26)));
        long ws = lots(in, vol * (0.5 - b / 2) * (0.8 + 0.4 * uni(in, day, 27)));
        return new long[]{in1 - out1, bt, bd, bz, bx, st, sd, sz, sx, wb, ws, in1, out1};
    }

    /** Five bid and five ask levels around the live price: {bid price, bid volume, ask price, ask volume} each. */
    static double[][] book(Inst in, Snap s) {
        double[][] b = new double[5][4];
        if (!hasBook(in)) return b;
        long k = s.ck.t / STEP;
        double base = Math.max(in.lot, baseVolume(in) / 240 * 0.2);
        for (int j = 0; j < 5; j++) {
            double bid = rd(in, s.price - j * in.tick), ask = rd(in, s.price + (j + 1) * in.tick);
            if (bid >= down(in, s.prev) && bid > 0) {
                b[j][0] = bid;
                b[j][1] = lots(in, base * (0.2 + 1.6 * uni(in, k, 40 + j)));
            }
            if (ask <= up(in, s.prev)) {
                b[j][2] = ask;
                b[j][3] = lots(in, base * (0.2 + 1.6 * uni(in, k, 50 + j)));
            }
        }
        return b;
    }
}
