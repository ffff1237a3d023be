/*
 * Fetches data for the identifier passed as the "obj" extra and fills three tables with it: share
 * totals, at most three lock-up expiry rows, and a list of holder rows. onCreate reads the extras
 * before anything else, then connects a pull-to-refresh frame whose handler sends the request. On
 * success the three setters rebuild their tables, and on completion or error the content is shown
 * and the refresh header released. A delayed autoRefresh starts the first load, and onDestroy
 * unsubscribes the request still held.
 */
package com.fenneno.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10GubenjiegouBean;
import com.fenneno.app.bean.F10GudongminxiBean;
import com.fenneno.app.bean.F10XianShouJieJinBean;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class F10GuBenJieGouActivity extends ToolbarActivity {
    public static final String TAG = F10GuBenJieGouActivity.class.getSimpleName();
    /**
     * name only feeds the title; obj is the key handed to the request on every refresh.
     */
    String name;
    String obj;

    /**
     * 打开F10GuBenJieGouActivity
     *
     * @param activity
     * @param name
     * @param obj
     */
    public static void start(Activity activity, String name, String obj) {
        // The extra keys "obj" and "name" must match the ones read in onCreate. The single-element
        // array means startActivities launches just this one screen.
        Intent intent = new Intent(activity, F10GuBenJieGouActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(activity, new Intent[]{intent});
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate. When "name" is missing, string concatenation
        // turns the title into "null(股本结构)", and the request receives a null obj.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_gubenjiegou);
        setTitle(name + "(股本结构)");

        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // the following are default settings
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request runs on the io scheduler and results arrive on the main thread,
                // because the callbacks touch views. Content is shown and the header released in
                // the completion callback and, after logging, in the error callback.
                mSubscription = StockApi.defaultService(getApplication())
                        .f10GuBenJieGou(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(resp -> {
                                    // A null section is handled by its setter. A null totals bean
                                    // leaves the previous texts in place, and a null or empty list
                                    // hides its table.
                                    F10GubenjiegouBean f10GubenjiegouBean = resp.gubenjiegou;
                                    List<F10XianShouJieJinBean> list = resp.xianshoujiejin;
                                    List<F10GudongminxiBean> details = resp.gudongmingxi;
                                    set(f10GubenjiegouBean);
                                    set(list);
                                    setDetails(details);
                                }, throwable -> {
                                    Trace.e(throwable);
                                    // Releasing the header here matters because onCompleted does
                                    // not follow an error, so the header would otherwise stay in
                                    // its refreshing state. The tables keep whatever they showed
                                    // before.
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }, () -> {
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }
                        );
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-down is allowed only when scrollView, not the frame's own content view, is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // start the first load shortly after the layout is shown
        mPtrFrame.postDelayed((Runnable) () -> mPtrFrame.autoRefresh(), 200);
    }

    @Override
    protected void onDestroy() {
        // mSubscription stays null until the first refresh begins, for example when the screen
        // closes within the 200 ms delay.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * 股东明细
     *
     * @param dataList
     */
    void setDetails(List<F10GudongminxiBean> dataList) {

        // The header row is looked up first, then removeAllViews clears the table and the header
        // is added back. Each refresh therefore rebuilds the table as the header followed by fresh
        // rows instead of appending to the old ones.
        TableRow tab_header_gudongminxi = (TableRow) findViewById(R.id.tv_main_business);
        TableLayout tab_gudongminxi = (TableLayout) findViewById(R.id.tab_gudongminxi);
        tab_gudongminxi.removeAllViews();
        tab_gudongminxi.addView(tab_header_gudongminxi);

        LayoutInflater inflater = LayoutInflater.from(this);
        if (dataList == null || dataList.size() == 0) {
            tab_gudongminxi.setVisibility(View.GONE);
        } else {
            tab_gudongminxi.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                F10GudongminxiBean data = dataList.get(i);
                // Inflating with a null root means the item's own root layout parameters are not
                // applied, so addView gives it the table's defaults.
                View itemView = inflater.inflate(R.layout.f10_main_gudongminxi_header, null, false);
                tab_gudongminxi.addView(itemView);
                TextView tvDate = (TextView) itemView.findViewById(R.id.tv_major_business);
                TextView tvNum = (TextView) itemView.findViewById(R.id.tab_header_gudongminxi);
                TextView tvChange = (TextView) itemView.findViewById(R.id.tv_date);
                TextView tvPer = (TextView) itemView.findViewById(R.id.tv_num);

                // Only the first ten characters of report_date are shown.
                setDate(tvDate, data.report_date, 10);
                set(tvNum, data.ash_num + "");
                set(tvChange, data.ash_inc_per + "");
                set(tvPer, data.a_average_hold_sum);
            }
        }
    }

    private void set(TextView tv, String s) {
        tv.setText(s);
    }

    /**
     * Cuts s to its first len characters only when it is longer than len. With len 10, a
     * 19-character value keeps characters 0–9, while a null, empty or 10-character value is set
     * unchanged.
     */
    private void setDate(TextView tv, String s, int len) {
        if (!TextUtils.isEmpty(s) && s.length() > len) {
            s = s.substring(0, len);
        }
        tv.setText(s);
    }

    private TableLayout tabGubenjiejou;
    private TextView tvTotal;
    private TextView tvA;
    private TextView tvB;

    /**
     * 股本结构
     *
     * @param data
     */
    private void set(F10GubenjiegouBean data) {

        // The views are looked up again on every call and kept in the fields. If data is null the
        // texts keep their previous values, and unlike the list tables this one is never hidden.
        tabGubenjiejou = (TableLayout) findViewById(R.id.webView);
        tvTotal = (TextView) findViewById(R.id.ll_error);
        tvA = (TextView) findViewById(R.id.tab_gubenjiejou);
        tvB = (TextView) findViewById(R.id.tv_total);

        if (data != null) {
            set(tvTotal, data.total_shares);
            set(tvA, data.a_floats_shares);
            set(tvB, data.b_floats_shares);
        }

    }

    /**
     * 限售解禁, at most three rows
     *
     * @param dataList
     */
    private void set(List<F10XianShouJieJinBean> dataList) {
        TableLayout tabXianshoujiejin = (TableLayout) findViewById(R.id.tab_xianshoujiejin);
        TableRow tabHeaderXianshoujiejin = (TableRow) findViewById(R.id.tv_jjgf);
        tabXianshoujiejin.removeAllViews();
        tabXianshoujiejin.addView(tabHeaderXianshoujiejin);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (dataList == null || dataList.size() == 0) {
            tabXianshoujiejin.setVisibility(View.GONE);
        } else {
            tabXianshoujiejin.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                // Rows are capped at three. A list of five entries adds indices 0, 1 and 2 and
                // then breaks out of the loop.
                if (i >= 3) {
                    break;
                }
                F10XianShouJieJinBean data = dataList.get(i);
                View itemView = inflater.inflate(R.layout.item_f10_touzi_header, null, false);
                tabXianshoujiejin.addView(itemView);

                TextView tvDate = (TextView) itemView.findViewById(R.id.tv_major_business);
                TextView tvJjgf = (TextView) itemView.findViewById(R.id.tab_header_touzi);
                TextView tvZzgf = (TextView) itemView.findViewById(R.id.tab_header_touzi_other);
                setDate(tvDate, data.date, 10);
                set(tvJjgf, data.jjgf + "");
                set(tvZzgf, data.zzgf + "");
            }
        }
    }

    /**
     * mPtrFrame and progressLayout are assigned in onCreate and used by the request callbacks.
     * mSubscription is overwritten by each refresh, so only the latest request is unsubscribed in
     * onDestroy.
     */
    PtrClassicFrameLayout mPtrFrame;
    private Subscription mSubscription;
    ProgressLayout progressLayout;
}
