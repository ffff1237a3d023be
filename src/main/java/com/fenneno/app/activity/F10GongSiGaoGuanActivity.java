/*
 * Shows two lists for the name passed in the intent, a summary list and a details list, both
 * filled from one StockApi request keyed by the intent's obj string. start puts the name and obj
 * into the intent. onCreate reads them, attaches a ListAdapter to each list view and sets up the
 * pull-to-refresh frame, then starts a refresh 200 ms later. Each refresh runs the request on the
 * io scheduler and handles the result on the main thread. It replaces an adapter's rows only when
 * that part of the response is non-null. The two holder classes bind one bean to a row view each.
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
    private TextView toolbarTitle, tvLeft;
    private TextView toolbarTitle2;
    private ListViewCompat lvList;
    private ListViewCompat lvDetails;
    ListAdapter<F10GongSiGaoGuanBean> listAdapter;
    ListAdapter<F10GongSiGaoGuanBean> detailsAdapter;
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    /**
     * Used only to build the screen title; obj is the argument passed to the request.
     */
    String name;
    String obj;

    /**
     * The "obj" and "name" extra keys must match the keys onCreate reads back.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent testActivity = new Intent(activity, F10GongSiGaoGuanActivity.class);
        testActivity.putExtra("obj", obj);
        testActivity.putExtra("name", name);
        // The array holds one intent, so only this activity is launched.
        ContextCompat.startActivities(activity, new Intent[]{testActivity});
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before the base onCreate runs, so they are already set during the
        // base class setup.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_gongsigaoguan);
        // Java string concatenation turns a missing name extra into the text "null" in front of
        // the suffix.
        setTitle(name + "(公司高管)");
        appBarLayout = findViewById(R.id.kwlopen_remote_content);
        toolbar = findViewById(R.id.toolbar);
        tvLeft = findViewById(R.id.toolbar_title2);
        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle2 = findViewById(R.id.tab_me);

        lvList = findViewById(R.id.lv_list);
        lvDetails = findViewById(R.id.lv_details);
        // The lambda is a factory: the adapter calls it for each new row view, so every row gets
        // its own holder and its own view fields.
        listAdapter = new ListAdapter<>(() -> new ListHolder());
        lvList.setAdapter(listAdapter);
        detailsAdapter = new ListAdapter<>(() -> new DetailsHolder());
        lvDetails.setAdapter(detailsAdapter);

        final ScrollView scrollView = findViewById(R.id.scroll_view);

        progressLayout = findViewById(R.id.progressLayout);
        // 下拉刷新控件
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Horizontal drags do not start a pull, so they are left to the content.
        mPtrFrame.disableWhenHorizontalMove(true);
        // 下拉刷新支持时间
        mPtrFrame.setLastUpdateTimeRelateObject(F10GongSiGaoGuanActivity.this);
        // 添加下拉监听
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The first load and every pull-down refresh both run this chain. doOnError
                // reports the failure before it reaches the error callback below.
                StockApi.defaultService(getApplication())
                        .f10GongSiGaoGuan(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(value -> {
                                    F10GongSiGaoGuanResp resp = (F10GongSiGaoGuanResp) value;
                                    List<F10GongSiGaoGuanBean> list = resp.list;
                                    List<F10GongSiGaoGuanBean> details = resp.details;
                                    // A null part keeps the rows already shown. A non-null empty
                                    // list clears them. Each adapter is updated independently.
                                    if (list != null) {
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
                                    // On failure the loading view and the refresh header are both
                                    // closed; without this the header would keep spinning.
                                    Trace.e(throwable);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                },
                                () -> {
                                    // Completion follows a successful value and is the only place
                                    // the success path closes the loading view and the refresh
                                    // header.
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check uses the scroll view rather than the content argument, so a pull
                // starts only when the scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // autoRefresh calls onRefreshBegin, so this delayed call is what makes the first request;
        // there is no separate initial load.
        mPtrFrame.postDelayed(() -> {
            mPtrFrame.autoRefresh();
        }, 200);
    }

    /**
     * Binds the name, sex, job, age and education fields of a bean to one row of the summary list.
     */
    class ListHolder extends ListAdapter.ViewHolderBase<F10GongSiGaoGuanBean> {
        TextView name, sex, job, age, education;

        @Override
        public View createView(LayoutInflater inflater) {
            LayoutInflater from = inflater;
            // createView stores the row's text views in fields, and showData uses them, so
            // createView must run before showData for each holder.
            View convertView = from.inflate(R.layout.item_f10_dazongjiaoyi, null, false);
            name = convertView.findViewById(R.id.img_line);
            job = convertView.findViewById(R.id.tv_val5);
            education = convertView.findViewById(R.id.tab_header_gaoguanchigu);
            sex = convertView.findViewById(R.id.job);
            age = convertView.findViewById(R.id.education);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, F10GongSiGaoGuanBean data) {
            name.setText(data.name);
            sex.setText(data.sex);
            job.setText(data.job);
            age.setText(data.age);
            education.setText(data.education);
        }
    }

    /**
     * Binds the same fields as ListHolder plus desc and date, using the details row layout.
     */
    class DetailsHolder extends ListAdapter.ViewHolderBase<F10GongSiGaoGuanBean> {
        TextView name, sex, job, age, education, desc, date;

        @Override
        public View createView(LayoutInflater inflater) {
            LayoutInflater from = inflater;
            View convertView = from.inflate(R.layout.item_f10_gaoguanchigu, null, false);
            name = convertView.findViewById(R.id.img_line);
            date = convertView.findViewById(R.id.sex);
            sex = convertView.findViewById(R.id.job);
            education = convertView.findViewById(R.id.tab_header_gaoguanchigu);
            age = convertView.findViewById(R.id.education);
            job = convertView.findViewById(R.id.tv_val5);
            desc = convertView.findViewById(R.id.age);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, F10GongSiGaoGuanBean data) {
            // Each call overwrites all seven texts, so a recycled row shows nothing left over from
            // the bean it showed before.
            name.setText(data.name);
            sex.setText(data.sex);
            job.setText(data.job);
            age.setText(data.age);
            education.setText(data.education);
            desc.setText(data.desc);
            date.setText(data.date);
        }
    }
}
