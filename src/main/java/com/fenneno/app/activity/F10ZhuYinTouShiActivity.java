/*
 * Shows the main-business breakdown for one item as a sticky-header list, filtered by a year tab
 * and a report-period radio button. The "name" extra sets the title and the "obj" extra is sent
 * with each request. A pull-to-refresh, started 200 ms after creation, fetches an index of
 * available year/period pairs. initIndex builds one tab per year, setYear enables only the periods
 * present for that year, and setMonth then calls reqData to reload the list. The year and month
 * fields hold the current selection that all these steps share.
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

 public class F10ZhuYinTouShiActivity extends ToolbarActivity {

    public static final String TAG = F10ZhuYinTouShiActivity.class
            .getSimpleName();

    /**
     * Puts "obj" and "name" into the intent; onCreate reads both back, so callers must supply both
     * keys.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent intent = new Intent(activity, F10ZhuYinTouShiActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);

        ContextCompat.startActivities(activity, new Intent[]{intent});
    }
    private LinearLayout activityCaiWuBaoBiao;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvLeft;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;
    private StickyListHeadersListView listView;
    private RadioGroup rgMonth;
    private RadioButton btnM12;
    private RadioButton btnM9;
    private RadioButton btnM6;
    private RadioButton btnM3;
    private TabLayout tabYear;

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    String name, obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so name and obj are already set while the
        // base class creates the activity.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_zhuyintoushi);
        // A null name extra would show here as the literal text "null" before the suffix.
        setTitle(name + "(主营透视)");
        activityCaiWuBaoBiao = (LinearLayout) findViewById(R.id.activity_cai_wu_bao_biao);
        appBarLayout = (AppBarLayout) findViewById(R.id.kwlopen_remote_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.toolbar_title2);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.tab_me);
        listView = (StickyListHeadersListView) findViewById(R.id.list_view);
        rgMonth = (RadioGroup) findViewById(R.id.rg_month);
        btnM12 = (RadioButton) findViewById(R.id.btn_m12);
        btnM9 = (RadioButton) findViewById(R.id.btn_m9);
        btnM6 = (RadioButton) findViewById(R.id.btn_m6);
        btnM3 = (RadioButton) findViewById(R.id.btn_m3);
        tabYear = (TabLayout) findViewById(R.id.tab_year);
        mAdapter = new F10ChildAdapter(F10ZhuYinTouShiActivity.this);
        listView.setAdapter(mAdapter);
        // Only the two listed ids change month; any other checked id keeps the previous month,
        // which is then requested again.
        rgMonth.setOnCheckedChangeListener((radioGroup, s) -> {
            switch (s) {
                case R.id.btn_m12:
                    month = "q4";
                    break;
                case R.id.btn_m6:
                    month = "q2";
                    break;
            }
            setMonth(month);
        });
        tabYear.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The year comes from the tab's custom view text, which initIndex set, so each
                // tab's label must be exactly a key year from mYears.
                final TextView text = (TextView) tab.getCustomView().findViewById(R.id.line3);
                String year = text.getText().toString();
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
            public void onRefreshBegin(PtrFrameLayout frame) {
                reqIndex();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // refresh
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh goes through onRefreshBegin, so the first load is the same reqIndex
                // path as a manual pull.
                mPtrFrame.autoRefresh();
            }
        }, 200);
    }

     /**
      * Selected year and period code ("q2" or "q4"), combined by checkIndex and sent by reqData.
      */
     String year;
     String month;
    F10ChildAdapter mAdapter;

    void setMonth(String month) {
        this.month = month;
        reqData();
    }

    /**
     * Section code sent with both the index request and the data request.
     */
    String f10Type = "jyfx";
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;

    /**
     * Requests rows for the current year, month and obj, running on an io thread and delivering on
     * the main thread so views can be touched.
     */
    void reqData() {
        StockApi.f10Service(getApplication()).f10ZhuYaoZhiBiao(f10Type, year, month, obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                            List<Map<String, Object>> list = (List<Map<String, Object>>) o;
                            // A fresh adapter is created for each response, so rows from the
                            // previous year or period are dropped rather than appended to.
                            mAdapter = new F10ChildAdapter(getContext());
                            listView.setAdapter(mAdapter);
                            mAdapter.setType(3);
                            for (Map<String, Object> data : list) {
                                Object title = data.get("title");
                                // Each response map holds a "title" and "items", a list of string
                                // rows; every row becomes one entry grouped under that title.
                                List<List<String>> items = (List<List<String>>) data.get("items");
                                // A section with no "items" adds no rows but does not stop the
                                // loop.
                                if (items != null)
                                    for (List<String> item : items) {
                                        F10ChildAdapter.F10ChildInfo info = new F10ChildAdapter.F10ChildInfo(title, item);
                                        mAdapter.getDataList().add(info);
                                    }
                            }
                            mAdapter.notifyDataSetChanged();
                        }, o -> {
                            // On failure, the list keeps its previous adapter, and the progress
                            // view and refresh indicator are still released.
                            Trace.e((Throwable) o);
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        },
                        () -> {
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        });
    }

    /**
     * A refresh runs reqIndex, then initIndex, setYear, setMonth and reqData. The pull-to-refresh
     * indicator is ended when reqData completes, on any error, or when the index has no years.
     */
    void reqIndex() {
        StockApi.f10Service(getApplication()).f10Index(f10Type, obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                            // Each index entry is a slash-separated string of at least three
                            // segments; shorter entries are skipped.
                            List<String> list = (List<String>) o;
                            mYears.clear();
                            mIndex.clear();
                            HashSet<String> tmpYears = new HashSet<>();
                            for (String item : list) {
                                String[] seq = item.split("/");
                                if (seq.length >= 3) {
                                    int year = Integer.parseInt(seq[1]);
                                    // For example, "a/2016/q4" adds "2016q4" to mIndex and "2016"
                                    // to the year set.
                                    mIndex.add(seq[1] + seq[2]);
                                    tmpYears.add(seq[1]);
                                }
                            }
                            // Years pass through a HashSet first, so a year listed with several
                            // periods yields one tab.
                            mYears.addAll(tmpYears);
                            // sort
                            Collections.sort(mYears, (t, t1) -> t1.compareTo(t));
                            initIndex();
                        },
                        o -> {
                            Trace.e((Throwable) o);
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        });
    }

    /**
     * Builds the same concatenated key as reqIndex, e.g. "2016" and "q2" give "2016q2".
     */
    boolean checkIndex(String year, String month) {
        final String idx = String.format("%s%s", year, month);
        return mIndex.contains(idx);
    }

    void initIndex() {
        int str_length = mYears.size();
        // Tabs are rebuilt from scratch on every refresh, so the years never pile up.
        tabYear.removeAllTabs();
        for (String str : mYears) {
            final TabLayout.Tab tab = tabYear.newTab();
            tab.setCustomView(R.layout.om_item_quote_gride_other);
            final TextView text = (TextView) tab.getCustomView().findViewById(R.id.line3);
            text.setText(str);
            tabYear.addTab(tab);
        }
        // With no years there is no reqData call to end the refresh, so the indicator is stopped
        // here.
        if (mYears.isEmpty()) {
            progressLayout.showContent();
            mPtrFrame.refreshComplete();
            return;
        }
        // The first (newest) year is selected by default.
        year = mYears.get(0);
        setYear(year);
    }

    /**
     * Disables every period button, re-enables those the index lists for this year, checks one and
     * requests its data.
     */
    void setYear(String year) {
        // The loop covers the first TITLES_MONTH.length (two) children of rgMonth: position 0 for
        // "q4", position 1 for "q2".
        for (int i = 0; i < TITLES_MONTH.length; i++) {
            RadioButton tab = (RadioButton) rgMonth.getChildAt(i);
            tab.setEnabled(false);
        }
        this.year = year;
        int idx = 1;
        if (checkIndex(year, "q2")) {
            month = "q2";
            idx = 1;
            RadioButton tab = (RadioButton) rgMonth.getChildAt(idx);
            tab.setEnabled(true);
        }
        // q4 is tested after q2, so when both exist q4 wins; index {"2016q2","2016q4"} gives month
        // "q4" and checks child 0.
        if (checkIndex(year, "q4")) {
            month = "q4";
            idx = 0;
            RadioButton tab = (RadioButton) rgMonth.getChildAt(idx);
            tab.setEnabled(true);
        }
        // If neither period exists, child 1 is checked while disabled and month keeps its earlier
        // value.
        RadioButton tab = (RadioButton) rgMonth.getChildAt(idx);
        tab.setChecked(true);
        setMonth(month);
    }

    /**
     * Concatenated year+period keys from the last index response, tested by checkIndex.
     */
    HashSet<String> mIndex = new HashSet<>();
    /**
     * Distinct years in descending order, one per tab.
     */
    ArrayList<String> mYears = new ArrayList<>();
    /**
     * Period labels, one per radio child; the array length sets how many children setYear
     * disables.
     */
    public static final String[] TITLES_MONTH = {"年报", "半年报"};
}
