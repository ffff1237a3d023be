/*
 * Shows a swipeable pager with one StockPageFragment for each entry of a Stock list passed in the
 * launch intent, and opens it at a given index. The static start methods put the list, often a
 * single stock, into the intent. onCreate copies that list into stocks, and the inner adapter
 * reads stocks for its page count and its items. Each page selection, and each onResume, sets
 * index, name and obj from the list and posts a StockPageEvent on the shared bus.
 */
package com.fenneno.app.activity;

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
import com.fenneno.app.fragment.StockPageFragment;

import java.util.ArrayList;

import service.dzh.model.QidHelper;
import service.dzh.model.Stock;

public class StockPagerActivity extends ToolbarActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = StockPagerActivity.class.getSimpleName();
    public static boolean canDoRefresh = true;
    public QidHelper qidHelper = new QidHelper(TAG);


    public int type = 0;
    public static final int TYPE_STOCK = 0;
    //    板块
    public static final int TYPE_BLOCK = 1;
    //    指数
    public static final int TYPE_ZHISHU = 2;

    /**
     * Filled once in onCreate from the "stocks" extra. The adapter's page count and every position
     * lookup depend on it, so valid positions run from 0 to size()-1.
     */
    final ArrayList<Stock> stocks = new ArrayList<Stock>();

    public String obj = "";
    public String name = "--";
    /**
     * Position of the current page. It is seeded from the "index" extra and then kept in step by
     * onPageSelected.
     */
    public int index = 0;

    /**
     * Also wraps name and obj in a one-element list under "stocks". No "index" extra is added, so
     * onCreate falls back to 0 and opens that single stock.
     */
    public static void start(Activity context, String name, String obj, int flag) {
        Intent intent = new Intent();
        intent.setClass(context, StockPagerActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("flag", flag);
        ArrayList<Stock> list = new ArrayList<Stock>();
        list.add(new Stock(obj, name));
        intent.putExtra("stocks", list);
        context.startActivity(intent);
    }

    /**
     * Opens a one-stock pager at index 0. startBlock and startZhishu below build the same intent.
     */
    public static void start(Activity context, String name, String obj) {
        ArrayList<Stock> list = new ArrayList<Stock>();
        list.add(new Stock(obj, name));
        start(context, list, 0);
    }

    /**
     * 打开板块
     *
     * @param obj:板块mark
     */
    public static void startBlock(Activity context, String name, String obj) {
        ArrayList<Stock> list = new ArrayList<Stock>();
        list.add(new Stock(obj, name));
        start(context, list, 0);
    }

    /**
     * 打开指数
     */
    public static void startZhishu(Activity context, String name, String obj) {
        ArrayList<Stock> list = new ArrayList<Stock>();
        list.add(new Stock(obj, name));
        start(context, list, 0);
    }

    /**
     * The list must be non-empty and index must lie within 0..size()-1. onCreate finishes on an
     * empty list and calls stocks.get(index) without a range check.
     */
    public static void start(Activity activity, ArrayList<Stock> stocks, int index) {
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

        index = getIntent().getIntExtra("index", 0);

        // getSerializableExtra returns null when the extra is absent. That leaves stocks empty,
        // and the activity then ends below.
        ArrayList<Stock> extraStocks = (ArrayList<Stock>) getIntent().getSerializableExtra("stocks");
        if (extraStocks != null) {
            stocks.addAll(extraStocks);
        }
        // Finishing before setContentView means no layout or adapter is built for an empty list.
        // The return stops the rest of onCreate.
        if (stocks == null || stocks.isEmpty()) {
            finish();
            return;
        }

        setContentView(R.layout.om_activity_search);
        final ViewPager pager = (ViewPager) findViewById(R.id.pager);

        Stock stock = stocks.get(index);

        name = stock.getName();
        obj = stock.getObj();

        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);

        // Passing false jumps straight to the page with no scroll animation. For example, index 3
        // of 5 opens on the fourth stock.
        pager.setCurrentItem(index, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The pager calls this on each selection, and onResume calls it too. The event carries the
        // position and the stock's obj, so listeners can tell which page is now current.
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
        // Reposts the current page's event on every resume, so the announcement does not depend on
        // the pager having reported the first page itself.
        onPageSelected(index);
    }

    class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public StockPageFragment getItem(int position) {
            StockPageFragment fragment = null;

            // Returns null for a position outside 0..getCount()-1 instead of indexing stocks.
            if (position < 0 || position > getCount() - 1) {
                return fragment;
            }

            Stock stock = stocks.get(position);
            // Reuses a fragment already registered in the support fragment manager under
            // StockPageFragment.TAG plus the position. A new fragment gets the stock's name, its
            // obj, its position and the total page count.
            fragment = (StockPageFragment) getSupportFragmentManager().findFragmentByTag(StockPageFragment.TAG + position);
            if (fragment == null) {
                fragment = StockPageFragment.newInstance(stock.getName(), stock.getObj(), position, getCount());
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return stocks.size();
        }
    }
}
