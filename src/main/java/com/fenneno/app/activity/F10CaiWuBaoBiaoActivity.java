/*
 * Shows a stock's financial statements for one report type, year and quarter in a sticky-header
 * list, loaded through StockApi. Pull-to-refresh, started automatically 200 ms after creation, and
 * any change of report type call reqIndex. reqIndex fetches which year/quarter reports exist,
 * fills mIndex and mYears, and rebuilds the year tabs through initIndex. setYear enables only the
 * quarters that exist for the chosen year and picks the latest one. setMonth then calls reqData,
 * which replaces the adapter with rows for f10Type, year, month and obj, and the refresh indicator
 * stops when this chain completes or fails.
 */
package com.fenneno.app.activity;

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
     * Current report type sent with both requests; it starts at the first entry and only the rg
     * listener changes it.
     */
    String f10Type = StockApi.F10_TYPES[0];
    StickyListHeadersListView listView;
    F10ChildAdapter mAdapter;

    PtrClassicFrameLayout mPtrFrame;
    ProgressLayout progressLayout;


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


    /**
     * Used here only for its length of four; setYear treats child i of rgMonth in this order, so
     * indexes 0 to 3 stand for q4, q3, q2 and q1.
     */
    public static final String[] TITLES_MONTH = {"年报", "三季报", "半年报", "一季报"};
    /**
     * data
     */
    String obj;
    String name;

    /**
     * Selected quarter key ("q1" to "q4") and year text; together with f10Type and obj they form
     * the reqData query.
     */
    String month;
    String year;

    /**
     * Keys of reports that exist, built as year followed by quarter, for example "2016q4";
     * checkIndex looks them up.
     */
    HashSet<String> mIndex = new HashSet<String>();
    /**
     * Distinct years, newest first; tab i of tabYear shows mYears.get(i).
     */
    ArrayList<String> mYears = new ArrayList<>();


    /**
     * Passes name for the title and obj, which is sent with every request.
     */
    public static void start(Activity activity, String name, String obj) {
        final Intent intent = new Intent(activity, F10CaiWuBaoBiaoActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(activity, new Intent[]{intent});
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A missing extra gives null, and the title would then read "null(财务报表)".
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_caiwubaobiao);
        setTitle(name + "(财务报表)");

        listView = (StickyListHeadersListView) findViewById(R.id.list_view);

        mAdapter = new F10ChildAdapter(this);
        listView.setAdapter(mAdapter);


        activityCaiWuBaoBiao = (LinearLayout) findViewById(R.id.activity_cai_wu_bao_biao);
        appBarLayout = (AppBarLayout) findViewById(R.id.kwlopen_remote_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.toolbar_title2);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.tab_me);
        rg = (RadioGroup) findViewById(R.id.rg);
        btn1 = (RadioButton) findViewById(R.id.btn_1);
        btn2 = (RadioButton) findViewById(R.id.btn_2);
        btn3 = (RadioButton) findViewById(R.id.btn_3);
        btn4 = (RadioButton) findViewById(R.id.btn_switch_h);
        tabYear = (TabLayout) findViewById(R.id.tab_year);
        rgMonth = (RadioGroup) findViewById(R.id.rg_month);

        // A new report type can have a different set of years and quarters, so the index is
        // reloaded rather than only the data. An unmatched id keeps the old type but still
        // reloads.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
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
        // Maps each quarter button to its key and loads that quarter for the current year.
        rgMonth.setOnCheckedChangeListener((group, checkedId) -> {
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
                default:
                    break;
            }
            setMonth(month);
        });


        tabYear.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The year is read back from the tab's custom view text, which initIndex set from
                // mYears.
                TextView tv = (TextView) tab.getCustomView().findViewById(R.id.line3);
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
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Each refresh starts from the index, so the tabs and quarter buttons follow the
                // server's current list.
                reqIndex();
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content,
                                             final View header) {

                // A pull is allowed only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // For the first time
        mPtrFrame.postDelayed(() -> mPtrFrame.autoRefresh(),
                200);
    }


    void setMonth(String month) {
        this.month = month;
        reqData();
    }

    /**
     * The request runs on an IO thread and its callbacks run on the main thread. Each result
     * builds a fresh adapter, so rows from the previous selection are dropped; type 1 is used for
     * "zyzb" and type 2 for every other type.
     */
    void reqData() {
        StockApi.f10Service(getApplication()).f10ZhuYaoZhiBiao(f10Type, year, month, obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                    List list = (List) o;
                    mAdapter = new F10ChildAdapter(getContext());
                    listView.setAdapter(mAdapter);
                    switch (f10Type) {
                        case "zyzb":
                            mAdapter.setType(1);
                            break;
                        default:
                            mAdapter.setType(2);
                            break;
                    }

                    // Each element is a map with a "title" and a list of rows under "items". Every
                    // row becomes one entry that carries its block's title, so a block titled T
                    // with three rows adds three entries, all titled T. Blocks without items add
                    // nothing.
                    for (Object dataObject : list) {
                        Map<String, Object> data = (Map<String, Object>) dataObject;
                        Object title = data.get("title");
                        List<List<String>> items = (List<List<String>>) data.get("items");
                        if (items != null) {
                            for (List<String> item : items) {
                                F10ChildAdapter.F10ChildInfo i = new F10ChildAdapter.F10ChildInfo(title, item);
                                mAdapter.getDataList().add(i);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    // The progress layout and pull indicator are cleared on error or completion,
                    // not in onNext.
                    Trace.e(throwable);
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                }, () -> {
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                });
    }

    private void addBlock(Map<String, Object> data) {
    }

    /**
     * Loads the list of available reports for the current type and stock, then hands off to
     * initIndex, which ends the refresh or continues to the data request.
     */
    void reqIndex() {
        StockApi.f10Service(getApplication())
                .f10Index(f10Type, obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                    List strings = (List) o;
                    mYears.clear();
                    mIndex.clear();

                    HashSet<String> tmpYears = new HashSet<>();
                    for (Object idx : strings) {
                        String oneYear = (String) idx;
                        // Entries with fewer than three parts are skipped. For an entry whose
                        // parts 1 and 2 are "2016" and "q4", the key "2016q4" and the year "2016"
                        // are recorded; the set keeps each year once.
                        String[] seq = oneYear.split("/");
                        if (seq.length >= 3) {
                            // fails on a non-numeric year
                            Integer.parseInt(seq[1]);
                            mIndex.add(seq[1] + seq[2]);
                            tmpYears.add(seq[1]);
                        }
                    }
                    // The sort below compares strings, which matches numeric order only while
                    // every year has the same number of digits.
                    mYears.addAll(tmpYears);
                    // newest year first
                    Collections.sort(mYears, (t1, t2) -> t2.compareTo(t1));


                    initIndex();
                }, throwable -> {
                    Trace.e(throwable);
                    // On failure only the pull indicator stops; the tabs and list keep their
                    // previous content.
                    mPtrFrame.refreshComplete();
                });
    }

    /**
     * Builds the same year-plus-quarter key as reqIndex, so ("2016", "q2") looks up "2016q2".
     */
    boolean checkIndex(String year, String month) {
        String idx = String.format("%s%s", year, month);
        return mIndex.contains(idx);
    }

    /**
     * Rebuilds one tab per year in mYears order, then selects the newest year.
     */
    void initIndex() {

        int count = mYears.size();
        tabYear.removeAllTabs();
        for (int i = 0; i < mYears.size(); i++) {

            String year = mYears.get(i);
            TabLayout.Tab tabItem = tabYear.newTab();
            tabItem.setCustomView(R.layout.om_item_quote_gride_other);

            TextView tv = (TextView) tabItem.getCustomView().findViewById(R.id.line3);
            tv.setText(year);
            tabYear.addTab(tabItem);
        }

        // With no years, no data request follows to end the refresh, so the list is cleared and
        // the indicator is stopped here.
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

    /**
     * Records the year, enables only the quarter buttons that have reports, checks the latest one
     * and loads its data.
     */
    void setYear(String year) {
        int defaultMonth = 3;
        // All quarter buttons start disabled; only those with an index entry for this year are
        // enabled again below.
        for (int i = 0; i < TITLES_MONTH.length; i++) {
            ((RadioButton) rgMonth.getChildAt(i)).setEnabled(false);
        }
        this.year = year;

        // The checks run from q1 to q4, and each later match overrides month and defaultMonth, so
        // the latest available quarter wins. For example, a year with q2 and q4 ends with month
        // "q4" and child 0 checked.
        if (checkIndex(year, "q1")) {
            defaultMonth = 3;
            month = "q1";
            RadioButton tabItem = (RadioButton) rgMonth.getChildAt(defaultMonth);
            tabItem.setEnabled(true);

        }
        if (checkIndex(year, "q2")) {
            defaultMonth = 2;
            month = "q2";
            RadioButton tabItem = (RadioButton) rgMonth.getChildAt(defaultMonth);
            tabItem.setEnabled(true);

        }
        if (checkIndex(year, "q3")) {
            defaultMonth = 1;
            month = "q3";
            RadioButton tabItem = (RadioButton) rgMonth.getChildAt(defaultMonth);
            tabItem.setEnabled(true);

        }

        if (checkIndex(year, "q4")) {
            defaultMonth = 0;
            month = "q4";
            RadioButton tabItem = (RadioButton) rgMonth.getChildAt(defaultMonth);
            tabItem.setEnabled(true);

        }

        // If no quarter exists for the year, defaultMonth stays 3 and month keeps its previous
        // value, so the request reuses the earlier quarter.
        RadioButton tab = (RadioButton) rgMonth.getChildAt(defaultMonth);

        // Checking a button that was unchecked also fires rgMonth's listener, which calls setMonth
        // before the call below.
        tab.setChecked(true);

        setMonth(month);
    }
}
