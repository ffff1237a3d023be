/*
 * Shows a list of block-trade rows for one item, whose key and display name arrive as Intent
 * extras set by start. onCreate reads those extras, builds the toolbar views and list, then wires
 * a pull-to-refresh frame whose handler fetches data through StockApi and replaces the adapter's
 * rows. An automatic refresh posted shortly after creation performs the first load, so the list
 * starts empty. Each row is drawn by the inner ViewHolder, which binds one bean's fields to text
 * views in the row layout.
 */
package com.fenneno.app.activity;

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

public class F10DaZongJiaoYiActivity extends ToolbarActivity {

    /**
     * Log tag used when a row's date cannot be trimmed.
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

    /**
     * Packs both values as extras and launches the activity through ContextCompat with a
     * one-element Intent array.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent intent = new Intent(activity, F10DaZongJiaoYiActivity.class);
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
        // Extras are read before super.onCreate; a missing name extra becomes the text "null" in
        // the title built below.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_dazougjiaoyi);
        setTitle(name + "(大宗交易)");
        root = (LinearLayout) findViewById(R.id.root);
        appBarLayout = (AppBarLayout) findViewById(R.id.kwlopen_remote_content);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.toolbar_title2);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.tab_me);

        listView = (ListView) findViewById(R.id.list_view);
        // The factory lambda gives the adapter a fresh ViewHolder whenever it asks for one.
        mAdapter = new ListAdapter<F10DaZongJiaoYiBean>(() -> (new ViewHolder()));
        listView.setAdapter(mAdapter);

        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        // Horizontal swipes do not start a pull, so sideways gestures on the list are left alone.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Runs on every refresh, both the automatic first one and manual pulls, always
                // with the same obj key.
                StockApi.defaultService(getApplication()).f10DaZongJiaoYi(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe((F10DaZongJiaoYiResp resp) -> {
                                    // The list is cleared before adding, so each response replaces
                                    // earlier rows instead of appending to them.
                                    mAdapter.getDataList().clear();
                                    mAdapter.getDataList().addAll(resp.dazongjiaoyi);
                                    mAdapter.notifyDataSetChanged();
                                },
                                (Throwable throwable) -> {
                                    Trace.e(throwable);
                                    // The error path also hides the progress view and ends the
                                    // indicator; otherwise a failed request would leave the
                                    // spinner showing.
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                },
                                () -> {
                                    // The content view and the end of the refresh indicator run
                                    // when the stream completes. On error, they run after the
                                    // trace.
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks listView instead of the passed content view, so a pull only starts when
                // the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // The 200 ms delay lets the frame lay out before autoRefresh, which then calls
        // onRefreshBegin for the first load.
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
        public View createView(LayoutInflater layoutInflater) {
            // Inflated with no parent; each field is bound to the id written here, and that
            // mapping, not the field name, decides which column shows each value.
            View convertView = layoutInflater.inflate(R.layout.item_broker_trade, null, false);
            tvDate = (TextView) convertView.findViewById(R.id.tv_major_business);
            tvZhangdie = (TextView) convertView.findViewById(R.id.tv_ad);
            tvChengjiaojia = (TextView) convertView.findViewById(R.id.tv_trade);
            tvShoupanjia = (TextView) convertView.findViewById(R.id.tv_zhangdie);
            tvChengjiaoliang = (TextView) convertView.findViewById(R.id.tv_low);
            tvChengjiaoe = (TextView) convertView.findViewById(R.id.tv_hight);
            tvMairu = (TextView) convertView.findViewById(R.id.tv_chengjiaojia);
            tvMaichu = (TextView) convertView.findViewById(R.id.tv_shoupanjia);
            return convertView;
        }

        @Override
        public void showData(View view, int i, F10DaZongJiaoYiBean data) {
            try {
                // Keeps the first ten characters; for example a 19-character timestamp is cut to
                // its first 10, while a shorter or null date throws and falls through to the
                // catch.
                tvDate.setText(data.date.substring(0, 10));
            } catch (Exception e) {
                Trace.e(TAG, "", e);
                // Fallback shows the date untrimmed after logging the failure under TAG.
                tvDate.setText(data.date);
            }
            tvChengjiaojia.setText(data.jg);
            tvZhangdie.setText(data.inc_per);
            tvChengjiaoliang.setText(data.cjl);
            tvShoupanjia.setText(data.close_px);
            tvChengjiaoe.setText(data.cjje);
            tvMaichu.setText(data.mf2);
            tvMairu.setText(data.mf);
        }
    }

    /**
     * Set from the Intent in onCreate; obj is the request key for every refresh, name only feeds
     * the title.
     */
    String name;
    String obj;
    PtrClassicFrameLayout mPtrFrame;
    ProgressLayout progressLayout;

}
