/*
 * Loads one stock's capital-operations data for the identifier passed as "obj" and shows it in
 * four tables and one list. Opening the screen schedules an automatic pull-to-refresh 200 ms after
 * onCreate. Each refresh calls the stock API on an IO thread and then, on the main thread,
 * rebuilds every table and replaces the list's rows. Each table's header row is kept in a field,
 * so a rebuild can drop all children and put the header back first. The one subscription field
 * holds the latest request so onDestroy can cancel it.
 */
package com.fenneno.module.f10;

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

/**
 * F10 资本运作
 */
public class F10ZiBenYunZuoActivity extends ToolbarActivity {
    public static final String TAG = F10ZiBenYunZuoActivity.class.getSimpleName();
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;

    /**
     * Each table is paired with its header row, looked up once in onCreate; the set methods call
     * removeAllViews and then re-add this header, so it stays the first child after every refresh.
     */
    private TableLayout tabTouzi;
    private TableRow tabHeaderTouzi;

    private TableLayout tabOtherTouzi;
    private TableRow tabHeaderTouziOther;

    private TableLayout tabRongzi;
    private TableRow tabHeaderRongzi;

    private TableLayout tabMuji;
    private TableRow tabHeaderMuji;

    private ListViewCompat lvShiyong;

    /**
     * Both values come from the intent extras: name is used only in the title, and obj is the
     * argument sent to the API on every refresh.
     */
    String name;
    String obj;

    /**
     * Wraps the intent in a one-element array for ContextCompat.startActivities; the "obj" and
     * "name" keys must match the ones read in onCreate.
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
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_zibenyunzuo);

        // A missing "name" extra gives null, and string concatenation then shows the text "null"
        // before the suffix.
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

        // The factory lambda makes a new ViewHolder for each row view the adapter builds; the
        // adapter is final so the refresh callback below can fill its data list.
        final ListAdapter<F10ZibenyunzuoResp.Data> mAdapter = new ListAdapter<>((() -> new ViewHolder()));
        lvShiyong.setAdapter(mAdapter);

        // Used only by checkCanDoRefresh, so that a pull starts only when this scroll view cannot
        // scroll further up.
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);

        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);

        //下拉控件初始化
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Horizontal drags do not start a pull, and the "last updated" time shown in the header is
        // tracked against this activity.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every pull starts a new request and overwrites the field, so onDestroy cancels
                // only the most recent one. doOnError runs the shared API error handler before the
                // error reaches the error callback. The work runs on an IO thread, and the
                // callbacks that touch views run on the main thread.
                subscription = StockApi
                        .defaultService(getApplication())
                        .f10ZiBenYunZuo(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe((resp) -> {
                                    setTouzi(resp.touzi);
                                    setOutherTouzi(resp.qitatouzi);
                                    setRongzi(resp.rongzi);
                                    setMuji(resp.mujizijin);
                                    // The list rows are the groups' rows joined in order; groups
                                    // with null or empty data add nothing. For example, groups
                                    // holding 2, 0 and 3 rows give a five-row list.
                                    List<F10ZibenyunzuoResp.Group> groupList = resp.zijinshiyong;
                                    // The list is cleared before the null check, so a response
                                    // without this field leaves the list empty instead of showing
                                    // rows from the previous refresh.
                                    mAdapter.getDataList().clear();
                                    if (groupList != null) {
                                    for (F10ZibenyunzuoResp.Group group : groupList) {
                                        if (group.data != null && group.data.size() > 0) {
                                            for (F10ZibenyunzuoResp.Data data : group.data) {
                                                mAdapter.getDataList().add(data);
                                            }
                                        }
                                    }
                                    }
                                    // Called once after the clear and refill, so the list redraws
                                    // a single time per response.
                                    mAdapter.notifyDataSetChanged();
                                },
                                (throwable) -> {
                                    // The error is logged, and the progress view and pull header
                                    // are closed here, because the completion callback below
                                    // does not run after an error.
                                    Trace.e(throwable);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                },
                                () -> {
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }
                        );
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {

                // Checks the scroll view captured above instead of the content view passed in.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // Starts the first load by triggering the pull handler's onRefreshBegin after a 200 ms
        // delay; later loads come only from the user pulling.
        mPtrFrame.postDelayed(() -> {
            mPtrFrame.autoRefresh();
        }, 200);
    }

    /**
     * The response holds a single object here, so the table gets at most one row under its header.
     * Null hides the whole table, header included.
     */
    void setMuji(F10ZibenyunzuoResp.MuJiZiJin data) {
        tabMuji.removeAllViews();
        tabMuji.addView(tabHeaderMuji);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (data == null) {
            tabMuji.setVisibility(View.GONE);
        } else {
            tabMuji.setVisibility(View.VISIBLE);
            View itemView = inflater.inflate(R.layout.item_f10_muji, null, false);
            tabMuji.addView(itemView);
            TextView tvVal1 = (TextView) itemView.findViewById(R.id.tv_val1);
            TextView tvVal2 = (TextView) itemView.findViewById(R.id.tv_val2);
            TextView tvVal3 = (TextView) itemView.findViewById(R.id.tv_val3);
            set(tvVal1, data.mjzjze);
            set(tvVal2, data.bqsyje);
            set(tvVal3, data.jlsyje);
        }
    }

    /**
     * Adds one row per item, using the same four-column row layout as the investment table. A null
     * or empty list hides the table.
     */
    void setRongzi(List<F10ZibenyunzuoResp.RongZi> dataList) {
        tabRongzi.removeAllViews();
        tabRongzi.addView(tabHeaderRongzi);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (dataList == null || dataList.isEmpty()) {
            tabRongzi.setVisibility(View.GONE);
        } else {
            tabRongzi.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                F10ZibenyunzuoResp.RongZi data = dataList.get(i);
                View itemView = inflater.inflate(R.layout.item_f10_touzi, null, false);
                tabRongzi.addView(itemView);
                TextView tvVal1 = (TextView) itemView.findViewById(R.id.tv_val1);
                TextView tvVal2 = (TextView) itemView.findViewById(R.id.tv_val2);
                TextView tvVal3 = (TextView) itemView.findViewById(R.id.tv_val3);
                TextView tvVal4 = (TextView) itemView.findViewById(R.id.tv_val4);
                set(tvVal1, data.rzlb);
                set(tvVal2, data.fxjg);
                set(tvVal3, data.rzje);
                set(tvVal4, data.sgr);
            }
        }
    }

    /**
     * Adds one row per item in group.data. A null group, null data or empty data each hide the
     * table.
     */
    void setOutherTouzi(F10ZibenyunzuoResp.Group group) {
        tabOtherTouzi.removeAllViews();
        tabOtherTouzi.addView(tabHeaderTouziOther);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (group == null || group.data == null || group.data.size() == 0) {
            tabOtherTouzi.setVisibility(View.GONE);
        } else {
            tabOtherTouzi.setVisibility(View.VISIBLE);
            List<F10ZibenyunzuoResp.Data> dataList = group.data;
            for (int i = 0; i < dataList.size(); i++) {
                F10ZibenyunzuoResp.Data data = dataList.get(i);
                View itemView = inflater.inflate(R.layout.item_f10_touzi_other, null, false);
                tabOtherTouzi.addView(itemView);
                TextView tvVal1 = (TextView) itemView.findViewById(R.id.tv_val1);
                TextView tvVal2 = (TextView) itemView.findViewById(R.id.tv_val2);
                TextView tvVal3 = (TextView) itemView.findViewById(R.id.tv_val3);
                TextView tvVal4 = (TextView) itemView.findViewById(R.id.tv_val4);
                set(tvVal1, data.scdxmc);
                set(tvVal2, data.cstzje);
                set(tvVal3, data.zbl);
                set(tvVal4, data.qmzmjz);
            }
        }
    }

    /**
     * Works like setOutherTouzi but uses the item_f10_touzi row layout and different columns: the
     * first two hold the two btzzq fields, followed by zbl and then cstzje.
     */
    void setTouzi(F10ZibenyunzuoResp.Group group) {
        tabTouzi.removeAllViews();
        tabTouzi.addView(tabHeaderTouzi);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (group == null || group.data == null || group.data.size() == 0) {
            tabTouzi.setVisibility(View.GONE);
        } else {
            tabTouzi.setVisibility(View.VISIBLE);
            List<F10ZibenyunzuoResp.Data> dataList = group.data;
            for (int i = 0; i < dataList.size(); i++) {
                F10ZibenyunzuoResp.Data data = dataList.get(i);
                View itemView = inflater.inflate(R.layout.item_f10_touzi, null, false);
                tabTouzi.addView(itemView);
                TextView tvVal1 = (TextView) itemView.findViewById(R.id.tv_val1);
                TextView tvVal2 = (TextView) itemView.findViewById(R.id.tv_val2);
                TextView tvVal3 = (TextView) itemView.findViewById(R.id.tv_val3);
                TextView tvVal4 = (TextView) itemView.findViewById(R.id.tv_val4);
                set(tvVal1, data.btzzqdm);
                set(tvVal2, data.btzzqjc);
                set(tvVal3, data.zbl);
                set(tvVal4, data.cstzje);
            }
        }
    }


    /**
     * createView inflates the row layout and caches its five text views in fields. showData then
     * fills those cached views for each position, so the views are looked up only once per row
     * view.
     */
    class ViewHolder extends ListAdapter.ViewHolderBase<F10ZibenyunzuoResp.Data> {
        TextView tvCnxmmc;
        TextView tvNtrje;
        TextView tvSfbgxm;
        TextView tvSjtrje;
        TextView tvSffhjd;

        @Override
        public View createView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.item_f10_mujizijinshiyong, null, false);
            tvCnxmmc = (TextView) convertView.findViewById(R.id.tv_cnxmmc);
            tvNtrje = (TextView) convertView.findViewById(R.id.tv_ntrje);
            tvSfbgxm = (TextView) convertView.findViewById(R.id.tv_sfbgxm);
            tvSjtrje = (TextView) convertView.findViewById(R.id.tv_sjtrje);
            tvSffhjd = (TextView) convertView.findViewById(R.id.tv_sffhjd);
            return convertView;
        }

        @Override
        public void showData(final View convertView, final int position, final F10ZibenyunzuoResp.Data data) {
            tvCnxmmc.setText(data.cnxmmc);
            tvNtrje.setText(data.ntrje);
            tvSfbgxm.setText(data.sfbgxm);
            tvSjtrje.setText(data.sjtrje);
            tvSffhjd.setText(data.sffhjd);
        }
    }

    /**
     * A plain setText wrapper used by all the table-row setters.
     */
    private void set(final TextView tv, final String text) {
        tv.setText(text);
    }

    /**
     * Cuts text to its first len characters, so "abcdefgh" with len 4 shows "abcd". Null, empty
     * text and text no longer than len are shown as they are.
     */
    private void setDate(final TextView tv, final String text, int len) {
        tv.setText(TextUtils.isEmpty(text) || text.length() <= len ? text : text.substring(0, len));
    }

    private Subscription subscription;

    /**
     * Cancelling the latest request stops its callbacks from touching this activity's views after
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
