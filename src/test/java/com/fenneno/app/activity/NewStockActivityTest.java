/*
 * Tests NewStockActivity under Robolectric, and each test first calls MyStockSteps.reset(). open()
 * starts the app and then the screen. newStocks() fetches the same list the app requests, using
 * the app's stored token, and the calendar and detail tests derive their expected text from it.
 * The reminder tests click the menu action and read the scheduled alarms through
 * ShadowAlarmManager. The last two tests build a NewStockResult by hand and pass it to act.parse,
 * to test grouping and the empty day without any server data.
 */
package com.fenneno.app.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.frame.util.XmlDb;
import com.fenneno.app.Launch;
import com.fenneno.app.R;
import com.fenneno.module.userstock.MyStockSteps;
import com.fenneno.module.userstock.NewStockInfoFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import service.dzh.DzhApi;
import service.dzh.model.DzhNewStockInfo;
import service.dzh.model.NewStockResult;

import static com.fenneno.module.userstock.MyStockSteps.text;
import static com.fenneno.module.userstock.MyStockSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewStockActivityTest extends Launch {

    /** The program's start, then the new-stock screen as its own start opens it: no screen of the app names it but AlertActivity, which a reminder set here opens. */
    static NewStockActivity open() throws Exception {
        MainActivity main = MyStockSteps.main();
        NewStockActivity.start(main);
        // NewStockActivity.start only records the request, so Launch.next builds the activity from
        // the intent.
        NewStockActivity act = Launch.next(main, NewStockActivity.class);
        // Waits for at least one calendar row, so tests that read row 0 find it, and an empty
        // reply makes this wait fail.
        until(() -> act.findViewById(R.id.ll_list) != null && !calendar(act).isEmpty());
        return act;
    }

    /** The quote service's new stocks, as the app asks for them. */
    static List<JsonObject> newStocks() {
        // Uses the token the app stored, so the reply matches what the screen was built from.
        String token = DzhApi.getApi(RuntimeEnvironment.getApplication()).getTokenFile();
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : MyStockSteps.get("http://gw.yundzh.com/newstock?type=1&start=1&count=50&token=" + token)
                .getAsJsonObject().getAsJsonObject("Data").getAsJsonArray("RepDataNewStockInfo")) out.add(e.getAsJsonObject());
        return out;
    }

    static String s(JsonObject o, String key) {
        // Maps JSON null to Java null instead of the text "null". A missing key makes o.get return
        // null, and the call then throws NullPointerException.
        return o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static List<String> calendar(NewStockActivity act) {
        ViewGroup list = (ViewGroup) act.findViewById(R.id.ll_list);
        List<String> out = new ArrayList<>();
        // Each row becomes "time|name"; the name view holds the stock's name and code on two
        // lines.
        for (int i = 0; i < list.getChildCount(); i++) out.add(text(list.getChildAt(i), R.id.time) + "|" + text(list.getChildAt(i), R.id.name));
        return out;
    }

    /** The calendar lists, once each and by date, the stand-in's new stocks subscribing after today up to next week's Friday. */
    @Test
    public void calendarListsTheStandInsNewStocksByDate() throws Exception {
        MyStockSteps.reset();
        NewStockActivity act = open();
        LocalDate today = LocalDate.now();
        // previousOrSame(SUNDAY) is the Sunday that starts this week, and 12 days later is the
        // Friday of next week. On a Wednesday, for example, the Sunday is 3 days back, and adding
        // 12 gives the Friday nine days ahead.
        String last = today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)).plusDays(12).toString();
        // The time text is the date, a line break and the weekday name, which comes from the
        // default locale.
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd"), out = new SimpleDateFormat("yyyy/MM/dd\nEEE");
        List<String> expected = new ArrayList<>();
        String buyingToday = "--";
        for (JsonObject o : newStocks()) {
            String buy = s(o, "BuyDate");
            // Today's subscriber goes to row_today, not to the calendar. If several subscribe
            // today, the last one in reply order wins, and if none does, the row shows "--".
            if (buy.equals(today.toString())) buyingToday = s(o, "StockName");
            // ISO dates sort correctly as strings, so this keeps a BuyDate that is after today and
            // no later than last.
            if (buy.compareTo(today.toString()) > 0 && buy.compareTo(last) <= 0)
                expected.add(out.format(in.parse(buy)) + "|" + s(o, "StockName") + "\n" + s(o, "StockCode"));
        }
        // Each entry starts with yyyy/MM/dd, so sorting the strings orders them by date, and two
        // stocks on one day fall back to name order.
        Collections.sort(expected);
        assertEquals(expected, calendar(act));
        assertEquals(buyingToday, text(act.findViewById(R.id.row_today), R.id.buy));
    }

    /** A calendar row opens the stock's details as the stand-in has them. */
    @Test
    public void calendarRowOpensTheDetails() throws Exception {
        MyStockSteps.reset();
        NewStockActivity act = open();
        ViewGroup list = (ViewGroup) act.findViewById(R.id.ll_list);
        // Keeps the name line and drops the code under it.
        String name = text(list.getChildAt(0), R.id.name).split("\n")[0];
        list.getChildAt(0).performClick();
        until(() -> act.getSupportFragmentManager().findFragmentByTag(NewStockInfoFragment.TAG) != null);
        android.view.View dialog = act.getSupportFragmentManager().findFragmentByTag(NewStockInfoFragment.TAG).getView();
        // Only the entry with this name is compared. If none matches, only the name assertion
        // below still applies.
        for (JsonObject o : newStocks()) {
            if (!s(o, "StockName").equals(name)) continue;
            // IssuePrice and the dates are compared as the reply's raw text, so the dialog has to
            // show them unformatted.
            assertEquals(s(o, "StockCode") + " " + s(o, "BuyCode") + " " + s(o, "IssuePrice") + " " + s(o, "BuyDate") + " " + s(o, "PubDate"),
                    text(dialog, R.id.code) + " " + text(dialog, R.id.code_buy) + " " + text(dialog, R.id.price_issue) + " "
                            + text(dialog, R.id.date_buy) + " " + text(dialog, R.id.date_pub));
        }
        assertEquals(name, text(dialog, R.id.name));
        dialog.findViewById(R.id.ok).performClick();
        // The ok button has to dismiss the dialog, which removes the fragment found by its tag.
        until(() -> act.getSupportFragmentManager().findFragmentByTag(NewStockInfoFragment.TAG) == null);
    }

    static Set<String> alarms(NewStockActivity act) {
        Set<String> out = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(act.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            Intent i = Shadows.shadowOf(a.operation).getSavedIntent();
            // Each alarm becomes "yyyy-MM-dd HH:mm type data", read from the intent its
            // PendingIntent saved. Because this is a set, two alarms with the same time and text
            // count only once.
            out.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(a.triggerAtTime) + " " + i.getIntExtra("type", 0) + " " + i.getStringExtra("data"));
        }
        return out;
    }

    /** The clock sets an alarm at 14:30 on each coming subscription day; the alarm shows the alert and its notification, which lead back. */
    @Test
    public void reminderSetsAlarmsThatShowTheAlert() throws Exception {
        MyStockSteps.reset();
        // Storing "0" starts with the reminder off, so the first menu click turns it on.
        XmlDb.open(RuntimeEnvironment.getApplication()).save("clock_new_stocks", "0");
        NewStockActivity act = open();
        Shadows.shadowOf(act).clickMenuItem(R.id.action_import);
        // The confirmation arrives as an activity intent that carries its text under "data".
        Intent confirm = Shadows.shadowOf(act).getNextStartedActivity();
        assertEquals("已打开新股提醒", confirm.getStringExtra("data"));

        Set<String> expected = new HashSet<>();
        long now = System.currentTimeMillis();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (JsonObject o : newStocks()) {
            // Only days whose 14:30 is still ahead get an alarm, so a run after 14:30 leaves out
            // today's subscription.
            if (day.parse(s(o, "BuyDate") + " 14:30").getTime() > now)
                expected.add(s(o, "BuyDate") + " 14:30 1 新股申购：\n" + s(o, "StockName") + " " + s(o, "BuyCode") + " \n股票卫士祝您好运");
        }
        // Without this check, a reply with no coming subscription day would pass with two empty
        // sets.
        assertFalse(expected.isEmpty());
        assertEquals(expected, alarms(act));

        ShadowAlarmManager alarmManager = Shadows.shadowOf(act.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm first = alarmManager.getScheduledAlarms().get(0);
        // The alarm's PendingIntent starts an activity on the application. The test builds
        // AlertActivity from that intent, as Android would.
        alarmManager.fireAlarm(first);
        Intent fired = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, fired).setup().get();
        assertEquals(fired.getStringExtra("data"), text(alert.getWindow().getDecorView(), R.id.msg));
        // AlertActivity posts a notification with the same text, and its content intent leads to
        // NewStockActivity.
        Notification n = Shadows.shadowOf(alert.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(fired.getStringExtra("data"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(NewStockActivity.class.getName(), Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        alert.findViewById(R.id.ok).performClick();
        assertEquals(NewStockActivity.class.getName(), Shadows.shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
    }

    /** Switching the reminder off cancels every alarm it set. */
    @Test
    public void switchingTheReminderOffCancelsTheAlarms() throws Exception {
        MyStockSteps.reset();
        // Uses the same off state as the reminder test, so the first click turns the reminder on
        // and the second turns it off.
        XmlDb.open(RuntimeEnvironment.getApplication()).save("clock_new_stocks", "0");
        NewStockActivity act = open();
        Shadows.shadowOf(act).clickMenuItem(R.id.action_import);
        assertFalse(alarms(act).isEmpty());
        Shadows.shadowOf(act).clickMenuItem(R.id.action_import);
        assertEquals("已关闭新股提醒", Shadows.shadowOf(act).getNextStartedActivity().getStringExtra("data"));
        assertTrue(alarms(act).isEmpty());
        assertEquals("0", XmlDb.open(act).get("clock_new_stocks", ""));
        Drawable off = ((Toolbar) act.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_import).getIcon();
        // Sampling one pixel of the icon bitmap tells the off state apart from colorPrimary
        // without comparing drawable resources.
        assertNotEquals(act.getResources().getColor(R.color.colorPrimary), ((BitmapDrawable) off).getBitmap().getPixel(12, 12));
    }

    /**
     * BuyCode copies StockCode and the prices are fixed, so the test stocks differ only in name,
     * code and dates.
     */
    static DzhNewStockInfo stock(String name, String code, String buy, String pub, String trade) {
        DzhNewStockInfo s = new DzhNewStockInfo();
        s.StockName = name;
        s.StockCode = code;
        s.BuyCode = code;
        s.BuyDate = buy;
        s.PubDate = pub;
        s.TradeDate = trade;
        s.IssuePrice = "10.00";
        s.IssuePE = "20.00";
        s.IndustryPE = "25.00";
        return s;
    }

    /** Calendar grouping: a stock shows once, on its subscription day, even with its lottery day also in the calendar; days are in order. */
    @Test
    public void calendarShowsEachStockOnceOnItsSubscriptionDay() throws Exception {
        MyStockSteps.reset();
        NewStockActivity act = open();
        LocalDate today = LocalDate.now();
        String d1 = today.plusDays(1).toString(), d2 = today.plusDays(2).toString(), d3 = today.plusDays(3).toString();
        NewStockResult result = new NewStockResult(today.toString(), d3);
        // The calendar keys are the next three days: 乙 subscribes on d2 with PubDate d3, and 甲
        // subscribes on d1 with PubDate d2. That makes d2 both one stock's subscription day and
        // the other's PubDate.
        result.calendarKeys.addAll(java.util.Arrays.asList(d1, d2, d3));
        // 乙 is added before 甲, so the expected order can only come from sorting by date.
        result.filter(result, stock("乙", "300002", d2, d3, ""), today.toString());
        result.filter(result, stock("甲", "300001", d1, d2, ""), today.toString());
        act.parse(result);
        // Two rows for three keys: each stock appears once, and d3, which holds only a PubDate,
        // adds no row.
        until(() -> calendar(act).size() == 2);
        assertEquals("甲\n300001", text(((ViewGroup) act.findViewById(R.id.ll_list)).getChildAt(0), R.id.name));
        assertEquals("乙\n300002", text(((ViewGroup) act.findViewById(R.id.ll_list)).getChildAt(1), R.id.name));
    }

    /** A day with no new stocks: today's row shows the date alone, the calendar and the listed page stay empty. */
    @Test
    public void dayWithNoNewStocksShowsEmptyPages() throws Exception {
        MyStockSteps.reset();
        NewStockActivity act = open();
        String today = LocalDate.now().toString();
        // A result running from today to today, with no stocks added.
        act.parse(new NewStockResult(today, today));
        until(() -> calendar(act).isEmpty());
        ViewGroup row = (ViewGroup) act.findViewById(R.id.row_today);
        // Today's row shows only the date in yyyy/MM/dd, with no weekday line.
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date()), text(row, R.id.time));
        // btn_right switches to the second page, whose list_view must have no rows.
        act.findViewById(R.id.btn_right).performClick();
        until(() -> act.findViewById(R.id.list_view) != null);
        assertEquals(0, ((ListView) act.findViewById(R.id.list_view)).getCount());
    }
}
