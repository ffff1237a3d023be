/*
 * Hosts a swipeable pager with one StockPageFragment per Stock in the list passed through the
 * Intent. The static start methods pack that list and an optional start index into extras;
 * onCreate copies them, finishes at once when the list is empty, and opens the pager at the index.
 * Each page change, and each resume, updates index, name and obj and posts a StockPageEvent on the
 * bus so listeners learn which security is showing.
 */
package com.fenneno.module.stock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.BusProvider;
import com.fenneno.app.R;
import com.fenneno.app.events.StockPageEvent;

import java.util.ArrayList;

import service.dzh.model.QidHelper;
import service.dzh.model.Stock;

public class StockPagerActivity extends ToolbarActivity implements
        ViewPager.OnPageChangeListener {


    private static final String TAG = StockPagerActivity.class.getSimpleName();
    public QidHelper qidHelper = new QidHelper(TAG);
    public static final int TYPE_STOCK = 0;
    public static final int TYPE_BLOCK = 1;
    public static final int TYPE_ZHISHU = 2;

    public static boolean canDoRefresh = true;
    public int type = TYPE_STOCK;
    final ArrayList<Stock> stocks = new ArrayList<>();

    public String obj = "";
    public String name = "--";

    public int index = 0;

    /**
     * This variant also stores name, obj and flag as separate extras but puts no index, so
     * onCreate falls back to index 0.
     */
    public static void start(Activity context, String name, String obj, int flag) {
        Intent intent = new Intent();
        intent.setClass(context, StockPagerActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("flag", flag);
        ArrayList<Stock> stocks = new ArrayList<>();
        stocks.add(new Stock(obj, name));
        intent.putExtra("stocks", stocks);
        context.startActivity(intent);

    }

    /**
     * This and the two helpers below have the same body: each wraps one Stock in a list and opens
     * it at index 0.
     */
    public static void start(Activity context, String name, String obj) {
        ArrayList<Stock> stocks = new ArrayList<>();
        stocks.add(new Stock(obj, name));
        start(context, stocks, 0);
    }


    public static void startBlock(Activity context, String name, String obj) {
        ArrayList<Stock> stocks = new ArrayList<>();
        stocks.add(new Stock(obj, name));
        start(context, stocks, 0);
    }

    public static void startZhishu(Activity context, String name, String obj) {
        ArrayList<Stock> stocks = new ArrayList<>();
        stocks.add(new Stock(obj, name));
        start(context, stocks, 0);
    }

    public static void start(final Activity activity, ArrayList<Stock> stocks, int index) {
        Intent intent = new Intent();
        intent.setClass(activity, StockPagerActivity.class);
        intent.putExtra("stocks", stocks);
        intent.putExtra("index", index);
        activity.startActivity(intent);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusColor(GRAY);
        // The field's current value 0 is the default when no index extra is present. The index
        // must lie within the stocks list, since stocks.get(index) below reads it directly.
        index = getIntent().getIntExtra("index", index);
        ArrayList<Stock> extraStocks = (ArrayList<Stock>) getIntent().getSerializableExtra("stocks");
        if (extraStocks != null) {
            stocks.addAll(extraStocks);
        }
        // Finishing before setContentView means no pager or adapter is built for an empty or
        // missing list.
        if (stocks.isEmpty()) {
            this.finish();
            return;
        }

        setContentView(R.layout.om_activity_stock_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        Stock stock = stocks.get(index);
        name = stock.getName();
        obj = stock.getObj();

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        // false jumps straight to the start page without a scroll animation.
        pager.setCurrentItem(index, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Keeps index, name and obj in step with the visible page and posts an event carrying the
     * position and that security's obj.
     */
    @Override
    public void onPageSelected(int position) {
        index = position;
        Stock stock = stocks.get(index);
        name = stock.getName();
        obj = stock.getObj();

        StockPageEvent event = new StockPageEvent(position, stock.getObj());
        BusProvider.getInstance().post(event);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the current selection again on every resume, which covers the initial page and
        // returning to this screen.
        onPageSelected(index);
    }

    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Out-of-range positions yield null. A fragment already tagged StockPageFragment.TAG plus
         * the position is reused; otherwise a new one is built from the stock's name and obj, its
         * position and the page count, so position 2 of 5 stocks gets newInstance(name, obj, 2,
         * 5).
         */
        @Override
        public StockPageFragment getItem(int position) {
            if (position < 0 || position > getCount() - 1) {
                return null;
            }
            Stock stock = stocks.get(position);
            StockPageFragment frag = (StockPageFragment) getSupportFragmentManager().findFragmentByTag(StockPageFragment.TAG + position);
            if (frag == null) {
                frag = StockPageFragment.newInstance(stock.getName(), stock.getObj(), position, getCount());
            }
            return frag;
        }

        @Override
        public int getCount() {
            return stocks.size();
        }
    }

}
