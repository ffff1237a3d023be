/*
 * Shows a calendar of new-stock subscriptions from a NewStockResult passed in the arguments. The
 * top of the screen is a fixed today row with up to two stocks for each of the buy, publish and
 * trade slots. Below it is a list of calendar entries sorted by buy date, and tapping any stock
 * opens NewStockInfoFragment. The options menu flips a stored "clock_new_stocks" flag. It then
 * sets or cancels one wake-up alarm per stock at 14:30 on its buy date. initView must run before
 * the alarm code can act, because it is what loads result.
 */
package com.fenneno.module.userstock;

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
import java.util.Iterator;

import service.dzh.model.DzhNewStockInfo;
import service.dzh.model.NewStockResult;

public class NewStockBuyFragment extends ToolbarFragment implements NewStockActivity.OnDataChangeListener
{
    public static final String TAG = NewStockBuyFragment.class.getSimpleName();
    static final long ONE_WEEK = 604800000L;
    /**
     * Loaded from the "data" argument in initView and null until then, which the menu handler
     * checks before touching alarms.
     */
    NewStockResult result;
    long time = System.currentTimeMillis();

    /**
     * Stores the result under "data" in the arguments bundle, which initView reads back; arguments
     * are restored by the framework when the fragment is recreated.
     */
    public static NewStockBuyFragment newInstance(NewStockResult stocks)
    {
        NewStockBuyFragment fgStock = new NewStockBuyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", stocks);
        fgStock.setArguments(bundle);
        return fgStock;
    }

    @Override
    public int getTitleId()
    {
        return 0;
    }

    @Override
    public int getMenuId()
    {
        return R.menu.menu_new_stock;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // A stored "1" shows the active clock icon; any other value, including the "0" default for
        // a missing key, shows the inactive one.
        boolean alarm = XmlDb.open(getContext()).get("clock_new_stocks", "0").equals("1");
        MenuItem menuItem = menu.findItem(R.id.action_import);
        menuItem.setIcon(alarm ? R.drawable.clock : R.drawable.clock_0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The flag is flipped, saved and announced before the item id is checked, so any menu item
        // toggles it. Alarms below are touched only for action_import and only once result is
        // loaded.
        boolean alarm = !XmlDb.open(getContext()).get("clock_new_stocks", "0").equals("1");
        XmlDb.open(getActivity()).save("clock_new_stocks", alarm ? "1" : "0");
        item.setIcon(alarm ? R.drawable.clock : R.drawable.clock_0);
        startActivity(AlertActivity.make(getContext(), 0, alarm ? "已打开新股提醒" : "已关闭新股提醒"));
        Date today = new Date();
        // Visits every stock under every calendar key, so a stock filed under several keys is
        // handled once per key. Setting the same PendingIntent again replaces the earlier alarm
        // rather than adding one.
        if (item.getItemId() == R.id.action_import && result != null) {
            HashMap<String, HashSet<DzhNewStockInfo>> calendarMap = result.calendarMap;
            Collection<HashSet<DzhNewStockInfo>> valueSet = calendarMap.values();
            Iterator<HashSet<DzhNewStockInfo>> iterator1 = valueSet.iterator();
            while (iterator1.hasNext()) {
                HashSet<DzhNewStockInfo> infoSet = iterator1.next();
                Iterator<DzhNewStockInfo> iterator2 = infoSet.iterator();
                while (iterator2.hasNext()) {
                    try {
                        DzhNewStockInfo info = iterator2.next();
                        String dateBuy = info.BuyDate;
                        // Parsing happens before the emptiness check, so an empty or malformed
                        // BuyDate throws here and the catch below skips that stock.
                        Date date = df_buy.parse(dateBuy);
                        if (!TextUtils.isEmpty(dateBuy)) {
                            Intent alert = AlertActivity.make(getActivity(), 1, String.format("新股申购：\n%1$s %2$s \n股票卫士祝您好运", info.StockName, info.BuyCode));
                            // AlarmManager.cancel matches a PendingIntent equal to the one that
                            // was set. Building it the same way in both branches is what lets
                            // switching off remove earlier reminders; the request code keeps one
                            // alarm per stock.
                            PendingIntent sender = PendingIntent.getActivity(getActivity(), info.BuyCode.hashCode(), alert, 0);
                            // Lands on 14:30:00 of the buy date. HOUR is the 12-hour field, but
                            // the parsed date sits at midnight (AM), so the lenient Calendar
                            // resolves 14 to the afternoon.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            calendar.set(Calendar.HOUR, 14);
                            calendar.set(Calendar.MINUTE, 30);
                            calendar.set(Calendar.SECOND, 0);
                            Date time = calendar.getTime();
                            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            // Only times still ahead of now are acted on; reminders whose time has
                            // passed are neither set nor cancelled.
                            if (time.after(today)) {
                                if (alarm) {
                                    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
                                }
                                else {
                                    am.cancel(sender);
                                }
                            }
                            if (!alarm && !alarm && date.after(new Date())) {
                            }
                        }
                    }
                    catch (Exception e) {
                        // A failure for one stock, such as a bad date or a null field, is logged
                        // and the loop continues with the next stock.
                        Trace.e(TAG, e.getMessage() + "");
                    }
                }
            }
        }
        return true;
    }


    @Override
    public boolean getDisplayHomeAsUpEnabled()
    {
        return true;
    }

    @Override
    public int getContainerViewId()
    {
        return R.layout.fragment_new_stock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Static formatters shared by all instances. df_buy parses the yyyy-MM-dd strings in the data,
     * df_show renders yyyy/MM/dd, and df_week gives the short weekday name in the default locale.
     */
    static SimpleDateFormat df_show = new SimpleDateFormat("yyyy/MM/dd");
    static SimpleDateFormat df_buy = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat df_week = new SimpleDateFormat("EEE");

    @Override
    public void initView(View view, Bundle savedInstanceState)
    {
        // The code below dereferences result without a null check, so newInstance must have
        // supplied it.
        result = (NewStockResult) getArguments().getSerializable("data");
        LinearLayout ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
        Date now = new Date();
        String strToday = df_buy.format(now);
        // Any failure while filling the today row, such as null todayStocks, is swallowed so the
        // calendar list below still renders.
        try {
            View itemView = view.findViewById(R.id.row_today);
            HashSet<DzhNewStockInfo> todayStocks = result.todayStocks;
            fillToday(strToday, todayStocks, itemView);
        }
        catch (Exception e) {
        }

        HashMap<String, HashSet<DzhNewStockInfo>> calendarMap = result.calendarMap;
        final ArrayList<DzhNewStockInfo> infos = new ArrayList<DzhNewStockInfo>();
        ArrayList<String> keys = result.calendarKeys;
        // Keeps only stocks whose BuyDate equals the key they are filed under, so a stock also
        // filed under its publish or trade day appears once, on its buy day. Keys with no set are
        // skipped.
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

        // Plain string order matches date order here because yyyy-MM-dd is fixed width and
        // zero-padded.
        Collections.sort(infos, new Comparator<DzhNewStockInfo>()
        {
            @Override
            public int compare(DzhNewStockInfo o1, DzhNewStockInfo o2)
            {
                return o1.BuyDate.compareTo(o2.BuyDate);
            }
        });
        for (final DzhNewStockInfo info : infos) {
            View itemView = View.inflate(getActivity(), R.layout.item_new_stock_child, null);
            TextView time = (TextView) itemView.findViewById(R.id.time);
            TextView name = (TextView) itemView.findViewById(R.id.name);
            TextView price = (TextView) itemView.findViewById(R.id.price);
            TextView prece2 = (TextView) itemView.findViewById(R.id.prece2);
            // The row is added before parsing, so a stock whose BuyDate fails to parse leaves a
            // blank row in the list.
            ll_list.addView(itemView);
            try {
                Date date = df_buy.parse(info.BuyDate);
                String strTime = df_show.format(date);
                String week = df_week.format(date);
                time.setText(strTime + "\n" + week);
                name.setText(info.StockName + "\n" + info.StockCode);
                price.setText(info.IssuePrice);
                // Issue PE above industry PE, on two lines.
                prece2.setText(info.IssuePE + "\n" + info.IndustryPE);
                View.OnClickListener onClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        NewStockInfoFragment.newInstance(info).show(getActivity().getSupportFragmentManager(), NewStockInfoFragment.TAG);
                    }
                };
                itemView.setOnClickListener(onClickListener);
            }
            catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the fixed today row. key is today in yyyy-MM-dd, and each stock goes into every buy,
     * publish or trade slot whose date equals key. Throws ParseException if key does not match
     * df_buy, which initView catches.
     */
    private void fillToday(String key, HashSet<DzhNewStockInfo> todayStocks, View itemView) throws ParseException
    {
        itemView.setVisibility(View.VISIBLE);
        Date date;
        date = df_buy.parse(key);
        String strTime = df_show.format(date);
        String week = df_week.format(date);
        TextView tvTime = (TextView) itemView.findViewById(R.id.time);
        TextView tvWeek = (TextView) itemView.findViewById(R.id.week);
        View ll_buy2 = itemView.findViewById(R.id.ll_buy2);
        View ll_pub2 = itemView.findViewById(R.id.ll_pub2);
        View ll_trade2 = itemView.findViewById(R.id.ll_trade2);
        TextView buy = (TextView) itemView.findViewById(R.id.buy);
        TextView buy_price = (TextView) itemView.findViewById(R.id.buy_price);
        TextView buy_pe = (TextView) itemView.findViewById(R.id.buy_pe);
        TextView buy2 = (TextView) itemView.findViewById(R.id.buy2);
        TextView buy_price2 = (TextView) itemView.findViewById(R.id.buy_price2);
        TextView buy_pe2 = (TextView) itemView.findViewById(R.id.buy_pe2);
        TextView pub = (TextView) itemView.findViewById(R.id.pub);
        TextView pub_price = (TextView) itemView.findViewById(R.id.pub_price);
        TextView pub_pe = (TextView) itemView.findViewById(R.id.pub_pe);
        TextView pub2 = (TextView) itemView.findViewById(R.id.pub2);
        TextView pub_price2 = (TextView) itemView.findViewById(R.id.pub_price2);
        TextView pub_pe2 = (TextView) itemView.findViewById(R.id.pub_pe2);
        TextView trade = (TextView) itemView.findViewById(R.id.trade);
        TextView trade_price = (TextView) itemView.findViewById(R.id.trade_price);
        TextView trade_pe = (TextView) itemView.findViewById(R.id.trade_pe);
        TextView trade2 = (TextView) itemView.findViewById(R.id.trade2);
        TextView trade_price2 = (TextView) itemView.findViewById(R.id.trade_price2);
        TextView trade_pe2 = (TextView) itemView.findViewById(R.id.trade_pe2);
        SpannableString span = new SpannableString(strTime);
        // In a yyyy/MM/dd string, characters 7 up to 10 are the last slash and the two-digit day.
        // Those are enlarged 1.5 times and bolded.
        span.setSpan(new RelativeSizeSpan(1.5f), 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new StyleSpan(Typeface.BOLD), 7, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTime.setText(span);
        tvWeek.setText(week);
        // Each kind has a first and a second row; these flags record that the first row has been
        // filled.
        boolean buySlotTaken = false;
        boolean publishSlotTaken = false;
        boolean tradeSlotTaken = false;
        // One stock can fill several kinds when more than one of its dates is today. HashSet
        // iteration order is unspecified, so which stock lands in the first row can vary.
        for (final DzhNewStockInfo info : todayStocks) {
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NewStockInfoFragment.newInstance(info).show(getActivity().getSupportFragmentManager(), NewStockInfoFragment.TAG);
                }
            };
            if (info.BuyDate.equals(key)) {
                // The click listener goes on the text's parent, so the whole row opens the detail
                // dialog.
                if (!buySlotTaken) {
                    buySlotTaken = true;
                    buy.setText(info.StockName);
                    buy_price.setText(info.IssuePrice);
                    buy_pe.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) buy.getParent()).setOnClickListener(onClickListener);
                }
                else {
                    // The second row is made visible only when a second match appears. A third or
                    // later match overwrites it, so at most two stocks per kind are shown.
                    ll_buy2.setVisibility(View.VISIBLE);
                    buy2.setText(info.StockName);
                    buy_price2.setText(info.IssuePrice);
                    buy_pe2.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) buy2.getParent()).setOnClickListener(onClickListener);
                }
            }
            // Same two-row scheme for stocks whose PubDate is today.
            if (info.PubDate.equals(key)) {
                if (!publishSlotTaken) {
                    publishSlotTaken = true;
                    pub.setText(info.StockName);
                    pub_price.setText(info.IssuePrice);
                    pub_pe.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) pub.getParent()).setOnClickListener(onClickListener);
                }
                else {
                    ll_pub2.setVisibility(View.VISIBLE);
                    pub2.setText(info.StockName);
                    pub_price2.setText(info.IssuePrice);
                    pub_pe2.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) pub2.getParent()).setOnClickListener(onClickListener);
                }
            }
            // Same two-row scheme for stocks whose TradeDate is today.
            if (info.TradeDate.equals(key)) {
                if (!tradeSlotTaken) {
                    tradeSlotTaken = true;
                    trade.setText(info.StockName);
                    trade_price.setText(info.IssuePrice);
                    trade_pe.setText(info.IssuePE + "/" + info.IndustryPE);
                    ((View) trade.getParent()).setOnClickListener(onClickListener);
                }
                else {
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
     * Does nothing: this screen is built once from its arguments and does not redraw when data
     * changes.
     */
    @Override
    public void onDataChange()
    {

    }
}
