/*
 * Shows new-stock data in a two-page pager that is driven by a radio group. Each onStart calls
 * getData, which shows a progress view and subscribes to the newStockResult request. The first
 * non-null result goes through parse, which builds a buy page and a trade-list page and installs a
 * fresh LocalAdapter. onStop cancels the subscription held in dataSubscription, so no callback
 * reaches the views after the activity stops. Page changes and radio checks update each other, so
 * the pager and the group stay on the same index.
 */
package com.fenneno.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.module.userstock.NewStockBuyFragment;
import com.fenneno.module.userstock.NewStockListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;

import service.dzh.DzhApi;
import service.dzh.model.NewStockResult;

public class NewStockActivity extends AbsActivity implements View.OnClickListener {
    public static final String TAG = NewStockActivity.class.getSimpleName();

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewStockActivity.class);
        context.startActivity(intent);
    }

    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    ProgressLayout progressLayout;

    int mode = 0;

    RadioGroup rg;
    private ViewPager mPager;//页卡内容
    private NewStockResult newStocks;
    private LocalAdapter mPagerAdapter;
    private Subscription dataSubscription;

    /**
     * Links the pager and the radio group in both directions. The data itself is fetched in
     * onStart, not here.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_stock);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 exist, matching btn_left and btn_right. Any other position
                // leaves the group unchanged.
                if (position == 0) {
                    rg.check(R.id.btn_left);
                } else if (position == 1) {
                    rg.check(R.id.btn_right);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        rg = (RadioGroup) findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checked ids other than the two buttons are ignored, so the pager stays where it
                // is.
                switch (checkedId) {
                    case R.id.btn_left:
                        mPager.setCurrentItem(0);
                        break;
                    case R.id.btn_right:
                        mPager.setCurrentItem(1);
                        break;
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity fetches the data again and rebuilds
        // the pages.
        getData();
    }

    @Override
    protected void onStop() {
        // Null until the first getData call. Unsubscribing keeps onNext from calling parse on a
        // stopped activity.
        if (dataSubscription != null) {
            dataSubscription.unsubscribe();
        }
        super.onStop();
    }

    void parse(NewStockResult result) {
        String s1 = "2016-08-01";
        String s2 = "2016-07-30";
        System.out.println(s1.compareTo(s2));
        SimpleDateFormat srcFmt = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat tarFmt = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat weekFmt = new SimpleDateFormat("EEE");

        // Order matters: index 0 is the buy page and index 1 the trade list, the same indices the
        // radio listeners use.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(NewStockBuyFragment.newInstance(result));
        fragments.add(NewStockListFragment.newInstance(result.tradeList));
        // A new adapter replaces any previous one on each result, and the pager is reset to the
        // first page.
        mPagerAdapter = new LocalAdapter(this, getSupportFragmentManager(), fragments);
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
    }

    private void getData() {
        progressLayout.showProgress();
        dataSubscription = DzhApi.getApi(getAppContext()).newStockResult().subscribe(new Subscriber<NewStockResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the progress view shows an error text and no pages are built.
                progressLayout.showErrorText("数据异常！");
            }

            @Override
            public void onNext(NewStockResult result) {
                // A null result skips parse but still reveals the content area. That area keeps
                // the previous pages, or has none on the first load.
                if (result != null) {
                    newStocks = result;
                    parse(result);
                }
                progressLayout.showContent();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Serves a fixed list of fragments by position. The count is the list size, which is two as
     * built by parse.
     */
    class LocalAdapter extends FragmentStatePagerAdapter {
        Context ctx;
        FragmentManager fm;
        List<Fragment> fragments = new ArrayList<>();

        public LocalAdapter(Context ctx, FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.ctx = ctx;
            fragments = list;
        }

        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public int getCount() {
            return fragments.size();
        }
    }

    public interface OnDataChangeListener {
        public void onDataChange();
    }
}
