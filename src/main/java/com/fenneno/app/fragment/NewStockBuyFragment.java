/*
 * Shows the upcoming new-stock subscription calendar from a serialized NewStockResult and lets the
 * user switch reminder alarms for those subscriptions on and off. initView reads the result from
 * the arguments into the shared result field, fills a "today" card through fillToday, then lists
 * calendar entries by subscription date, each row opening a NewStockInfoFragment dialog when
 * tapped. The menu icon mirrors a "clock_new_stocks" preference; selecting the item flips that
 * preference and, once result is loaded, sets or cancels an AlarmManager alarm for each stock
 * whose subscription time is still ahead. The menu handler relies on initView having run, since it
 * only touches alarms when result is non-null.
 */
package com.fenneno.app.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.base.ToolbarFragment;
import com.android.frame.util.Trace;
import com.android.frame.util.XmlDb;
import com.fenneno.app.R;
import com.fenneno.app.activity.AlertActivity;
import com.fenneno.app.activity.NewStockActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import service.dzh.model.DzhNewStockInfo;
import service.dzh.model.NewStockResult;

public class NewStockBuyFragment extends ToolbarFragment implements NewStockActivity.OnDataChangeListener {
    public static final String TAG = UserStockFragment.class.getSimpleName();

    /**
     * The three formats share each Date: df_buy parses the "yyyy-MM-dd" strings in the data,
     * df_show renders them as "yyyy/MM/dd", and df_week renders the short weekday name in the
     * default locale.
     */
    static SimpleDateFormat df_show = new SimpleDateFormat("yyyy/MM/dd");
    static SimpleDateFormat df_buy = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat df_week = new SimpleDateFormat("EEE");

    /**
     * The result is stored under "data", the key initView reads back, so NewStockResult has to be
     * Serializable to go into the bundle.
     */
    public static NewStockBuyFragment newInstance(NewStockResult stocks) {
        NewStockBuyFragment fgStock = new NewStockBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", stocks);
        fgStock.setArguments(bundle);
        return fgStock;
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_new_stock;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The preference holds "1" for on; any other value, including the default "0", counts as
        // off, and the icon is chosen to match.
        boolean alarm = XmlDb.open(getContext()).get("clock_new_stocks", "0").equals("1");
        MenuItem menuItem = menu.findItem(R.id.action_exit);
        menuItem.setIcon(alarm ? R.drawable.clock : R.drawable.clock_0);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The preference is inverted on every selection, whichever item it is, and the new value
        // drives the icon, the alert activity message and the alarm loop below.
        boolean alarm = !XmlDb.open(getContext()).get("clock_new_stocks", "0").equals("1");
        XmlDb.open(getActivity()).save("clock_new_stocks", alarm ? "1" : "0");

        item.setIcon(alarm ? R.drawable.clock : R.drawable.clock_0);
        startActivity(AlertActivity.make(getContext(), 0, alarm ? "已打开新股提醒" :
                "已关闭新股提醒"));
        Date today = new Date();
        // Alarms are only touched for the clock item and once initView has loaded result;
        // otherwise only the preference and icon change.
        if (item.getItemId() == R.id.action_exit && result != null) {
            HashMap<String, HashSet<DzhNewStockInfo>> calendarMap = result.calendarMap;
            Collection<HashSet<DzhNewStockInfo>> valueSet = calendarMap.values();
            // A stock can sit in more than one day set of calendarMap, so the same stock may be
            // visited several times; the matching request code below keeps those visits working on
            // one PendingIntent per stock and day.
            for (HashSet<DzhNewStockInfo> infoSet : valueSet) {
                for (DzhNewStockInfo info : infoSet) {
                    try {
                        String dateBuy = info.BuyDate;
                        Date date = df_buy.parse(dateBuy);
                        if (TextUtils.isEmpty(dateBuy)) {
                            continue;
                        }
                        Intent alert = AlertActivity.make(getActivity(), 1,
                                String.format("新股申购：\n%1$s %2$s \n股票卫士祝您好运",
                                        info.StockName, info.BuyCode));
                        // The request code is the hash of BuyCode plus the date string, so
                        // switching on and later off for the same stock and day builds matching
                        // PendingIntents, which AlarmManager.cancel needs to remove the earlier
                        // alarm; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
                        PendingIntent sender = PendingIntent.getActivity(getActivity(),
                                (info.BuyCode + dateBuy).hashCode(), alert,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        // 开启一个闹钟：申购日 14:30
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        calendar.set(Calendar.HOUR, 14);
                        calendar.set(Calendar.MINUTE, 30);
                        calendar.set(Calendar.SECOND, 0);
                        Date finalDate = calendar.getTime();
                        AlarmManager am = (AlarmManager) getActivity().getSystemService(Context
                                .ALARM_SERVICE);

                        // Times already past are skipped both when setting and when cancelling;
                        // RTC_WAKEUP fires at wall-clock time and wakes the device.
                        if (finalDate.after(today)) {
                            if (alarm) {
                                am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                                        sender);
                            } else {
                                am.cancel(sender);
                            }
                        }
                        if (!alarm && !alarm) {
                            date.after(new Date());
                        }
                    } catch (Exception e) {
                        // A parse or system-service failure for one stock is logged and the loop
                        // continues with the next stock.
                        Trace.e(TAG, e.getMessage() + "");
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_min_5day;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDataChange() {
    }

    /**
     * Set in initView and read by the menu handler; null until the view has been initialised.
     */
    NewStockResult result;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Expects newInstance to have supplied the arguments; with no "data" entry result is null
        // and the calendarMap access below throws.
        result = (NewStockResult) getArguments().getSerializable("data");

        final LinearLayout ll_list = (LinearLayout) view.findViewById(R.id.fl_mark_rong);
        final Date now = new Date();
        String strToday = df_buy.format(now);
        // Any failure while filling the today card, such as a missing set or a parse error, is
        // swallowed so the calendar list below is still built.
        try {
            View itemView = view.findViewById(R.id.tv_day0);
            HashSet<DzhNewStockInfo> todayStocks = result.todayStocks;
            fillToday(strToday, todayStocks, itemView);
        } catch (Exception e) {

        }
        HashMap<String, HashSet<DzhNewStockInfo>> calendarMap = result.calendarMap;
        final ArrayList<DzhNewStockInfo> infos = new ArrayList<>();
        ArrayList<String> keys = result.calendarKeys;
        // A stock is kept only under the key equal to its BuyDate, so a stock filed under other
        // days as well appears once, on its subscription day.
        for (int i = 0; i < keys.size(); i++) {
            String key = result.calendarKeys.get(i);
            HashSet<DzhNewStockInfo> val = calendarMap.get(key);
            if (val != null) {
                for (DzhNewStockInfo info : val) {
                    if (info.BuyDate.equals(key)) {
                        infos.add(info);
                    }
                }
            }
        }
        // The strings are zero-padded "yyyy-MM-dd", so string order equals date order, e.g. "-09"
        // sorts before "-10" within one month; equal dates keep their relative order because
        // Collections.sort is stable.
        Collections.sort(infos, new Comparator<DzhNewStockInfo>() {
            @Override
            public int compare(DzhNewStockInfo o1, DzhNewStockInfo o2) {
                return o1.BuyDate.compareTo(o2.BuyDate);
            }
        });
        // Each row is added to the list before its text is filled, so a BuyDate that fails to
        // parse leaves a blank row with no click handler.
        for (final DzhNewStockInfo info : infos) {
            View itemView = View.inflate(getActivity(), R.layout.item_list_ticket, null);
            TextView time = (TextView) itemView.findViewById(R.id.tv_vip);
            TextView name = (TextView) itemView.findViewById(R.id.img_line);
            TextView price = (TextView) itemView.findViewById(R.id.tv_kaihu_invite);
            TextView prece2 = (TextView) itemView.findViewById(R.id.fl_mark_dl);
            ll_list.addView(itemView);

            try {
                Date date = df_buy.parse(info.BuyDate);
                String strTime = df_show.format(date);
                String week = df_week.format(date);
                time.setText(strTime + "\n" + week);
                name.setText(info.StockName + "\n" + info.StockCode);
                price.setText(info.IssuePrice);
                prece2.setText(info.IssuePE + "\n" + info.IndustryPE);

                final View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewStockInfoFragment.newInstance(info).show(getActivity()
                                .getSupportFragmentManager(), NewStockInfoFragment.TAG);
                    }
                };
                itemView.setOnClickListener(onClickListener);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the today card for the date key: the header shows the date and weekday, and three
     * sections list stocks whose subscription, publication or trading date equals key, each with a
     * first row and a hidden second row that appears on a second match.
     */
    private void fillToday(String key, HashSet<DzhNewStockInfo> todayStocks, View itemView) throws
            ParseException {
        itemView.setVisibility(View.VISIBLE);
        Date date = df_buy.parse(key);
        String strTime = df_show.format(date);
        String week = df_week.format(date);
        TextView tvTime = (TextView) itemView.findViewById(R.id.tv_vip);
        TextView tvWeek = (TextView) itemView.findViewById(R.id.days);
        View ll_buy2 = itemView.findViewById(R.id.buy_price);
        View ll_pub2 = itemView.findViewById(R.id.pub_price);
        View ll_trade2 = itemView.findViewById(R.id.trade_price);

        TextView buy = (TextView) itemView.findViewById(R.id.total);
        TextView buy_price = (TextView) itemView.findViewById(R.id.week);
        TextView buy_pe = (TextView) itemView.findViewById(R.id.buy);
        TextView buy2 = (TextView) itemView.findViewById(R.id.buy_pe);
        TextView buy_price2 = (TextView) itemView.findViewById(R.id.ll_buy2);
        TextView buy_pe2 = (TextView) itemView.findViewById(R.id.buy2);

        TextView pub = (TextView) itemView.findViewById(R.id.buy_price2);
        TextView pub_price = (TextView) itemView.findViewById(R.id.buy_pe2);
        TextView pub_pe = (TextView) itemView.findViewById(R.id.pub);
        TextView pub2 = (TextView) itemView.findViewById(R.id.pub_pe);
        TextView pub_price2 = (TextView) itemView.findViewById(R.id.ll_pub2);
        TextView pub_pe2 = (TextView) itemView.findViewById(R.id.pub2);

        TextView trade = (TextView) itemView.findViewById(R.id.pub_price2);
        TextView trade_price = (TextView) itemView.findViewById(R.id.pub_pe2);
        TextView trade_pe = (TextView) itemView.findViewById(R.id.trade);
        TextView trade2 = (TextView) itemView.findViewById(R.id.trade_pe);
        TextView trade_price2 = (TextView) itemView.findViewById(R.id.ll_trade2);
        TextView trade_pe2 = (TextView) itemView.findViewById(R.id.trade2);

        SpannableString span = new SpannableString(strTime);
        // strTime is "yyyy/MM/dd", ten characters, so indexes 7 to 10 cover "/dd": the slash
        // before the day and the two day digits are drawn 1.5 times larger and in bold.
        span.setSpan(new RelativeSizeSpan(1.5f), 7, 10, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTime.setText(span);
        tvWeek.setText(week);
        // Each flag records whether its section's first row is filled. HashSet order is
        // unspecified, so which stock lands first is not fixed; a third or later match overwrites
        // the second row, so at most two stocks show per section.
        boolean flag1 = false;
        boolean flag2 = false;
        boolean flag3 = false;
        for (final DzhNewStockInfo info : todayStocks) {
            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewStockInfoFragment.newInstance(info).show(getActivity()
                            .getSupportFragmentManager(), NewStockInfoFragment.TAG);
                }
            };
            // The three date checks are independent, so a stock whose subscription and publication
            // dates both equal key fills a row in both sections.
            if (info.BuyDate.equals(key)) {
                if (!flag1) {
                    flag1 = true;
                    buy.setText(info.StockName);
                    buy_price.setText(info.IssuePrice);
                    buy_pe.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) buy.getParent()).setOnClickListener(onClickListener);
                } else {
                    ll_buy2.setVisibility(View.VISIBLE);
                    buy2.setText(info.StockName);
                    buy_price2.setText(info.IssuePrice);
                    buy_pe2.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) buy2.getParent()).setOnClickListener(onClickListener);
                }
            }
            if (info.PubDate.equals(key)) {
                if (!flag2) {
                    flag2 = true;
                    pub.setText(info.StockName);
                    pub_price.setText(info.IssuePrice);
                    pub_pe.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) pub.getParent()).setOnClickListener(onClickListener);

                } else {
                    ll_pub2.setVisibility(View.VISIBLE);
                    pub2.setText(info.StockName);
                    pub_price2.setText(info.IssuePrice);
                    pub_pe2.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) pub2.getParent()).setOnClickListener(onClickListener);
                }
            }
            if (info.TradeDate.equals(key)) {

                if (!flag3) {
                    flag3 = true;
                    trade.setText(info.StockName);
                    trade_price.setText(info.IssuePrice);
                    trade_pe.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) trade.getParent()).setOnClickListener(onClickListener);
                } else {
                    ll_trade2.setVisibility(View.VISIBLE);
                    trade2.setText(info.StockName);
                    trade_price2.setText(info.IssuePrice);
                    trade_pe2.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) trade2.getParent()).setOnClickListener(onClickListener);
                }
            }
        }
    }

    /**
     * One week in milliseconds, 604,800,000, computed in int arithmetic; it stays below
     * Integer.MAX_VALUE before being widened to long. time holds the moment this instance was
     * constructed.
     */
    static final long ONE_WEEK = 1000 * 3600 * 24 * 7;
    long time = System.currentTimeMillis();
}
