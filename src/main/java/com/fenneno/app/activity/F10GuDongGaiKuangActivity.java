/*
 * Fetches one stock's shareholder data and shows it in four tables and a linear list. start()
 * passes a display name and a lookup key as extras; onCreate reads both, binds the views and
 * registers a pull-to-refresh handler, then fires an automatic refresh. Each refresh calls
 * StockApi on an IO thread, and on the main thread hands each list in the response to a set*
 * method. Each of those methods clears its container and rebuilds it from scratch. Both the error
 * path and the completion path end the refresh indicator.
 */
package com.fenneno.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10GuDongQinKuangResp;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class F10GuDongGaiKuangActivity extends ToolbarActivity {
    public static final String TAG = F10GuDongGaiKuangActivity.class.getSimpleName();
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;
    private TextView tvLeft;
    private TableLayout tabLiutonggudong;
    private TableLayout tabGudong;
    private TableLayout tabGaoguanchigu;
    private TableLayout tabJigouchigu;
    PtrClassicFrameLayout mPtrFrame;
    ProgressLayout progressLayout;

    /**
     * Both extras are stored as strings: "obj" is later sent as the API argument and "name"
     * becomes the title prefix.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent intent = new Intent(activity, F10GuDongGaiKuangActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(activity, new Intent[]{intent});
    }

    String name;
    String obj;

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so both fields are set for everything after;
        // a missing "name" extra makes the title "null(股东情况)" through string concatenation.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or each of them returns
        // null.
        setContentView(R.layout.activity_f10_gudongqinkuang);
        setTitle(name+"(股东情况)");
        appBarLayout = (AppBarLayout) findViewById(R.id.kwlopen_remote_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.toolbar_title2);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.tab_me);
        tabLiutonggudong = (TableLayout) findViewById(R.id.tab_liutonggudong);
        tabGudong = (TableLayout) findViewById(R.id.tab_gudong);
        tabGaoguanchigu = (TableLayout) findViewById(R.id.tab_gaoguanchigu);
        tabJigouchigu = (TableLayout) findViewById(R.id.tab_jigouchigu);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // A mostly horizontal drag does not start a pull, so sideways gestures inside the content
        // are not taken over by the refresh frame.
        mPtrFrame.disableWhenHorizontalMove(true);
        // Ties the header's stored last-update time to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);

        //刷新
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // subscribeOn moves the network call to the IO scheduler and observeOn delivers
                // results on the main thread, where the set* methods may touch views; doOnError
                // runs the shared handler before the error reaches the subscriber's own error
                // callback.
                StockApi.defaultService(getApplication()).f10GuDongQinKuang(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe((resp) -> {
                                    //股东人数
                                    List<F10GuDongQinKuangResp.GuDongQinKuang> gudongrenshu = resp.gudongrenshu;
                                    //十大股东
                                    List<F10GuDongQinKuangResp.GuDong> shidagudong = resp.shidagudong;
                                    //十大流动股东
                                    List<F10GuDongQinKuangResp.GuDong> shidaliutong = resp.shidaliutong;
                                    //基金持股
                                    List<F10GuDongQinKuangResp.JiGouChiGu> jijingchigu = resp.jijingchigu;
                                    //高管持股变动
                                    List<F10GuDongQinKuangResp.GaoGuanChiGu> chigubiandong = resp.chigubiandong;
                                    // The five sections are independent, so their order only
                                    // affects which one is built first; each setter needs a
                                    // non-null list, because its for-each loop dereferences it.
                                    setGudong(shidagudong);
                                    setLiutong(shidaliutong);
                                    setGaoguanchigu(chigubiandong);
                                    setJijinchigu(jijingchigu);
                                    setGudongrenshu(gudongrenshu);
                                },
                                (throwable) -> {
                                    // The error path clears the loading state and stops the
                                    // refresh header too, so a failed request does not leave the
                                    // spinner running.
                                    Trace.e(throwable);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }, () -> {
                                    // The success callback does not stop the refresh; that happens
                                    // here once the stream completes, after the last emission has
                                    // been drawn.
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the scroll view cannot scroll further up. Checking
                // the scroll view rather than the passed content view means a pull in the middle
                // of the tables scrolls them instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // Posting with a 200 ms delay makes autoRefresh run after onCreate has returned, so the
        // frame is attached before the refresh starts.
        mPtrFrame.postDelayed(() -> {
            mPtrFrame.autoRefresh();
        },200);
    }

    /**
     * Unlike the table sections, this one adds no header row: each inflated row carries its own
     * report date as the first of six cells.
     */
    void setGudongrenshu(List<F10GuDongQinKuangResp.GuDongQinKuang> dataList) {
        LinearLayout llGudongrenshu = (LinearLayout) findViewById(R.id.ll_gugongrenshu);
        // Clearing first keeps repeated refreshes from stacking rows: two refreshes of a 5-item
        // list leave 5 rows, not 10.
        llGudongrenshu.removeAllViews();
        for(F10GuDongQinKuangResp.GuDongQinKuang data: dataList) {
            // Inflating with a null root drops the layout root's own layout_* attributes, so
            // addView gives the row its container's default layout params.
            View convertView = View.inflate(this,R.layout.item_f10_gongsigaoguan_header,null);
            llGudongrenshu.addView(convertView);
            TextView tvVal0 = (TextView) convertView.findViewById(R.id.desc);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_mairu);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_maichu);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val1);
            TextView tvVal4 = (TextView) convertView.findViewById(R.id.tv_val2);
            TextView tvVal5 = (TextView) convertView.findViewById(R.id.tv_val3);
            tvVal0.setText(data.report_date);
            tvVal1.setText(data.ash_num);
            tvVal2.setText(data.a_average_hold_sum);
            tvVal3.setText(data.close_px);
            tvVal4.setText(data.a_average_hold_amount);
            tvVal5.setText(data.concentration);
        }
    }

    void setJijinchigu(List<F10GuDongQinKuangResp.JiGouChiGu> dataList) {
        tabJigouchigu.removeAllViews();
        // The header layout's root must be a TableRow or this cast throws; it is added before the
        // loop so it stays at index 0, above the data rows.
        TableRow header = (TableRow) View.inflate(this, R.layout.item_f10_gudongrenshu,null);
        tabJigouchigu.addView(header);
        // Each row shows four values: report date, fund count, shares held and percentage of
        // float.
        for(F10GuDongQinKuangResp.JiGouChiGu data: dataList) {
            View convertView = View.inflate(this,R.layout.item_f10_gudongqinkuang_header_3,null);
            tabJigouchigu.addView(convertView);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_mairu);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_maichu);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val1);
            TextView tvVal4 = (TextView) convertView.findViewById(R.id.tv_val2);
            tvVal1.setText(data.report_date);
            tvVal2.setText(data.fund_holding_num);
            tvVal3.setText(data.fund_holding_shares);
            tvVal4.setText(data.pct_of_float_share);
        }
    }


    /**
     * Same pattern as setJijinchigu, but each row has five cells: date, bdr, bdsl, cgjs and bdyy
     * in that order.
     */
    void setGaoguanchigu(List<F10GuDongQinKuangResp.GaoGuanChiGu> dataList) {
        tabGaoguanchigu.removeAllViews();
        TableRow header = (TableRow) View.inflate(this, R.layout.item_dialog_newsdl,null);
        tabGaoguanchigu.addView(header);
        for(F10GuDongQinKuangResp.GaoGuanChiGu data: dataList) {
            // Data rows are not cast, so their layout root may be any view type.
            View convertView = View.inflate(this,R.layout.item_chenf,null);
            tabGaoguanchigu.addView(convertView);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_mairu);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_maichu);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val1);
            TextView tvVal4 = (TextView) convertView.findViewById(R.id.tv_val2);
            TextView tvVal5 = (TextView) convertView.findViewById(R.id.tv_val3);
            tvVal1.setText(data.date);
            tvVal2.setText(data.bdr);
            tvVal3.setText(data.bdsl);
            tvVal4.setText(data.cgjs);
            tvVal5.setText(data.bdyy);
        }
    }

    /**
     * Identical to setGudong apart from the target table; both use the same header and row layouts
     * and fill three cells: sh_list, hold_sum and pct_of_total_shares.
     */
    void setLiutong(List<F10GuDongQinKuangResp.GuDong> dataList) {
        tabLiutonggudong.removeAllViews();
        TableRow header = (TableRow) View.inflate(this, R.layout.item_f10_gongsigaoguan_details_2,null);
        tabLiutonggudong.addView(header);
        for(F10GuDongQinKuangResp.GuDong data: dataList) {
            View convertView = View.inflate(this,R.layout.item_f10_gongsigaoguan,null);
            tabLiutonggudong.addView(convertView);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_mairu);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_maichu);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val1);
            tvVal1.setText(data.sh_list);
            tvVal2.setText(data.hold_sum);
            tvVal3.setText(data.pct_of_total_shares);
        }
    }

    /**
     * Called first in the success callback. Like every section here, it is rebuilt in full on each
     * refresh rather than updated in place.
     */
    void setGudong(List<F10GuDongQinKuangResp.GuDong> dataList) {
        tabGudong.removeAllViews();
        TableRow header = (TableRow) View.inflate(this, R.layout.item_f10_gongsigaoguan_details_2,null);
        tabGudong.addView(header);
        for(F10GuDongQinKuangResp.GuDong data: dataList) {
            View convertView = View.inflate(this,R.layout.item_f10_gongsigaoguan,null);
            tabGudong.addView(convertView);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_mairu);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_maichu);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val1);
            tvVal1.setText(data.sh_list);
            tvVal2.setText(data.hold_sum);
            tvVal3.setText(data.pct_of_total_shares);
        }
    }

}
