/*
 * Displays a pull-to-refresh list of F10DaZongJiaoYiBean rows for the security identified by the
 * "obj" extra, titled with the "name" extra plus a fixed suffix. onCreate reads both extras, binds
 * the views and installs a ListAdapter whose ViewHolder fills each row. It also installs a refresh
 * handler that calls StockApi on an IO thread and replaces the adapter's data on the main thread.
 * A delayed autoRefresh starts the first load without a user gesture, and later pulls repeat the
 * same request.
 */
package com.fenneno.module.f10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10DaZongJiaoYiBean;
import com.fenneno.app.bean.F10DaZongJiaoYiResp;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 个股资料
 */
public class F10DaZongJiaoYiActivity extends ToolbarActivity {
    /**
     * Used as the log tag when a row's date cannot be trimmed.
     */
    public static final String TAG = F10DaZongJiaoYiActivity.class.getSimpleName();
    private LinearLayout root;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvLeft;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;
    ListView listView;
    ListAdapter<F10DaZongJiaoYiBean> mAdapter;
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    String obj;
    String name;

    /**
     * Packs both strings as extras under the keys that onCreate reads back, then launches through
     * ContextCompat.startActivities with a one-element array.
     */
    public static void start(Activity context, String name, String obj) {
        Intent intent = new Intent(context, F10DaZongJiaoYiActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(context, new Intent[]{intent});
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so they are already set when the superclass
        // setup runs.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_dazougjiaoyi);
        setTitle(name + "(大宗交易)");
        root = (LinearLayout) findViewById(R.id.root);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(service.dzh.R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        toolbarTitle = (TextView) findViewById(service.dzh.R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.toolbar_title2);
        listView = (ListView) findViewById(R.id.list_view);
        // The supplier gives the adapter a fresh ViewHolder each time it needs one, and each
        // holder keeps its own view references.
        mAdapter = new ListAdapter<>(() -> new ViewHolder());
        listView.setAdapter(mAdapter);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

        // A mostly horizontal drag does not start a pull, so sideways gestures on the list are not
        // taken as refreshes.
        mPtrFrame.disableWhenHorizontalMove(true);
        // Ties the header's last-update time to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request runs on Schedulers.io(), and all three callbacks run on the main
                // thread, where touching the adapter and views is allowed. ApiErrorHandler.DEFAULT
                // sees any error before the error callback does.
                StockApi.defaultService(getApplication())
                        .f10DaZongJiaoYi(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                (F10DaZongJiaoYiResp resp) -> {
                                    // The list is cleared before adding, so each refresh replaces
                                    // the rows instead of appending to them.
                                    mAdapter.getDataList().clear();
                                    mAdapter.getDataList().addAll(resp.dazongjiaoyi);
                                    mAdapter.notifyDataSetChanged();
                                },
                                (Throwable throwable) -> {
                                    Trace.e(throwable);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                },
                                () -> {
                                    // The completion callback hides the progress view and ends the
                                    // pull after a successful response.
                                    // The error callback does the same after logging.
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }
                        );
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the ListView rather than the content parameter, so a pull is allowed only
                // when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // Calling autoRefresh triggers onRefreshBegin, which makes the initial fetch. The 200 ms
        // delay lets the view be laid out first.
        mPtrFrame.postDelayed(() -> mPtrFrame.autoRefresh(), 200);
    }

    class ViewHolder extends ListAdapter.ViewHolderBase<F10DaZongJiaoYiBean> {
        TextView tvDate;
        TextView tvZhangdie;
        TextView tvChengjiaojia;
        TextView tvShoupanjia;
        TextView tvChengjiaoliang;
        TextView tvChengjiaoe;
        TextView tvMairu;
        TextView tvMaichu;

        @Override
        public View createView(LayoutInflater inflater) {
            // Inflating with a null parent gives the row view no layout params from the list; the
            // adapter attaches it later.
            View convertView = inflater.inflate(R.layout.item_f10_dazongjiaoyi, null, false);
            tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            tvZhangdie = (TextView) convertView.findViewById(R.id.tv_zhangdie);
            tvChengjiaojia = (TextView) convertView.findViewById(R.id.tv_chengjiaojia);
            tvShoupanjia = (TextView) convertView.findViewById(R.id.tv_shoupanjia);
            tvChengjiaoliang = (TextView) convertView.findViewById(R.id.tv_chengjiaoliang);
            tvChengjiaoe = (TextView) convertView.findViewById(R.id.tv_chengjiaoe);
            tvMairu = (TextView) convertView.findViewById(R.id.tv_mairu);
            tvMaichu = (TextView) convertView.findViewById(R.id.tv_maichu);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, F10DaZongJiaoYiBean itemData) {
            try {
                // Keeps only the first ten characters: a 19-character value shows characters 0 to
                // 9. A shorter value throws StringIndexOutOfBoundsException, and a null one throws
                // NullPointerException. Either is caught below.
                tvDate.setText(itemData.date.substring(0, 10));
            } catch (Exception e) {
                Trace.e(TAG, "", e);
                // On failure the untrimmed value is shown, or an empty text when it is null.
                tvDate.setText(itemData.date);
            }
            // The remaining fields are shown as given, with no formatting; each column takes one
            // bean field.
            tvChengjiaojia.setText(itemData.jg);
            tvZhangdie.setText(itemData.inc_per);
            tvChengjiaoliang.setText(itemData.cjl);
            tvShoupanjia.setText(itemData.close_px);
            tvChengjiaoe.setText(itemData.cjje);
            tvMaichu.setText(itemData.mf2);
            tvMairu.setText(itemData.mf);
        }
    }
}
