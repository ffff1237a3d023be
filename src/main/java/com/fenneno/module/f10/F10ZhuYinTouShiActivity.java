/*
 * Shows a stock's main-business breakdown for one year and report period, chosen with a year tab
 * strip and a period radio group. Pull-to-refresh, started automatically after creation, first
 * fetches the index of available year/period pairs. Its handler fills mIndex and mYears, rebuilds
 * the year tabs and selects the newest year. setYear enables only the periods listed for that year
 * and picks one, and setMonth then requests the rows, which replace the list's adapter. The
 * refresh indicator is settled by the data request's completion or by either request's error.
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

public class F10ZhuYinTouShiActivity extends ToolbarActivity {
    public static final String TAG = F10ZhuYinTouShiActivity.class.getSimpleName();
    /**
     * Its length, two, is how many leading children of the period radio group setYear disables
     * before re-enabling the listed ones.
     */
    public static final String[] TITLES_MONTH = {"年报", "半年报"};
    private LinearLayout activityCaiWuBaoBiao;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvLeft;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;
    private StickyListHeadersListView listView;
    F10ChildAdapter mAdapter;
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    /**
     * Report type sent with both the index request and the data request; nothing here changes it.
     */
    String f10Type = StockApi.F10_TYPE_JYFX;

    /**
     * obj, the stock code, goes into the "obj" extra and is sent with both the index and the data
     * request.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent i = new Intent(activity, F10ZhuYinTouShiActivity.class);
        i.putExtra("obj", obj);
        i.putExtra("name", name);
        ContextCompat.startActivities(activity, new Intent[]{i});
    }

    String name;
    String obj;

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate; a missing name shows as "null" in the title set
        // below.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_zhuyintoushi);
        setTitle(name + "(主营透视)");

        activityCaiWuBaoBiao = (LinearLayout) findViewById(R.id.activity_cai_wu_bao_biao);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.toolbar_title2);
        listView = (StickyListHeadersListView) findViewById(R.id.list_view);
        rgMonth = (RadioGroup) findViewById(R.id.rg_month);
        btnM12 = (RadioButton) findViewById(R.id.btn_m12);
        btnM9 = (RadioButton) findViewById(R.id.btn_m9);
        btnM6 = (RadioButton) findViewById(R.id.btn_m6);
        btnM3 = (RadioButton) findViewById(R.id.btn_m3);
        tabYear = (TabLayout) findViewById(R.id.tab_year);

        mAdapter = new F10ChildAdapter(this);
        listView.setAdapter(mAdapter);

        // Maps the checked button to a period code and requests data; any other button leaves
        // month unchanged, so the previous period is requested again.
        rgMonth.setOnCheckedChangeListener((group, checkedId) -> {
            int i = checkedId;
            switch (i) {
                case R.id.btn_m12:
                    // 4个季度
                    month = "q4";

                    break;
                case R.id.btn_m6:
                    // 两个季度
                    month = "q2";

                    break;
            }
            setMonth(month);


        });
        // The year is read back from the tab's custom view text, which initIndex filled from
        // mYears.
        tabYear.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView text = (TextView) tab.getCustomView().findViewById(R.id.text);
                String y = text.getText().toString();
                setYear(y);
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
        // Pulling down reloads the index rather than the data, so years and periods are derived
        // again before rows are fetched.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                reqIndex();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the list rather than the content view passed in, so a refresh starts only
                // when the list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // The automatic refresh runs onRefreshBegin, so the first index load starts 200 ms after
        // creation without user action.
        mPtrFrame.postDelayed(() -> mPtrFrame.autoRefresh(), 200);

    }

    /**
     * Every period change, whether from the radio group or from setYear, issues a fresh data
     * request for the current year.
     */
    void setMonth(String month) {
        this.month = month;
        reqData();
    }

    private TabLayout tabYear;

    /**
     * Together, month ("q4" or "q2") and year select the data request and form checkIndex keys
     * such as "2016q4".
     */
    String month;
    String year;
    private RadioGroup rgMonth;
    private RadioButton btnM12;
    private RadioButton btnM9;
    private RadioButton btnM6;
    private RadioButton btnM3;

    void reqData() {
        // The request runs on an IO thread and its callbacks on the main thread, so views and the
        // adapter are touched only there.
        StockApi.defaultService(getApplication()).f10ZhuYaoZhiBiao(f10Type, year, month, obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(list -> {
                    // A new adapter for each response discards the rows of the previous year or
                    // period instead of appending to them.
                    mAdapter = new F10ChildAdapter(getContext());
                    listView.setAdapter(mAdapter);
                    mAdapter.setType(3);
                    List<Map<String, Object>> datas = list;
                    // Each map is one section: its title is paired with every row in its items
                    // list, so a title with three rows yields three entries, and a map without
                    // items adds nothing.
                    for (Map<String, Object> data : datas) {
                        Object title = data.get("title");
                        List<List<String>> items = (List<List<String>>) data.get("items");
                        if (items != null) {
                            for (List<String> item : items) {
                                F10ChildAdapter.F10ChildInfo info = new F10ChildAdapter.F10ChildInfo(title, item);
                                mAdapter.getDataList().add(info);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    Trace.e(throwable);
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                }, () -> {
                    // Runs only on completion. The error path settles the progress view and the
                    // refresh indicator as well.
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();

                });
    }

    /**
     * mIndex holds year+period keys such as "2016q2"; mYears holds distinct years, newest first.
     * reqIndex rebuilds both.
     */
    HashSet<String> mIndex = new HashSet<>();
    ArrayList<String> mYears = new ArrayList<>();

    void reqIndex() {
        StockApi.defaultService(getApplication()).f10Index(f10Type, obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(strings -> {
                    // Clearing first means a refresh keeps no years or periods from an earlier
                    // response.
                    mYears.clear();
                    mIndex.clear();
                    // A set keeps one copy of a year listed for several periods, e.g. 2016 with q2
                    // and q4.
                    HashSet<String> tmpYears = new HashSet<String>();
                    List<String> data = strings;
                    for (String s : data) {
                        // An entry such as "a/2016/q4" gives year "2016" and key "2016q4"; entries
                        // with fewer than three parts are skipped, and parts after the third are
                        // ignored.
                        String[] seq = s.split("/");
                        if (seq.length >= 3) {
                            // throws for a non-numeric year
                            Integer.parseInt(seq[1]);
                            // Reached only for numeric years; a parse failure ends this handler,
                            // and RxJava passes it to the error callback, so no tabs are built.
                            mIndex.add(seq[1] + seq[2]);
                            tmpYears.add(seq[1]);
                        }
                    }
                    // The descending comparison below turns {"2015","2017","2016"} into
                    // "2017","2016","2015", the order in which tabs are added.
                    mYears.addAll(tmpYears);
                    // newest year first
                    Collections.sort(mYears, (t, t1) -> t1.compareTo(t));
                    // This path does not settle the refresh itself; it leads through setYear and
                    // setMonth to reqData, whose callbacks do.
                    initIndex();
                }, throwable -> {
                    Trace.e(throwable);
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                });
    }

    boolean checkIndex(String year, String month) {
        // Same as concatenation: "2016" and "q4" give "2016q4".
        String idx = String.format("%s%s", year, month);
        return mIndex.contains(idx);
    }

    void initIndex() {
        mYears.size();
        // Old tabs are removed first so that repeated refreshes don't duplicate years.
        tabYear.removeAllTabs();
        for (String str : mYears) {
            TabLayout.Tab tab = tabYear.newTab();
            tab.setCustomView(R.layout.om_item_tab_f10_child);
            TextView text = (TextView) tab.getCustomView().findViewById(R.id.text);
            text.setText(str);
            tabYear.addTab(tab);
        }
        // The first, newest year becomes the selection; with no years this get throws, and RxJava
        // routes the exception to reqIndex's error callback.
        year = mYears.get(0);
        setYear(year);
    }

    void setYear(String year) {
        // Both period buttons start disabled; only periods present in mIndex for this year are
        // re-enabled.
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
        // q4 is tested after q2, so when both exist child 0 and "q4" win. With neither, month
        // keeps its previous value and child 1 is checked.
        if (checkIndex(year, "q4")) {
            month = "q4";
            idx = 0;
            RadioButton tab = (RadioButton) rgMonth.getChildAt(idx);
            tab.setEnabled(true);
        }
        RadioButton tab = (RadioButton) rgMonth.getChildAt(idx);
        // Checking a button can also fire the radio group listener, which calls setMonth; setMonth
        // below then requests with the chosen month.
        tab.setChecked(true);
        setMonth(month);

    }
}
