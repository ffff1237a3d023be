/*
 * Shows, for one stock, the list returned by StockApi.f10LongHuBangDan as rows stacked inside a
 * pull-to-refresh scroll view. start puts the stock object and display name into the Intent, and
 * onCreate reads them, wires the refresh handler and schedules an automatic first refresh. Each
 * refresh fetches on an IO thread, then on the main thread clears llContainer and passes at most
 * two items to setItem. setItem appends a date and title header and, for each non-null mairu or
 * maichu list, a section header followed by one setData row per entry. Completion or error ends
 * the refresh and shows the content.
 */
package com.fenneno.module.f10;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10LongHuBangDanResp;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class F10LongHuBangDanActivity extends ToolbarActivity {
    public static final String TAG = F10LongHuBangDanActivity.class.getSimpleName();
    String name;
    String obj;
    PtrClassicFrameLayout mPtrFrame;
    ProgressLayout progressLayout;

    LinearLayout llContainer;

    /**
     * Builds an explicit Intent whose "obj" and "name" keys are the ones onCreate reads; the
     * one-element array given to startActivities launches only this screen.
     */
    public static void start(final Activity ctx, final String name, final String stockObj) {
        Intent intent = new Intent(ctx, com.fenneno.module.f10.F10LongHuBangDanActivity.class);
        intent.putExtra("obj", stockObj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(ctx, new Intent[]{intent});
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getStringExtra returns null for a missing extra, and string concatenation then makes the
        // title read "null(龙虎榜单)".
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_longhubangdan);
        setTitle(name + "(龙虎榜单)");

        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // The container starts empty and is filled only by the first successful response.
        llContainer.removeAllViews();
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        final ScrollView scrollView = (ScrollView) findViewById(service.dzh.R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // subscribeOn(io) runs the request off the main thread, while
                // observeOn(mainThread) delivers the response, error and completion on the UI
                // thread, where the view changes below must happen. doOnError hands failures to
                // ApiErrorHandler.DEFAULT before the error callback here logs them.
                StockApi.defaultService(getApplication()).f10LongHuBangDan(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(resp -> {
                            // only the two most recent entries are shown
                            List<F10LongHuBangDanResp.Item> itemList = resp.list;
                            // A null list leaves the previous rows untouched, and an empty list
                            // clears the container and adds nothing. For example, a list of five
                            // items renders only indexes 0 and 1, in that order.
                            if (itemList != null) {
                                llContainer.removeAllViews();
                                if (itemList.size() > 0) {
                                    setItem(itemList.get(0));
                                    if (itemList.size() > 1) {
                                        setItem(itemList.get(1));
                                    }
                                }
                            }
                        }, throwable -> {
                            // The error and completion paths both end the refresh and show the
                            // content, so the pull header is released whichever way the request
                            // finishes.
                            Trace.e(throwable);
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        }, () -> {
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        });
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // A pull starts a refresh only when scrollView can't scroll further up, that is,
                // when it sits at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // autoRefresh goes through the same onRefreshBegin path as a manual pull, so the first
        // load needs no separate code.
        mPtrFrame.postDelayed(() -> mPtrFrame.autoRefresh(), 200);
    }

    /**
     * Only appends to llContainer and never clears it, so the caller clears first and each call's
     * views follow those of earlier calls. substring(0, 10) needs a date of at least 10
     * characters, otherwise it throws; a 19-character timestamp keeps only its first 10.
     */
    final void setItem(F10LongHuBangDanResp.Item item) {
        View headerView = View.inflate(this, R.layout.item_f10_longhubangdan_header_1, null);
        llContainer.addView(headerView);
        TextView tv_date = (TextView) headerView.findViewById(R.id.tv_date);
        TextView tv_title = (TextView) headerView.findViewById(service.dzh.R.id.tv_title);
        tv_date.setText(item.date.substring(0, 10));
        tv_title.setText(item.zdlx);

        // The buy section appears only when mairu is non-null. An empty list still shows the
        // section header, with mlze formatted into the total, and no rows below it.
        List<F10LongHuBangDanResp.Data> dataList = item.mairu;
        if (dataList != null) {
            headerView = View.inflate(this, R.layout.item_f10_longhubangdan_header_2, null);
            llContainer.addView(headerView);
            TextView tv_label = (TextView) headerView.findViewById(R.id.tv_label);
            TextView tv_sum = (TextView) headerView.findViewById(R.id.tv_sum);
            tv_label.setText(R.string.tv_top5_mairu);
            tv_sum.setText(getString(R.string.tv_mairuzongji, item.mlze));
            for (F10LongHuBangDanResp.Data data : dataList) {
                setData(data);
            }
        }

        // Same as the mairu section, using maichu, the maichu label and mcze for the total.
        dataList = item.maichu;
        if (dataList != null) {
            headerView = View.inflate(this, R.layout.item_f10_longhubangdan_header_2, null);
            llContainer.addView(headerView);
            TextView tv_label = (TextView) headerView.findViewById(R.id.tv_label);
            TextView tv_sum = (TextView) headerView.findViewById(R.id.tv_sum);
            tv_label.setText(R.string.tv_top5_maichu);
            tv_sum.setText(getString(R.string.tv_maichuzongji, item.mcze));
            for (F10LongHuBangDanResp.Data data : dataList) {
                setData(data);
            }
        }
    }

    /**
     * Inflates and appends one three-column row per entry. Concatenating with "" turns mlje and
     * mcje into text, and a null object value shows as "null".
     */
    private void setData(final F10LongHuBangDanResp.Data info) {
        View convertView = View.inflate(this, R.layout.item_f10_longhubangdan, null);
        llContainer.addView(convertView);
        TextView tv_val1 = (TextView) convertView.findViewById(R.id.tv_val1);
        TextView tv_val2 = (TextView) convertView.findViewById(R.id.tv_val2);
        TextView tv_val3 = (TextView) convertView.findViewById(R.id.tv_val3);

        tv_val1.setText(info.yybmc);
        tv_val2.setText("" + info.mlje);
        tv_val3.setText("" + info.mcje);
    }

    /**
     * A sticky-header list adapter over its own dataList, binding the same row layout as setData.
     * Its header text comes from the item at each position.
     */
    class ViewAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        final Activity ctx;

        public ViewAdapter(final Activity ctx) {
            this.ctx = ctx;
        }

        final ArrayList<F10LongHuBangDanResp.Data> dataList = new ArrayList<>();

        public ArrayList<F10LongHuBangDanResp.Data> getDataList() {
            return dataList;
        }

        int type = 0;

        TextView tvDate;
        TextView tvLabel;
        TextView tvSumMairu;
        TextView tvSumMaichu;

        @Override
        public View getHeaderView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(F10LongHuBangDanActivity.this.getContext(), R.layout.item_f10_longhubangdan_header, null);
            }
            tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            tvSumMairu = (TextView) convertView.findViewById(R.id.tv_sum_mairu);
            tvSumMaichu = (TextView) convertView.findViewById(R.id.tv_sum_maichu);

            F10LongHuBangDanResp.Data info = this.getItem(position);
            tvDate.setText(info.date);
            tvLabel.setText(info.zdlx);
            tvSumMairu.setText(getString(R.string.tv_mairuzongji, info.mlze));
            tvSumMaichu.setText(getString(R.string.tv_maichuzongji, info.mcze));
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            F10LongHuBangDanResp.Data fund_F10GuDongResp = this.getItem(position);
            // Entries whose date strings are equal get the same id, so the sticky list groups them
            // under one header. A null date throws here.
            return fund_F10GuDongResp.date.hashCode();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public F10LongHuBangDanResp.Data getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position itself serves as the id, so ids are not stable if dataList changes.
            return i;
        }


        TextView tvVal1;
        TextView tvVal2;
        TextView tvVal3;

        @Override
        public View getView(final int i, View convertView, final ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(F10LongHuBangDanActivity.this.getContext(), R.layout.item_f10_longhubangdan, null);
            }
            tvVal1 = (TextView) convertView.findViewById(R.id.tv_val1);
            tvVal2 = (TextView) convertView.findViewById(R.id.tv_val2);
            tvVal3 = (TextView) convertView.findViewById(R.id.tv_val3);

            F10LongHuBangDanResp.Data info = getItem(i);
            tvVal1.setText(info.yybmc);
            tvVal2.setText("" + info.mlje);
            tvVal3.setText("" + info.mcje);
            return convertView;
        }
    }
}
