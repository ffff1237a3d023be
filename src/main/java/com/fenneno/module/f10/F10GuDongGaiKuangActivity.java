/*
 * Shows shareholder data for the item whose key arrives in the "obj" extra, with "name" used only
 * in the title. onCreate reads the extras, binds the views and calls doRequest. doRequest fetches
 * one F10GuDongQinKuangResp on the io scheduler and delivers it on the main thread. The success
 * callback rebuilds five sections: four TableLayouts, each with a header row and one row per
 * entry, and one LinearLayout with one item per entry. The completion callback reveals the content
 * and the error callback shows a fixed message; the Subscription is kept so onDestroy can cancel
 * the request.
 */
package com.fenneno.module.f10;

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
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10GuDongQinKuangResp;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 股东概况
 */
public class F10GuDongGaiKuangActivity extends ToolbarActivity {
    public static final String TAG = F10GuDongGaiKuangActivity.class.getSimpleName();
    /**
     * Puts obj and name into the Intent under the keys "obj" and "name", which onCreate reads
     * back, and launches through startActivities with a one-element array.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent intent = new Intent(activity, F10GuDongGaiKuangActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(activity, new Intent[]{intent});
    }

    /**
     * name feeds only the title; obj is the only argument sent to f10GuDongQinKuang.
     */
    String name, obj;
    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so name and obj already hold their values
        // while the base class runs its setup.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_gudongqinkuang);
        // For example, a name of "ABC" gives the title "ABC(股东情况)"; a missing extra gives
        // "null(股东情况)" through string concatenation.
        setTitle(name+"(股东情况)");

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // The toolbar and the toolbar title are looked up with ids from service.dzh.R, while every
        // other view uses the app's R.
        toolbar = (Toolbar) findViewById(service.dzh.R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        toolbarTitle = (TextView) findViewById(service.dzh.R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.toolbar_title2);

        // These four tables are the targets of the setters below; the LinearLayout for shareholder
        // counts is looked up again on every call to setGudongrenshu instead.
        tabLiutonggudong = (TableLayout)findViewById(R.id.tab_liutonggudong);
        tabGudong = (TableLayout)findViewById(R.id.tab_gudong);
        tabGaoguanchigu = (TableLayout)findViewById(R.id.tab_gaoguanchigu);
        tabJigouchigu = (TableLayout)findViewById(R.id.tab_jigouchigu);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);

        // The request is started last because doRequest calls progressLayout.showProgress first,
        // so progressLayout must already be bound.
        doRequest();
    }

    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvLeft, toolbarTitle, toolbarTitle2;

    private TableLayout tabLiutonggudong, tabGudong, tabGaoguanchigu, tabJigouchigu;

    ProgressLayout progressLayout;
    private Subscription subscription;

    @Override
    protected void onDestroy() {
        // subscription stays null only if onCreate never reached doRequest.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }



    @Override
    public void doRequest() {
        // The progress view stays visible until the completion callback calls showContent or the
        // error callback replaces it with the error text.
        progressLayout.showProgress();
        // The network work runs on Schedulers.io and the callbacks run on the main thread, so the
        // setters can touch views. ApiErrorHandler.DEFAULT runs on an error before the
        // subscriber's error callback does.
        subscription = StockApi.defaultService(getApplication())
                .f10GuDongQinKuang(obj)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        resp -> {
                            // Each list is passed straight to its setter, and every setter loops
                            // over its list without a null check, so a null list throws inside the
                            // loop.
                            List<F10GuDongQinKuangResp.GuDongQinKuang> gudongrenshu = resp.gudongrenshu;
                            List<F10GuDongQinKuangResp.GuDong> shidagudong = resp.shidagudong;
                            List<F10GuDongQinKuangResp.GuDong> shidaliutong = resp.shidaliutong;
                            List<F10GuDongQinKuangResp.JiGouChiGu> jijingchigu = resp.jijingchigu;
                            List<F10GuDongQinKuangResp.GaoGuanChiGu> chigubiandong = resp.chigubiandong;
                            // Each setter writes to its own container, so the order of these calls
                            // does not change what is shown.
                            setGudong(shidagudong);
                            setLiutong(shidaliutong);
                            setGaoguanchigu(chigubiandong);
                            setJijinchigu(jijingchigu);
                            setGudongrenshu(gudongrenshu);
                        },
                        throwable -> {
                            // Every failure shows the same message, and showContent is not called
                            // on this path.
                            progressLayout.showErrorText("暂无可用数据");
                        },
                        () ->{
                            // Completion arrives after the success callback, so the tables are
                            // already filled when they are revealed.
                            progressLayout.showContent();
                        }
                );
    }

    /**
     * Unlike the table setters, this one uses a plain LinearLayout with no header row and appends
     * one inflated item for each entry.
     */
    void  setGudongrenshu(List<F10GuDongQinKuangResp.GuDongQinKuang> dataList){
        LinearLayout llGudongrenshu = (LinearLayout) findViewById(R.id.ll_gugongrenshu);
        llGudongrenshu.removeAllViews();
        for (F10GuDongQinKuangResp.GuDongQinKuang data : dataList) {
            View convertView = View.inflate(this, R.layout.item_f10_gudongrenshu, null);
            llGudongrenshu.addView(convertView);
            TextView tvVal0 = (TextView) convertView.findViewById(R.id.tv_val0);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_val1);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_val2);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val3);
            TextView tvVal4 = (TextView) convertView.findViewById(R.id.tv_val4);
            TextView tvVal5 = (TextView) convertView.findViewById(R.id.tv_val5);

            // The raw date is set first and then replaced with the hyphens removed, so
            // "2017-03-31" becomes "20170331". If report_date is null, replaceAll throws, the
            // empty catch swallows it, and the first setText stays in place.
            tvVal0.setText(data.report_date);
            try {
                tvVal0.setText(data.report_date.replaceAll("-", ""));
            }catch (Exception e){
            }
            tvVal1.setText(data.ash_num);
            tvVal2.setText(data.a_average_hold_sum);
            tvVal3.setText(data.close_px);
            tvVal4.setText(data.a_average_hold_amount);
            tvVal5.setText(data.concentration);
        }
    }

    void setJijinchigu(List<F10GuDongQinKuangResp.JiGouChiGu> dataList){
        // Removing all children before adding the header again keeps a repeated call from stacking
        // duplicate headers and rows. The header is always child zero.
        tabJigouchigu.removeAllViews();
        // The cast requires the root of the header layout to be a TableRow, otherwise a
        // ClassCastException is thrown.
        TableRow header = (TableRow)View.inflate(this, R.layout.item_f10_jigouchigu_header, null);
        tabJigouchigu.addView(header);
        for (F10GuDongQinKuangResp.JiGouChiGu data : dataList) {
            View convertView = View.inflate(this, R.layout.item_f10_jigouchigu, null);
            tabJigouchigu.addView(convertView);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_val1);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_val2);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val3);
            TextView tvVal4 = (TextView) convertView.findViewById(R.id.tv_val4);

            // The four response fields go into tv_val1 to tv_val4 in order.
            tvVal1.setText(data.report_date);
            tvVal2.setText(data.fund_holding_num);
            tvVal3.setText(data.fund_holding_shares);
            tvVal4.setText(data.pct_of_float_share);
        }
    }

    /**
     * Follows the same clear, header, then one-row-per-entry pattern as setJijinchigu, but with
     * five columns.
     */
    void setGaoguanchigu(List<F10GuDongQinKuangResp.GaoGuanChiGu> dataList){
        tabGaoguanchigu.removeAllViews();
        TableRow header = (TableRow)View.inflate(this, R.layout.item_f10_gaoguanchigu_header, null);
        tabGaoguanchigu.addView(header);

        for (F10GuDongQinKuangResp.GaoGuanChiGu data : dataList) {
            View convertView = View.inflate(this, R.layout.item_f10_gaoguanchigu, null);
            tabGaoguanchigu.addView(convertView);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_val1);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_val2);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val3);
            TextView  tvVal4 = (TextView) convertView.findViewById(R.id.tv_val4);
            TextView tvVal5 = (TextView) convertView.findViewById(R.id.tv_val5);

            // The response fields map to tv_val1 to tv_val5 in the order they are written here.
            tvVal1.setText(data.date);
            tvVal2.setText(data.bdr);
            tvVal3.setText(data.bdsl);
            tvVal4.setText(data.cgjs);
            tvVal5.setText(data.bdyy);
        }
    }

    /**
     * Uses the same header and row layouts and the same three GuDong fields as setGudong; the only
     * difference is the table, filled here from shidaliutong.
     */
    void setLiutong(List<F10GuDongQinKuangResp.GuDong> dataList){
        tabLiutonggudong.removeAllViews();
        TableRow header = (TableRow)View.inflate(this, R.layout.item_f10_gudongqinkuang_header_3, null);
        tabLiutonggudong.addView(header);
        for (F10GuDongQinKuangResp.GuDong data : dataList) {
            View convertView = View.inflate(this, R.layout.item_f10_gudongqinkuang_3, null);
            tabLiutonggudong.addView(convertView);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_val1);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_val2);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val3);

            tvVal1.setText(data.sh_list);
            tvVal2.setText(data.hold_sum);
            tvVal3.setText(data.pct_of_total_shares);
        }
    }

    /**
     * Fills tabGudong from shidagudong, with the same structure as setLiutong.
     */
    void setGudong(List<F10GuDongQinKuangResp.GuDong> dataList){
        tabGudong.removeAllViews();
        TableRow header = (TableRow)View.inflate(this, R.layout.item_f10_gudongqinkuang_header_3, null);
        tabGudong.addView(header);
        for (F10GuDongQinKuangResp.GuDong data : dataList) {
            View convertView = View.inflate(this, R.layout.item_f10_gudongqinkuang_3, null);
            tabGudong.addView(convertView);
            TextView tvVal1 = (TextView) convertView.findViewById(R.id.tv_val1);
            TextView tvVal2 = (TextView) convertView.findViewById(R.id.tv_val2);
            TextView tvVal3 = (TextView) convertView.findViewById(R.id.tv_val3);

            tvVal1.setText(data.sh_list);
            tvVal2.setText(data.hold_sum);
            tvVal3.setText(data.pct_of_total_shares);
        }
    }


}
