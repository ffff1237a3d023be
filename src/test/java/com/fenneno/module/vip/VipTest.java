/*
 * Tests buying and renewing VIP on top of a signed-in MainActivity, and provides the sign-in,
 * me-tab and pay steps that other tests reuse. Signing in calls the app's own code and login
 * endpoints and stores the user in Store before launching. Payment through the Alipay SDK always
 * fails under Robolectric. Whether an order counts as paid depends on the static PayServer.paid
 * flag, and the WeChat result is simulated by sending a PayResp through the SDK's message channel
 * to WXPayEntryActivity. That activity finds the order through the "orderId" saved in XmlDb, so
 * the test stores it before sending.
 */
package com.fenneno.module.vip;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.frame.util.XmlDb;
import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.bean.UserInfo;
import com.fenneno.app.net.StockApi;
import com.fenneno.module.licence.LicenceActivity;
import com.fenneno.app.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AppBackend;
import standin.PayServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTest extends Launch {

    /**
     * Clears the static paid flag so the next test starts with unpaid orders.
     */
    @After
    public void unpaid() {
        PayServer.paid = false;
    }

    /** Signs in by phone code through the app's own login calls, as LoginFragment does. */
    public static MainActivity signedIn(String phone) throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        StockApi.defaultService(app).sendCode(phone).toBlocking().first();
        // The login code for the number comes from AppBackend.codeFor, after sendCode has asked
        // for one. The returned user gets its mobile and nickname set to the phone before it is
        // stored.
        UserInfo user = StockApi.defaultService(app).loginMobile(phone, AppBackend.codeFor(phone)).toBlocking().first().getData();
        user.mobile = phone;
        user.nickname = phone;
        Store.getStore().setUserInfo(app, user);
        return Launch.main();
    }

    static String token() {
        return Store.getStore().getToken(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** The me tab, (re)selected so that it syncs the VIP state with the pay server. */
    public static void meTab(MainActivity main) {
        main.findViewById(R.id.tab_quote).performClick();
        // Switching to the quote tab and idling first makes the next tap a new selection of the
        // user tab, which triggers the VIP sync.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tab_user).performClick();
        Launch.until(() -> main.findViewById(R.id.ll_vip) != null && main.findViewById(R.id.ll_vip).isShown());
    }

    /** Me tab → VIP row → VipNewActivity → its pay button → VipPayActivity. */
    public static VipPayActivity payScreen(MainActivity main) {
        meTab(main);
        main.findViewById(R.id.ll_vip).performClick();
        VipNewActivity vipNew = Launch.next(main, VipNewActivity.class);
        vipNew.findViewById(R.id.btn_pay).performClick();
        // Tapping pay finishes VipNewActivity before VipPayActivity appears.
        assertTrue(vipNew.isFinishing());
        return Launch.next(vipNew, VipPayActivity.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Pays on the pay screen: the served Alipay SDK cannot pay under Robolectric, so the code's failure text shows. */
    public static void pay(VipPayActivity pay) {
        // The toast count is taken before the tap, so the wait responds only to a new toast, not
        // an earlier one.
        int toasts = ShadowToast.shownToastCount();
        pay.findViewById(R.id.btn_pay).performClick();
        Launch.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    static List<PayRecordBean> orders() {
        return PayApi.getService().listOrder(token()).toBlocking().first().getMessage();
    }

    /** The rows of a VIP order list: card, order number, payment time, pay type. */
    static void assertRows(List<PayRecordBean> orders, RecyclerView list) {
        Launch.until(() -> list.getAdapter().getItemCount() == orders.size());
        for (int i = 0; i < orders.size(); i++) {
            // RecyclerView binds only rows near the viewport, so each position is scrolled to and
            // waited for before its holder is read.
            list.scrollToPosition(i);
            int at = i;
            Launch.until(() -> list.findViewHolderForAdapterPosition(at) != null);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            PayRecordBean o = orders.get(i);
            assertEquals(o.getType(), ((TextView) row.findViewById(R.id.tv_pay_card)).getText().toString());
            assertEquals(o.getOut_trade_no(), ((TextView) row.findViewById(R.id.tv_pay_num)).getText().toString());
            assertEquals(o.getPayment_time(), ((TextView) row.findViewById(R.id.tv_pay_time)).getText().toString());
            assertEquals(o.getPay_type(), ((TextView) row.findViewById(R.id.tv_pay_way)).getText().toString());
        }
    }

    /**
     * Both plans on the pay screen; unpaid, the order fails and no VIP follows; once the
     * payment arrives, the pay result screen confirms it, MainActivity comes back and the me tab is VIP.
     */
    @Test
    public void buysVip() throws Exception {
        MainActivity main = signedIn("13800000251");
        VipPayActivity pay = payScreen(main);
        ViewGroup plans = pay.findViewById(R.id.ll_tab);
        assertEquals(2, plans.getChildCount());
        // The first plan tab is selected on arrival at 88; the second tab switches the price to
        // 888 and the one-year term.
        assertEquals("￥88元", text(pay, R.id.tv_price));
        pay(pay);
        plans.getChildAt(1).performClick();
        assertEquals("￥888元", text(pay, R.id.tv_price));
        assertEquals("使用期限1年", text(pay, R.id.tv_availble_date));
        pay.findViewById(R.id.tv_open_licence).performClick();
        LicenceActivity licence = Launch.next(pay, LicenceActivity.class);
        assertEquals(LicenceActivity.URL_LICENCE, shadowOf((WebView) licence.findViewById(R.id.web_view)).getLastLoadedUrl());
        pay(pay);
        // While unpaid, the pay service's user info reports leaguer 0. After the me-tab sync and a
        // 100 ms idle, the stored user is not VIP, and the VIP row still opens the purchase
        // screen.
        assertEquals(0, PayApi.getService().userInfo(token()).toBlocking().first().getMessage().leaguer);
        meTab(main);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(Store.getStore().getUserInfo(main).isVip());
        main.findViewById(R.id.ll_vip).performClick();
        assertEquals(VipNewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        PayServer.paid = true;
        // Two orders exist, one from each pay() call, with the second after the plan switch.
        // Sorting the card types makes the comparison independent of the server's order.
        List<PayRecordBean> orders = orders();
        List<String> cards = new ArrayList<>();
        for (PayRecordBean o : orders) cards.add(o.getType());
        Collections.sort(cards);
        assertEquals(Arrays.asList("年卡", "月卡"), cards); // the plan ordered follows the tab
        XmlDb.open(main).save("orderId", orders.get(0).getOut_trade_no()); // as VipPayActivity.startPay keeps it
        WXPayEntryActivity result = weChatPays(main);
        Launch.until(() -> "支付成功".equals(text(result, R.id.msg)));
        // Idling one second lets the result screen's delayed finish and its start of MainActivity
        // run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(result.isFinishing());
        MainActivity back = Launch.next(result, MainActivity.class);
        assertTrue((back.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The order list's end time is cut to its first 10 characters for the me-tab label. That
        // label uses an ASCII colon, while the renewal screen's label below uses a full-width one.
        String until = PayApi.getService().listOrder(token()).toBlocking().first().getEnd_time().substring(0, 10);
        meTab(back);
        Launch.until(() -> ("有效期至:" + until).equals(text(back, R.id.tv_vip)));
        assertTrue(Store.getStore().getUserInfo(back).isVip());
        back.findViewById(R.id.ll_vip).performClick();
        assertEquals(VipRenewActivity.class.getName(), shadowOf(back).getNextStartedActivity().getComponent().getClassName());
    }

    /** The renewal screen (from the me tab) and the record screen list the user's paid orders. */
    @Test
    public void renewalAndRecordListTheOrders() throws Exception {
        PayServer.paid = true;
        MainActivity main = signedIn("13800000261");
        // With paid already true, two orders are placed directly through the API, one per plan,
        // and both count as paid.
        PayApi.getService().alipayV2(1, token()).toBlocking().first();
        PayApi.getService().alipayV2(2, token()).toBlocking().first();
        PayResp<List<PayRecordBean>> orders = PayApi.getService().listOrder(token()).toBlocking().first();
        assertEquals(2, orders.getMessage().size());

        meTab(main);
        Launch.until(() -> Store.getStore().getUserInfo(main).isVip());
        main.findViewById(R.id.ll_vip).performClick();
        VipRenewActivity renew = Launch.next(main, VipRenewActivity.class);
        assertRows(orders.getMessage(), renew.findViewById(R.id.recycler_view));
        assertEquals("有效期至：" + orders.getEnd_time().substring(0, 10), text(renew, R.id.tv_vip_date_until));
        renew.findViewById(R.id.btn_pay).performClick();
        assertTrue(renew.isFinishing());
        assertEquals(VipPayActivity.class.getName(), shadowOf(renew).getNextStartedActivity().getComponent().getClassName());

        VipRecordActivity.Companion.start(main);
        VipRecordActivity record = Launch.next(main, VipRecordActivity.class);
        assertRows(orders.getMessage(), record.findViewById(R.id.recycler_view));
        // Unlike the renewal screen, the record screen shows the full end time, not cut to 10
        // characters.
        assertEquals("有效期至：" + orders.getEnd_time(), text(record, R.id.tv_vip_date_until));
    }

    /** An unpaid order: WeChat's pay answer ends on "支付未成功" and does not reopen MainActivity. */
    @Test
    public void weChatAnswerForAnUnpaidOrder() throws Exception {
        MainActivity main = signedIn("13800000254");
        // The order string comes back URL-encoded; once decoded, the out_trade_no digits are
        // pulled out by regex to serve as the saved order id.
        String order = URLDecoder.decode(PayApi.getService().alipayV2(2, token()).toBlocking().first().getMessage(), "UTF-8");
        Matcher id = Pattern.compile("\"out_trade_no\":\"(\\d+)\"").matcher(order);
        assertTrue(id.find());
        XmlDb.open(main).save("orderId", id.group(1)); // as VipPayActivity.startPay keeps it
        WXPayEntryActivity result = weChatPays(main);
        // The WeChat answer carries ERR_OK, but the result screen still reports the order as not
        // paid, because this test never set the paid flag.
        Launch.until(() -> "支付未成功".equals(text(result, R.id.msg)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(result.isFinishing());
        assertNull(shadowOf(result).getNextStartedActivity());
    }

    /** What WeChat sends back once the user has paid, through the SDK's own channel. */
    static WXPayEntryActivity weChatPays(Activity from) {
        // The response is built the way the WeChat SDK delivers it: a PayResp with ERR_OK
        // serialized into a Bundle, plus the token key. It is sent through MMessageActV2 to
        // WXPayEntryActivity with the app's WeChat app id in the content.
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = from.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=" + Store.WEECHAT_APP_ID;
        args.bundle = bundle;
        MMessageActV2.send(from, args);
        WXPayEntryActivity entry = Launch.next(from, WXPayEntryActivity.class);
        // The message view already holds some text when the activity is first returned, before the
        // order check decides the final wording.
        assertTrue(text(entry, R.id.msg).length() > 0);
        return entry;
    }
}
