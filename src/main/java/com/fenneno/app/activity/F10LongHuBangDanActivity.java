/*
 * Shows a scrollable report for one stock: start() packs a name and a request key into the launch
 * intent, and onCreate reads them, sets the title and wires a pull-to-refresh frame that refreshes
 * itself shortly after creation. Each refresh asks StockApi for the report on an IO thread and,
 * back on the main thread, rebuilds llContainer from at most the first two items. setItem appends
 * a header plus a buy section and a sell section per item, and setData appends one row per entry.
 * ViewAdapter binds the same row layout for a sticky-header list, grouping rows by their date
 * string.
 */
package com.fenneno.app.activity;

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
    /**
     * Both are filled from intent extras in onCreate; obj is the only argument sent to the API,
     * while name only feeds the title.
     */
    String obj, name;
    PtrClassicFrameLayout mPtrFrame;
    LinearLayout llContainer;
    ProgressLayout progressLayout;

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * The extra keys "obj" and "name" must match the ones onCreate reads back, or both fields
     * arrive as null.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent intent = new Intent(activity, F10LongHuBangDanActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(activity, new Intent[]{intent});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without these extras both fields are null, and the title then reads "null(龙虎榜单)" through
        // string concatenation.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_longhubangdan);
        setTitle(name + "(龙虎榜单)");
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        // Starts the container empty so that only views built from a response are shown.
        llContainer.removeAllViews();
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Ties the stored last-refresh time shown in the header to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // subscribeOn puts the network call on the IO pool and observeOn brings callbacks
                // to the main thread, which the view changes below need; doOnError runs the shared
                // handler before the error callback.
                StockApi.defaultService(getApplication())
                        .f10LongHuBangDan(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(f10MajorBusinessResp -> {
                                    List<F10LongHuBangDanResp.Item> items = f10MajorBusinessResp.list;
                                    // A null list leaves the old views in place, but any non-null
                                    // list, even an empty one, clears the container first. At most
                                    // two items are drawn: with five items only the first two get
                                    // sections.
                                    if (null != items) {
                                        llContainer.removeAllViews();
                                        if (items.size() > 0) {
                                            F10LongHuBangDanResp.Item item = items.get(0);
                                            setItem(item);
                                            if (items.size() > 1) {
                                                F10LongHuBangDanResp.Item item2 = items.get(1);
                                                setItem(item2);
                                            }
                                        }
                                    }
                                },
                                throwable -> {
                                    // Ends the spinner even on failure, so the frame is never left
                                    // stuck in its refreshing state.
                                    Trace.e(throwable);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                },
                                () -> {
                                    // This runs when the stream completes; the error callback does
                                    // the same.
                                    progressLayout.showContent();
                                    // The next-value callback never calls refreshComplete, so a
                                    // successful refresh relies on completion to stop the spinner.
                                    mPtrFrame.refreshComplete();
                                });
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling starts a refresh only when the scroll view is already at its top, so an
                // ordinary scroll up is not taken for a pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // Posting with a delay runs autoRefresh after onCreate returns; autoRefresh then calls
        // onRefreshBegin, which makes the first request.
        mPtrFrame.postDelayed(() -> mPtrFrame.autoRefresh(), 200);
    }

    /**
     * Appends one header, then one block per non-null list, each followed by its rows. The date is
     * cut to its first 10 characters, so a 19-character value keeps only the first 10, and a value
     * shorter than 10 throws StringIndexOutOfBoundsException.
     */
    final void setItem(F10LongHuBangDanResp.Item item) {
        View headerView = View.inflate(this, R.layout.item_f10_jigouchigu_header, null);
        llContainer.addView(headerView);
        TextView tvDate = (TextView) headerView.findViewById(R.id.tv_major_business);
        TextView tvTab = (TextView) headerView.findViewById(R.id.tv_title);
        tvDate.setText(item.date.substring(0, 10));
        tvTab.setText(item.zdlx);
        List<F10LongHuBangDanResp.Data> mairu = item.mairu;
        // A null list adds no block at all, while an empty list adds the block with its total but
        // no rows.
        if (null != mairu) {
            View rootView = View.inflate(this, R.layout.item_f10_longhubangdan, null);
            llContainer.addView(rootView);
            TextView tvTabGudong = (TextView) rootView.findViewById(R.id.tab_header_gudongqinkuang);
            TextView tvSumMairu = (TextView) rootView.findViewById(R.id.tv_sum_mairu);
            tvTabGudong.setText(R.string.tv_top5_maichu);
            // The total is filled in as the format argument of the string resource.
            tvSumMairu.setText(getString(R.string.tv_maichuzongji, item.mlze));
            for (F10LongHuBangDanResp.Data data : mairu) {
                setData(data);
            }
        }
        // The same steps as above for the second list, with its own title and total.
        List<F10LongHuBangDanResp.Data> maichu = item.maichu;
        if (null != maichu) {
            View rootView = View.inflate(this, R.layout.item_f10_longhubangdan, null);
            llContainer.addView(rootView);
            TextView tvTabGudong = (TextView) rootView.findViewById(R.id.tab_header_gudongqinkuang);
            TextView tvSumMairu = (TextView) rootView.findViewById(R.id.tv_sum_mairu);
            tvTabGudong.setText(R.string.tv_mairuzongji);
            tvSumMairu.setText(getString(R.string.tv_licence_title, item.mcze));
            for (F10LongHuBangDanResp.Data data : maichu) {
                setData(data);
                }
        } }

    /**
     * Appends a single row to the end of llContainer, so rows follow the block added just before
     * them in the order of the list.
     */
    private void setData(F10LongHuBangDanResp.Data data) {
        View inflate = View.inflate(this, R.layout.item_f10_gudongrenshu_header, null);
        llContainer.addView(inflate);
        TextView tvMairu = (TextView) inflate.findViewById(R.id.tv_mairu);
        TextView tvMaichu = (TextView) inflate.findViewById(R.id.tv_maichu);
        TextView tvVal1 = (TextView) inflate.findViewById(R.id.tv_val1);
        tvMairu.setText(data.yybmc);
        // Concatenating with "" turns the amount into text without any number formatting.
        tvMaichu.setText(data.mlje + "");
        tvVal1.setText(data.mcje + "");

    }

        /**
         * Serves Data entries from dataList, which callers fill through getDataList, and gives
         * each run of rows that share a date one sticky header built from that run's first entry.
         */
        class ViewAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        final ArrayList<F10LongHuBangDanResp.Data> dataList = new ArrayList<>();
        final Activity ctx;
        int type = 0;

        public ArrayList<F10LongHuBangDanResp.Data> getDataList() {
            return dataList;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // A recycled header view is reused, and every field is rebound below, so no old values
            // remain.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_f10_jigouchigu, null);
            }
              TextView tvDate = (TextView) convertView.findViewById(R.id.tv_major_business);
            TextView tvTab = (TextView) convertView.findViewById(R.id.tab_header_gudongqinkuang);
            TextView tvval0 = (TextView) convertView.findViewById(R.id.tv_val0);
            TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
            F10LongHuBangDanResp.Data data = getItem(position);
                tvDate.setText(data.date);
                tvTab.setText(data.zdlx);
                tvval0.setText(getString(R.string.tv_maichuzongji, data.mlze));
                tvLabel.setText(getString(R.string.tv_licence_title, data.mcze));

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Rows whose date strings are equal share one header; distinct dates whose hash codes
            // collide would also be put under one header.
            return getItem(position).date.hashCode();
        }

        public ViewAdapter(Activity ctx) {
            this.ctx = ctx;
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
            // The position doubles as the id, so ids are not stable if dataList changes.
            return i;
        }

        /**
         * getView overwrites these on every call, so they only hold the views of the most recently
         * bound row.
         */
        TextView tvMairu;
        TextView tvMaichu;
        TextView tvVal1;

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (null == convertView) {
                // Uses the same row layout as setData, so both paths show the same three columns.
                convertView = View.inflate(getContext(), R.layout.item_f10_gudongrenshu_header, null);
            }
            tvMairu = (TextView) convertView.findViewById(R.id.tv_mairu);
            tvMaichu = (TextView) convertView.findViewById(R.id.tv_maichu);
            tvVal1 = (TextView) convertView.findViewById(R.id.tv_val1);
            F10LongHuBangDanResp.Data data = getItem(i);
            tvMairu.setText(data.yybmc);
            tvMaichu.setText(data.mlje + "");
            tvVal1.setText(data.mcje + "");
            return convertView;
        }
    }


}
