package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandIn.Request;
import standin.StandIn.Response;

import static standin.AppBackend.format;
import static standin.AppBackend.map;

/**
 * Stand-in for the VIP pay server pay.stockapp.example, as com.fenneno.module.vip.PayApi calls it.
 * Billing is plain: the app can make an Alipay order, but no payment ever arrives, so every order
 * stays unpaid, the user is not VIP and the list of paid orders is empty. Replies are PayResp
 * {status, message, end_time}, status 200 meaning ok; an access token the app back end did not
 * issue (or that expired) is status 403, an unknown order 404, an order not paid 402.
 */
public class PayServer {

    /**
     * Off: no payment arrives. Only a test sets it: while it is on, each order is paid when it is
     * made or next asked about, and keeps that payment time.
     */
    public static volatile boolean paid = false;

    static final String APP_ID = "YOUR_ALIPAY_APP_ID";
    static final String NOTIFY_URL = "http://pay.stockapp.example/pay/alipay/notify.do";
    static final String[] CARDS = {null, "月卡", "年卡"};
    static final String[] FEES = {null, "88.00", "888.00"};
    static final KeyPair KEY;

    static {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            KEY = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static class Order {
        final String id, user;
        final int type;
        final long made;
        long paidAt;

        Order(String id, String user, int type) {
            this.id = id;
            this.user = user;
            this.type = type;
            this.made = System.currentTimeMillis();
        }
    }

    static final Map<String, Order> ORDERS = new ConcurrentHashMap<>(); // out_trade_no -> order

    static Response handle(Request r) throws Exception {
        switch (AppBackend.path(r)) {
            case "/pay/alipay/V2/buildSign.do":
                return alipay(r);
            case "/pay/order/list.do":
                return listOrder(r);
            case "/pay/wechatpay/V2/orderquery.do":
                return queryOrder(r);
            case "/pay/user/info.do":
                return userInfo(r);
        }
        return null;
    }

    static String user(Request r) {
        AppBackend.Token t = AppBackend.TOKENS.get(r.param("token", ""));
        return t == null || t.until < System.currentTimeMillis() ? null : t.user;
    }

    static Response alipay(Request r) throws Exception {
        String user = user(r);
        if (user == null) return reply(403, "请先登录", null);
        int type = r.intParam("type", 0);
        if (type != 1 && type != 2) return reply(400, "会员卡类型不正确", null);
        String id = format("yyyyMMddHHmmss", System.currentTimeMillis()) + String.format("%06d", AppBackend.RND.nextInt(1000000));
        Order o = new Order(id, user, type);
        settle(o);
        ORDERS.put(id, o);
        return reply(200, orderString(o), null);
    }

    /** The order as the Alipay SDK takes it: app-pay parameters signed RSA2 with the stand-in's own key. */
    static String orderString(Order o) throws Exception {
        Map<String, String> p = new TreeMap<>();
        p.put("app_id", APP_ID);
        p.put("biz_content", StandIn.GSON.toJson(map("timeout_express", "30m", "product_code", "QUICK_MSECURITY_PAY",
                "total_amount", FEES[o.type], "subject", "VIP" + CARDS[o.type], "out_trade_no", o.id)));
        p.put("charset", "utf-8");
        p.put("format", "json");
        p.put("method", "alipay.trade.app.pay");
        p.put("notify_url", NOTIFY_URL);
        p.put("sign_type", "RSA2");
        p.put("timestamp", format("yyyy-MM-dd HH:mm:ss", o.made));
        p.put("version", "1.0");
        StringBuilder plain = new StringBuilder(), encoded = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            plain.append(plain.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            encoded.append(encoded.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initSign(KEY.getPrivate());
        s.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        return encoded + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8");
    }

    static Response listOrder(Request r) {
        String user = user(r);
        if (user == null) return reply(403, null, null);
        List<Order> orders = paidOrders(user);
        List<Object> records = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            records.add(map("type", CARDS[o.type], "out_trade_no", o.id, "payment_time", format("yyyy-MM-dd HH:mm:ss", o.paidAt),
                    "pay_type", "支付宝"));
        }
        return reply(200, records, time(until(orders)));
    }

    static Response queryOrder(Request r) {
        Order o = ORDERS.get(r.param("out_trade_no", ""));
        if (o == null) return reply(404, null, null);
        settle(o);
        return reply(o.paidAt > 0 ? 200 : 402, map("outTradeNo", o.id), null);
    }

    static Response userInfo(Request r) {
        String user = user(r);
        if (user == null) return reply(403, null, null);
        List<Order> orders = paidOrders(user);
        long until = until(orders);
        return reply(200, map("leaguer", until > System.currentTimeMillis() ? 1 : 0,
                "start_time", orders.isEmpty() ? null : time(orders.get(0).paidAt), "end_time", time(until)), null);
    }

    static void settle(Order o) {
        synchronized (o) {
            if (paid && o.paidAt == 0) o.paidAt = System.currentTimeMillis();
        }
    }

    /** The user's paid orders, earliest payment first. */
    static List<Order> paidOrders(String user) {
        List<Order> out = new ArrayList<>();
        for (Order o : ORDERS.values()) {
            if (!o.user.equals(user)) continue;
            settle(o);
            if (o.paidAt > 0) out.add(o);
        }
        out.sort((a, b) -> Long.compare(a.paidAt, b.paidAt));
        return out;
    }

    /** The VIP expiry the orders give: each card adds its term (30 days, one year) from its payment or the expiry before it. */
    static long until(List<Order> orders) {
        long until = 0;
        for (Order o : orders) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Math.max(until, o.paidAt));
            if (o.type == 1) c.add(Calendar.DAY_OF_MONTH, 30);
            else c.add(Calendar.YEAR, 1);
            until = c.getTimeInMillis();
        }
        return until;
    }

    static String time(long t) {
        return t == 0 ? null : format("yyyy-MM-dd HH:mm:ss", t);
    }

    static Response reply(int status, Object message, String endTime) {
        return Response.json(map("status", status, "message", message, "end_time", endTime));
    }
}
