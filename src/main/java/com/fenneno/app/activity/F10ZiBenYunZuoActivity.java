/*
 * Shows a company's capital-operation details as four tables and one list, all filled from a
 * single response requested with the "obj" extra. onCreate reads the extras, binds the views and
 * the list adapter, installs a pull-to-refresh handler, and schedules an automatic refresh so the
 * first load goes through that same handler. On each response the four table methods rebuild their
 * tables, and every group's data rows are flattened into the list. Each table method clears its
 * table and re-adds the cached header row, then either hides the table or appends one inflated row
 * per item. The subscription is kept in a field so onDestroy can cancel a request still in flight.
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

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.android.frame.view.ListViewCompat;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10ZibenyunzuoResp;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class F10ZiBenYunZuoActivity extends ToolbarActivity {
    public static final String TAG = F10ZiBenYunZuoActivity.class.getSimpleName();

    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;

    /**
     * Request argument for f10ZiBenYunZuo; it is read from the launching intent and reused on
     * every refresh.
     */
    String obj;

    String name;

    private TableLayout tabTouzi;
    private TableLayout tabOtherTouzi;
    private TableLayout tabRongzi;
    private TableLayout tabMuji;

    private ListViewCompat lvShiyong;

    private Subscription subscription;


    /**
     * Puts name and obj into the intent under the "name" and "obj" keys, which onCreate reads
     * back.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent intent = new Intent(activity, F10ZiBenYunZuoActivity.class);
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
        // name only builds the toolbar title; obj is sent with each data request.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_f10_zibenyunzuo);
        setTitle(name + "(资本运作)");

        tabTouzi = (TableLayout) findViewById(R.id.tab_touzi);
        tabHeaderTouzi = (TableRow) findViewById(R.id.tab_header_touzi);
        tabOtherTouzi = (TableLayout) findViewById(R.id.tab_other_touzi);
        tabHeaderTouziOther = (TableRow) findViewById(R.id.tab_header_touzi_other);
        tabRongzi = (TableLayout) findViewById(R.id.tab_rongzi);
        tabHeaderRongzi = (TableRow) findViewById(R.id.tab_header_rongzi);
        tabMuji = (TableLayout) findViewById(R.id.tab_muji);
        tabHeaderMuji = (TableRow) findViewById(R.id.tab_header_muji);

        lvShiyong = (ListViewCompat) findViewById(R.id.lv_shiyong);
        // Declared final so the refresh callback can refill and notify this adapter; each list row
        // comes from a new ViewHolder.
        final ListAdapter<F10ZibenyunzuoResp.Data> mAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<F10ZibenyunzuoResp.Data>() {
            @Override
            public ListAdapter.ViewHolderBase<F10ZibenyunzuoResp.Data> createViewHolder() {
                return new ViewHolder();
            }
        });
        lvShiyong.setAdapter(mAdapter);
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pulling down, or the delayed autoRefresh, calls onRefreshBegin; checkCanDoRefresh
        // decides whether a pull may start.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request runs on the io scheduler and the results are applied on the main
                // thread. The completion and error actions hide the progress view and end the
                // refresh.
                subscription = StockApi.defaultService(getApplication()).f10ZiBenYunZuo(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(o -> {
                    // The section fields of the response are handed to the table methods in turn,
                    // so each table is rebuilt from the newest load.
                    final F10ZibenyunzuoResp resp = (F10ZibenyunzuoResp) o;
                    setTouzi(resp.touzi);
                    setOutherTouzi(resp.qitatouzi);
                    setRongzi(resp.rongzi);
                    setMuji(resp.mujizijin);
                    List<F10ZibenyunzuoResp.Group> groupList = resp.zijinshiyong;
                    // replace the rows of the previous load instead of appending to them
                    mAdapter.getDataList().clear();
                    // Groups whose data is null or empty are skipped; for example, groups holding
                    // 2, null and 3 items give 5 list rows in that order.
                    for (F10ZibenyunzuoResp.Group group : groupList) {
                        if (group.data != null && group.data.size() > 0)
                            for (F10ZibenyunzuoResp.Data data : group.data) mAdapter.getDataList().add(data);
                    }
                    // Notified once, after all rows are added, so the list redraws a single time.
                    mAdapter.notifyDataSetChanged();

                }, o -> {
                    // A failed load leaves the tables and list as they were, because they change
                    // only in the success action; the spinner and progress view are still cleared.
                    Trace.e((Throwable) o);
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                }, () -> {
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                });
            }


            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Uses the scroll view instead of the frame's content view, so a pull starts only
                // when the scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // The first load is just a programmatic refresh 200 ms after setup, which runs
        // onRefreshBegin.
        mPtrFrame.postDelayed(() -> {
            mPtrFrame.autoRefresh();
        }, 200);
    }

    @Override
    protected void onDestroy() {
        // Stops a pending response from reaching the views after the activity is gone.
        if (subscription != null) subscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * Handles a single object, not a list: at most one row holding three amounts, and a null
     * object hides the table.
     */
    void setMuji(F10ZibenyunzuoResp.MuJiZiJin data) {
        // removeAllViews also detaches the header row kept in a field, so it is added back first
        // and stays above the data rows on every reload.
        tabMuji.removeAllViews();
        tabMuji.addView(tabHeaderMuji);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (data == null) {
            tabMuji.setVisibility(View.GONE);
        } else {
            tabMuji.setVisibility(View.VISIBLE);
            // Inflated without a parent, so the row gets the table's default layout parameters
            // when it is added.
            View itemView = inflater.inflate(R.layout.item_f10_longhubangdan_header_1, null, false);
            tabMuji.addView(itemView);
            TextView tvVal1 = (TextView) itemView.findViewById(R.id.tv_mairu);
            TextView tvVal2 = (TextView) itemView.findViewById(R.id.tv_maichu);
            TextView tvVal3 = (TextView) itemView.findViewById(R.id.tv_val1);
            set(tvVal1, data.mjzjze);
            set(tvVal2, data.bqsyje);
            set(tvVal3, data.jlsyje);
        }
    }

    /**
     * Adds one four-column row per item; a null or empty list hides the table while it keeps only
     * its header.
     */
    void setRongzi(List<F10ZibenyunzuoResp.RongZi> datas) {
        tabRongzi.removeAllViews();
        tabRongzi.addView(tabHeaderRongzi);
        LayoutInflater inflater = LayoutInflater.from(this);

        if (datas == null || datas.isEmpty()) {
            tabRongzi.setVisibility(View.GONE);
        } else {
            tabRongzi.setVisibility(View.VISIBLE);
            for (int i = 0; i < datas.size(); i++) {
                F10ZibenyunzuoResp.RongZi data = datas.get(i);
                View itemView = inflater.inflate(R.layout.item_f10_muji_header, null, false);
                tabRongzi.addView(itemView);
                TextView tvVal1 = (TextView) itemView.findViewById(R.id.tv_mairu);
                TextView tvVal2 = (TextView) itemView.findViewById(R.id.tv_maichu);
                TextView tvVal3 = (TextView) itemView.findViewById(R.id.tv_val1);
                TextView tvVal4 = (TextView) itemView.findViewById(R.id.tv_val2);
                set(tvVal1, data.rzlb);
                set(tvVal2, data.fxjg);
                set(tvVal3, data.rzje);
                set(tvVal4, data.sgr);
            }
        }
    }


    /**
     * Same rebuild pattern as setTouzi, but reads the other-investment fields and uses a different
     * row layout.
     */
    void setOutherTouzi(F10ZibenyunzuoResp.Group datas) {
        tabOtherTouzi.removeAllViews();
        tabOtherTouzi.addView(tabHeaderTouziOther);
        LayoutInflater inflater = LayoutInflater.from(this);

        if (datas == null || datas.data == null || datas.data.size() == 0) {
            tabOtherTouzi.setVisibility(View.GONE);
        } else {
            tabOtherTouzi.setVisibility(View.VISIBLE);
            List<F10ZibenyunzuoResp.Data> list = datas.data;
            for (int i = 0; i < list.size(); i++) {
                F10ZibenyunzuoResp.Data data = list.get(i);
                View itemView = inflater.inflate(R.layout.item_f10_rongzi_header, null, false);
                tabOtherTouzi.addView(itemView);
                TextView tvVal1 = (TextView) itemView.findViewById(R.id.tv_mairu);
                TextView tvVal2 = (TextView) itemView.findViewById(R.id.tv_maichu);
                TextView tvVal3 = (TextView) itemView.findViewById(R.id.tv_val1);
                TextView tvVal4 = (TextView) itemView.findViewById(R.id.tv_val2);
                set(tvVal1, data.scdxmc);
                set(tvVal2, data.cstzje);
                set(tvVal3, data.zbl);
                set(tvVal4, data.qmzmjz);
            }
        }
    }


    /**
     * Adds one four-column row for each entry of the group's data; a null group, null data or an
     * empty list hides the table.
     */
    void setTouzi(F10ZibenyunzuoResp.Group datas) {
        tabTouzi.removeAllViews();
        tabTouzi.addView(tabHeaderTouzi);
        LayoutInflater inflater = LayoutInflater.from(this);

        if (datas == null || datas.data == null || datas.data.size() == 0) {
            tabTouzi.setVisibility(View.GONE);
        } else {
            tabTouzi.setVisibility(View.VISIBLE);
            List<F10ZibenyunzuoResp.Data> list = datas.data;
            for (int i = 0; i < list.size(); i++) {
                F10ZibenyunzuoResp.Data data = list.get(i);
                View itemView = inflater.inflate(R.layout.item_f10_muji_header, null, false);
                tabTouzi.addView(itemView);
                TextView tvVal1 = (TextView) itemView.findViewById(R.id.tv_mairu);
                TextView tvVal2 = (TextView) itemView.findViewById(R.id.tv_maichu);
                TextView tvVal3 = (TextView) itemView.findViewById(R.id.tv_val1);
                TextView tvVal4 = (TextView) itemView.findViewById(R.id.tv_val2);
                set(tvVal1, data.btzzqdm);
                set(tvVal2, data.btzzqjc);
                set(tvVal3, data.zbl);
                set(tvVal4, data.cstzje);
            }
        }
    }

    /**
     * A null value reaches setText unchanged, and TextView shows it as empty text.
     */
    private void set(TextView tv, String s) {
        tv.setText(s);
    }

    /**
     * Cuts date to its first substring characters only when it is longer than that; for example
     * "abcdefgh" with 4 gives "abcd", while null, empty or shorter strings pass through unchanged.
     */
    private void setDate(TextView tv, String date, int substring) {
        tv.setText((!TextUtils.isEmpty(date) && date.length() > substring) ? date.substring(0, substring) : date);
    }

    /**
     * Builds the rows of the fund-use list, with five text fields per item.
     */
    class ViewHolder extends ListAdapter.ViewHolderBase<F10ZibenyunzuoResp.Data> {
        TextView tvCnxmmc;
        TextView tvNtrje;
        TextView tvSfbgxm;
        TextView tvSjtrje;
        TextView tvSffhjd;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            // The five views are looked up once here and kept in fields, so showData only has to
            // set their text.
            final View convertView = layoutInflater.inflate(R.layout.item_f10_longhubangdan_header_bak, null, false);
            tvCnxmmc = (TextView) convertView.findViewById(R.id.tv_cnxmmc);
            tvNtrje = (TextView) convertView.findViewById(R.id.tv_ntrje);
            tvSfbgxm = (TextView) convertView.findViewById(R.id.tv_sfbgxm);
            tvSjtrje = (TextView) convertView.findViewById(R.id.tv_sjtrje);
            tvSffhjd = (TextView) convertView.findViewById(R.id.tv_sffhjd);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, F10ZibenyunzuoResp.Data itemData) {
            tvCnxmmc.setText(itemData.cnxmmc);
            tvNtrje.setText(itemData.ntrje);
            tvSfbgxm.setText(itemData.sfbgxm);
            tvSjtrje.setText(itemData.sjtrje);
            tvSffhjd.setText(itemData.sffhjd);
        }
    }

    private TableRow tabHeaderTouzi;
    private TableRow tabHeaderRongzi;
    private TableRow tabHeaderMuji;
    private TableRow tabHeaderTouziOther;

}
