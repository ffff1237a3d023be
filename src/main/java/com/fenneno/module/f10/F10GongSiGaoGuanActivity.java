/*
 * Shows the executives of one company in two lists, a summary list and a detail list that adds a
 * date and a description, for the identifier passed in the launching Intent. onCreate reads the
 * extras, binds the views, gives each list an adapter whose rows come from a holder factory, and
 * installs a pull-to-refresh handler. Every refresh fetches one response through StockApi on an IO
 * thread and handles it on the main thread. A delayed autoRefresh starts the first load without a
 * user gesture. Both the error path and the completion path end the refresh indicator and show the
 * content.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.android.frame.view.ListViewCompat;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10GongSiGaoGuanBean;
import com.fenneno.app.bean.F10GongSiGaoGuanResp;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class F10GongSiGaoGuanActivity extends ToolbarActivity {
    public static final String TAG = F10GongSiGaoGuanActivity.class.getSimpleName();
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvLeft;
    private TextView toolbarTitle;
    private TextView toolbarTitle2;

    /**
     * obj is the request argument for f10GongSiGaoGuan, and name is only used to build the screen
     * title.
     */
    String obj;
    String name;
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    private ListViewCompat lvList;
    private ListViewCompat lvDetails;
    ListAdapter<F10GongSiGaoGuanBean> detailsAdapter;
    ListAdapter<F10GongSiGaoGuanBean> listAdapter;

    /**
     * The parameter order is name then obj, but both go in under the keys "obj" and "name", which
     * are the keys onCreate reads back.
     */
    public static void start(Activity context, String name, String obj) {
        Intent i = new Intent(context, F10GongSiGaoGuanActivity.class);
        i.putExtra("obj", obj);
        i.putExtra("name", name);
        ContextCompat.startActivities(context, new Intent[]{i});
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without these extras both fields are null, and string concatenation then makes the title
        // "null(公司高管)".
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_gongsigaoguan);
        setTitle(name + "(公司高管)");

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        toolbar = (Toolbar) findViewById(service.dzh.R.id.toolbar);
        tvLeft = (TextView) findViewById(R.id.tv_left);
        toolbarTitle = (TextView) findViewById(service.dzh.R.id.toolbar_title);
        toolbarTitle2 = (TextView) findViewById(R.id.toolbar_title2);
        lvList = (ListViewCompat) findViewById(R.id.lv_list);
        lvDetails = (ListViewCompat) findViewById(R.id.lv_details);

        // Each adapter makes its row holders through this supplier, so the summary list always
        // uses ListHolder and the detail list always uses DetailsHolder.
        listAdapter = new ListAdapter<F10GongSiGaoGuanBean>(() -> new ListHolder());
        lvList.setAdapter(listAdapter);
        detailsAdapter = new ListAdapter<F10GongSiGaoGuanBean>(() -> new DetailsHolder());
        lvDetails.setAdapter(detailsAdapter);

        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // This stops sideways swipes from being treated as a pull-down.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // doOnError passes failures to ApiErrorHandler.DEFAULT before they reach the
                // subscriber. subscribeOn(io) keeps the network call off the UI thread, and
                // observeOn(mainThread) makes the adapter updates below run on the UI thread.
                StockApi.defaultService(getApplication())
                        .f10GongSiGaoGuan(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe((F10GongSiGaoGuanResp resp) -> {
                            List<F10GongSiGaoGuanBean> list = resp.list;
                            List<F10GongSiGaoGuanBean> details = resp.details;
                            // A null list keeps the rows already shown, while an empty list clears
                            // them. For example, a response whose list is empty and whose details
                            // is null clears the summary list and leaves the detail list
                            // unchanged.
                            if (list != null) {
                                // Clearing before addAll makes each refresh replace the rows
                                // instead of appending to them, so pulling twice does not show
                                // duplicates.
                                listAdapter.getDataList().clear();
                                listAdapter.getDataList().addAll(list);
                                listAdapter.notifyDataSetChanged();
                            }
                            if (details != null) {
                                detailsAdapter.getDataList().clear();
                                detailsAdapter.getDataList().addAll(details);
                                detailsAdapter.notifyDataSetChanged();
                            }
                        }, throwable -> {
                            // onNext does not end the refresh, so this error callback must call
                            // refreshComplete too. Otherwise the header would stay stuck in its
                            // refreshing state after a failed request.
                            Trace.e(throwable);
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        }, () -> {
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull test uses scrollView instead of the content argument, so a pull only
                // starts when that scroll view is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // After a 200 ms delay, autoRefresh runs onRefreshBegin through the handler, which loads
        // the first data.
        mPtrFrame.postDelayed(() -> mPtrFrame.autoRefresh(), 200);
    }

    /**
     * Fills a summary row with five text fields. createView finds the views once per inflated row,
     * and showData rewrites all five fields each time a row is reused.
     */
    class ListHolder extends ListAdapter.ViewHolderBase<F10GongSiGaoGuanBean> {
        TextView name;//姓名
        TextView job;//职务
        TextView education;//学历
        TextView sex;//性别
        TextView age;//年龄

        @Override
        public View createView(LayoutInflater layoutInflater) {
            // The view is inflated with a null parent and is not attached, so the adapter decides
            // where it goes.
            View v = layoutInflater.inflate(R.layout.item_f10_gongsigaoguan, null, false);
            name = (TextView) v.findViewById(R.id.name);
            job = (TextView) v.findViewById(R.id.job);
            education = (TextView) v.findViewById(R.id.education);
            sex = (TextView) v.findViewById(R.id.sex);
            age = (TextView) v.findViewById(R.id.age);
            return v;
        }

        @Override
        public void showData(View convertView, int position, F10GongSiGaoGuanBean item) {
            name.setText(item.name);
            sex.setText(item.sex);
            job.setText(item.job);
            age.setText(item.age);
            education.setText(item.education);
        }
    }

    /**
     * Fills a detail row. It binds the same five fields as ListHolder from a different layout,
     * plus the date and the description.
     */
    class DetailsHolder extends ListAdapter.ViewHolderBase<F10GongSiGaoGuanBean> {
        TextView date;//日期
        TextView name;//姓名
        TextView job;//职务
        TextView education;//学历
        TextView sex;//性别
        TextView age;//年龄
        TextView desc;//简历描述

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View v = layoutInflater.inflate(R.layout.item_f10_gongsigaoguan_details_2, null, false);
            name = (TextView) v.findViewById(R.id.name);
            date = (TextView) v.findViewById(R.id.date);
            sex = (TextView) v.findViewById(R.id.sex);
            education = (TextView) v.findViewById(R.id.education);
            age = (TextView) v.findViewById(R.id.age);
            job = (TextView) v.findViewById(R.id.job);
            desc = (TextView) v.findViewById(R.id.desc);
            return v;
        }

        @Override
        public void showData(View convertView, int position, F10GongSiGaoGuanBean item) {
            name.setText(item.name);
            sex.setText(item.sex);
            job.setText(item.job);
            age.setText(item.age);
            education.setText(item.education);
            desc.setText(item.desc);
            date.setText(item.date);
        }
    }
}
