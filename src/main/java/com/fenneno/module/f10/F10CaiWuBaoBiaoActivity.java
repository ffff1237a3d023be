/*
 * Shows a stock's financial report in a sticky-header list, chosen by report type, year and
 * quarter. The automatic pull-to-refresh shortly after creation, a manual pull and each change of
 * report type all call reqIndex. reqIndex fetches the available report periods, fills mIndex and
 * mYears, and rebuilds the year tabs through initIndex. initIndex picks the first year, and
 * setYear enables only the quarters that exist for it and selects the latest; setMonth then calls
 * reqData, which loads rows for the current type, year, quarter and stock code into a fresh
 * adapter. The refresh indicator closes when reqData completes or fails, when reqIndex fails, or
 * when no years come back.
 */
package com.fenneno.module.f10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.adapter.F10ChildAdapter;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class F10CaiWuBaoBiaoActivity extends ToolbarActivity {
    public static final String TAG = F10CaiWuBaoBiaoActivity.class.getSimpleName();

    /**
     * Only its length is used here: it sets how many quarter radio buttons setYear disables before
     * re-enabling the available ones.
     */
    public static final String[] TITLES_MONTH = {
            "年报",
            "三季报",
            "半年报",
            "一季报",
    };

    private LinearLayout activityCaiWuBaoBiao;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvLeft;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;
    private RadioGroup rg;
    private RadioButton btn1;
    private RadioButton btn2;
    private RadioButton btn3;
    private RadioButton btn4;
    private TabLayout tabYear;
    private RadioGroup rgMonth;

    String name;
    String obj;
    /**
     * Report type sent with both requests; the rg radio group changes it, and reqData uses it to
     * choose the adapter type.
     */
    String f10Type = StockApi.F10_TYPES[0];


    String year;
    String month;

    /**
     * Keys made of a year followed by a quarter code, such as "2016q3", one per period the server
     * lists for the current type; checkIndex looks them up.
     */
    HashSet<String> mIndex = new HashSet<>();
    /**
     * Distinct years from the index, newest first after sorting; initIndex makes one tab per entry
     * and takes the first as the default.
     */
    ArrayList<String> mYears = new ArrayList<>();


    /**
     * Passes the stock code as the "obj" extra and the display name as "name"; onCreate reads both
     * back.
     */
    public static void start(Activity context, String name, String obj) {
        Intent intent = new Intent(context, F10CaiWuBaoBiaoActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(context, new Intent[]{intent});
    }

    StickyListHeadersListView listView;
    F10ChildAdapter mAdapter;
    PtrClassicFrameLayout mPtrFrame;
    ProgressLayout progressLayout;

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_caiwubaobiao);
        setTitle(name + "(财务报表)");

        listView = (StickyListHeadersListView) findViewById(R.id.list_view);
        mAdapter = new F10ChildAdapter(this);
        listView.setAdapter(mAdapter);
        activityCaiWuBaoBiao = (LinearLayout) findViewById(R.id.activity_cai_wu_bao_biao);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(service.dzh.R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        toolbarTitle = (TextView) findViewById(service.dzh.R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.toolbar_title2);

        rg = (RadioGroup) findViewById(R.id.rg);
        btn1 = (RadioButton) findViewById(R.id.btn_1);
        btn2 = (RadioButton) findViewById(R.id.btn_2);
        btn3 = (RadioButton) findViewById(R.id.btn_3);
        btn4 = (RadioButton) findViewById(R.id.btn_4);

        tabYear = (TabLayout) findViewById(R.id.tab_year);

        rgMonth = (RadioGroup) findViewById(R.id.rg_month);

        // A change of report type refetches the period index, since each type can have different
        // years and quarters; the tabs and quarter buttons are then rebuilt from it.
        rg.setOnCheckedChangeListener((radioGroup1, i) -> {
            switch (i) {
                case R.id.btn_0:
                    f10Type = StockApi.F10_TYPES[0];
                    break;
                case R.id.btn_1:
                    f10Type = StockApi.F10_TYPES[1];
                    break;
                case R.id.btn_2:
                    f10Type = StockApi.F10_TYPES[2];
                    break;
                case R.id.btn_3:
                    f10Type = StockApi.F10_TYPES[3];
                    break;
                default:
                    break;
            }
            reqIndex();
        });

        // Maps each quarter button to its code, from q4 for btn_m12 down to q1 for btn_m3; an id
        // not listed leaves month unchanged before the reload.
        rgMonth.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            switch (checkedId) {
                case R.id.btn_m12:
                    month = "q4";
                    break;
                case R.id.btn_m9:
                    month = "q3";
                    break;
                case R.id.btn_m6:
                    month = "q2";
                    break;
                case R.id.btn_m3:
                    month = "q1";
                    break;
            }
            setMonth(month);
        });

        tabYear.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The year is read back from the tab's own text, as set in initIndex, so no lookup
                // in mYears is needed.
                TextView tv = (TextView) tab.getCustomView().findViewById(cards.R.id.text);
                String year = tv.getText().toString();
                setYear(year);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            public void onRefreshBegin(PtrFrameLayout frame) {
                reqIndex();
            }

            // Pull-down is only allowed when the list itself is scrolled to its top.
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // Triggers the first load: autoRefresh runs onRefreshBegin, which calls reqIndex.
        mPtrFrame.postDelayed(() -> mPtrFrame.autoRefresh(), 200);


    }

    void setMonth(String month) {
        this.month = month;
        reqData();
    }

    /**
     * Type, year and quarter must already be set; setYear sets them before reaching this through
     * setMonth.
     */
    void reqData() {
        StockApi.defaultService(getApplication())
                .f10ZhuYaoZhiBiao(f10Type, year, month, obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(obj -> {
                    // Each element is one block with a "title" and a list of rows under "items"; a
                    // block with no items adds nothing.
                    List<Map<String, Object>> list = (List<Map<String, Object>>) obj;
                    // A new adapter replaces the old one so rows from the previous selection do
                    // not remain.
                    mAdapter = new F10ChildAdapter(getContext());
                    listView.setAdapter(mAdapter);

                    // The main-indicators type uses adapter type 1; every other report type uses
                    // type 2.
                    switch (f10Type) {
                        case StockApi.F10_TYPE_ZYZB:
                            mAdapter.setType(1);
                            break;
                        default:
                            mAdapter.setType(2);
                            break;
                    }

                    for (Map<String, Object> each : list) {
                        Object title = each.get("title");

                        List<List<String>> items = (List<List<String>>) each.get("items");

                        if (items != null) {
                            for (List<String> item : items) {
                                // Each row becomes its own entry carrying its block's title, so a
                                // block with three rows adds three entries.
                                F10ChildAdapter.F10ChildInfo groupData = new F10ChildAdapter.F10ChildInfo(title, item);
                                mAdapter.getDataList().add(groupData);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    Trace.e(throwable);
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                }, () -> {
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                });
    }

    private void addBlock(Map<String, Object> each) {
    }

    /**
     * No completion handler is given here; on success the refresh is closed later, either by
     * reqData or by the empty branch of initIndex.
     */
    void reqIndex() {
        StockApi.defaultService(getApplication())
                .f10Index(f10Type, obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(obj -> {
                    List<String> list = (List<String>) obj;
                    mYears.clear();
                    mIndex.clear();

                    HashSet<String> tmpYears = new HashSet<>();
                    for (String s : list) {
                        // An entry such as "x/2016/q3" yields the key "2016q3" and the year
                        // "2016"; entries with fewer than three parts are skipped.
                        String[] seq = s.split("/");

                        if (seq.length >= 3) {
                            // throws on a non-numeric year, aborting this update
                            Integer.parseInt(seq[1]);
                            mIndex.add(seq[1] + seq[2]);
                            tmpYears.add(seq[1]);
                        }
                    }

                    // tmpYears drops duplicate years, since a year can appear once for each of its
                    // quarters.
                    mYears.addAll(tmpYears);

                    // Descending string order puts the newest year first when years have the same
                    // number of digits, e.g. "2016" before "2015".
                    Collections.sort(mYears, (t1, t2) -> t2.compareTo(t1));

                    initIndex();
                }, throwable -> {
                    Trace.e(throwable);
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                });
    }

    boolean checkIndex(String year, String month) {
        // For year "2016" and month "q2" the key is "2016q2".
        String idx = String.format("%s%s", year, month);
        return mIndex.contains(idx);
    }

    void initIndex() {
        mYears.size();
        TabLayout.Tab tab;
        // Old tabs are removed so that a new report type does not keep the previous type's years.
        tabYear.removeAllTabs();

        for (String year : mYears) {
            tab = tabYear.newTab();
            tab.setCustomView(R.layout.om_item_tab_f10_child);
            TextView tv = (TextView) tab.getCustomView().findViewById(cards.R.id.text);
            tv.setText(year);
            tabYear.addTab(tab);
        }

        // With no years the list is cleared with an empty adapter and the refresh is closed here,
        // because reqData will not run on this path.
        if (mYears.isEmpty()) {
            mAdapter = new F10ChildAdapter(getContext());
            listView.setAdapter(mAdapter);
            progressLayout.showContent();
            mPtrFrame.refreshComplete();
            return;
        }

        // Needs at least one year; an empty index list clears the report above.
        year = mYears.get(0);


        setYear(year);
    }

    void setYear(String year) {
        // Starts with every quarter button disabled, then enables only those whose period exists
        // in mIndex.
        for (int i = 0; i < TITLES_MONTH.length; i++) {
            RadioButton btn = (RadioButton) rgMonth.getChildAt(i);
            btn.setEnabled(false);
        }

        this.year = year;
        // Quarters are checked from q1 to q4, so the last match, the latest quarter, wins. The
        // child index runs the other way: 0 for q4 to 3 for q1. With only 2016q1 and 2016q2
        // available, month becomes q2 and child 2 is checked. If no quarter matches, child 3 is
        // checked and month keeps its previous value.
        int idx = 3;
        if (checkIndex(year, "q1")) {
            month = "q1";
            idx = 3;

            RadioButton btn = (RadioButton) rgMonth.getChildAt(idx);
            btn.setEnabled(true);
        }

        if (checkIndex(year, "q2")) {
            month = "q2";
            idx = 2;

            RadioButton btn = (RadioButton) rgMonth.getChildAt(idx);
            btn.setEnabled(true);
        }

        if (checkIndex(year, "q3")) {
            month = "q3";
            idx = 1;

            RadioButton btn = (RadioButton) rgMonth.getChildAt(idx);
            btn.setEnabled(true);
        }

        if (checkIndex(year, "q4")) {
            month = "q4";
            idx = 0;

            RadioButton btn = (RadioButton) rgMonth.getChildAt(idx);
            btn.setEnabled(true);
        }

        RadioButton btn = (RadioButton) rgMonth.getChildAt(idx);
        btn.setChecked(true);

        // setMonth stores the quarter and calls reqData, which closes the refresh when it
        // completes or fails.
        setMonth(month);
    }


}
