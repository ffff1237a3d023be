/*
 * Shows a stock's share-structure screen, filled from one f10GuBenJieGou(obj) call that returns
 * share totals, a lock-up release list and a shareholder detail list. start passes obj and name as
 * Intent extras, and onCreate reads them before building the view. Each pull-to-refresh starts a
 * new request whose result is written into three tables on the main thread. Before adding rows,
 * both list tables are cleared back to just their header row. The latest Subscription is kept in a
 * field and cancelled in onDestroy.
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

import com.android.frame.base.ToolbarActivity;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.bean.F10GubenjiegouBean;
import com.fenneno.app.bean.F10GudongminxiBean;
import com.fenneno.app.bean.F10XianShouJieJinBean;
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

public class F10GuBenJieGouActivity extends ToolbarActivity {
    public static final String TAG = F10GuBenJieGouActivity.class.getSimpleName();
    String name;
    String obj;
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    private TableLayout tabGubenjiejou;
    private TextView tvTotal;
    private TextView tvA;
    private TextView tvB;

    /**
     * obj is the key passed to f10GuBenJieGou on every refresh. name is used only in the title.
     */
    public static void start(final Activity activity, final String name, final String obj) {
        final Intent intent = new Intent(activity, F10GuBenJieGouActivity.class);
        intent.putExtra("obj", obj);
        intent.putExtra("name", name);
        ContextCompat.startActivities(activity, new Intent[]{intent});
    }

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    private void set(final TextView tv, final String text) {
        tv.setText(text);
    }

    /**
     * Cuts text to its first len characters only when it is longer than that. For example, a
     * 19-character value with len 10 keeps its first 10 characters. Null, empty or short text is
     * set unchanged.
     */
    private void setDate(final TextView tv, final String text, final int len) {
        tv.setText(!TextUtils.isEmpty(text) && text.length() > len ? text.substring(0, len) : text);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so name and obj are already set while the
        // superclass initialises.
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_gubenjiegou);
        setTitle(name + "(股本结构)");
        final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Stops horizontal drags from being taken as a pull-down, and ties the header's
        // last-update time to this activity.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // The network call runs on an io thread, and the result is delivered on the main
                // thread because the callbacks touch views. ApiErrorHandler.DEFAULT runs first on
                // failure. Only the error and completion callbacks hide the progress state and end
                // the refresh animation; the value callback does not.
                subscription = StockApi.defaultService(getApplication())
                        .f10GuBenJieGou(obj)
                        .doOnError(ApiErrorHandler.DEFAULT)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(resp -> {
                            // The response bundles all three sections. Each section goes to its
                            // own renderer, and each renderer handles its own null or empty case.
                            F10GubenjiegouBean f10GubenjiegouBean = resp.gubenjiegou;
                            List<F10XianShouJieJinBean> list = resp.xianshoujiejin;
                            List<F10GudongminxiBean> details = resp.gudongmingxi;

                            set(f10GubenjiegouBean);
                            set(list);
                            setDetails(details);

                        }, e -> {
                            Trace.e(e);
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        }, () -> {
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        });

            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                // A pull starts a refresh only when the scroll view cannot scroll further up, that
                // is, when it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // Nothing is loaded until this delayed autoRefresh fires onRefreshBegin, about 200 ms
        // after creation.
        mPtrFrame.postDelayed(() -> mPtrFrame.autoRefresh(), 200);


    }

    void setDetails(List<F10GudongminxiBean> dataList) {
        // The header row is looked up before removeAllViews and then re-added as the first child.
        // Without this, each refresh would drop the header. Clearing first also keeps repeated
        // refreshes from stacking duplicate rows.
        TableRow tab_header_gudongminxi = (TableRow) findViewById(R.id.tab_header_gudongminxi);
        TableLayout tab_gudongminxi = (TableLayout) findViewById(R.id.tab_gudongminxi);
        tab_gudongminxi.removeAllViews();
        tab_gudongminxi.addView(tab_header_gudongminxi);
        LayoutInflater inflater = LayoutInflater.from(this);

        if (dataList == null || dataList.size() == 0) {

            // Hidden here; the else branch shows the table again when a later refresh returns
            // rows.
            tab_gudongminxi.setVisibility(View.GONE);

        } else {

            tab_gudongminxi.setVisibility(View.VISIBLE);
            for (int i = 0; i < dataList.size(); i++) {
                F10GudongminxiBean data = dataList.get(i);

                // Each row gets a fresh inflation with no parent and is then added to the table,
                // so every data item gets its own row view.
                View itemView = inflater.inflate(R.layout.f10_main_gudongminxi_item, null, false);
                tab_gudongminxi.addView(itemView);

                TextView tvDate = (TextView) itemView.findViewById(R.id.tv_date);
                TextView tvNum = (TextView) itemView.findViewById(R.id.tv_num);
                TextView tvChange = (TextView) itemView.findViewById(R.id.tv_change);
                TextView tvPer = (TextView) itemView.findViewById(R.id.tv_per);

                // Only the first 10 characters of report_date are shown. The numeric fields are
                // turned into text by concatenating them with an empty string.
                setDate(tvDate, data.report_date, 10);
                set(tvNum, data.ash_num + "");
                set(tvChange, data.ash_inc_per + "");
                set(tvPer, data.a_average_hold_sum);


            }
        }
    }

    /**
     * The views are looked up again on each call. When data is null, the three text views keep
     * whatever they showed before.
     */
    private void set(F10GubenjiegouBean data) {
        tabGubenjiejou = (TableLayout) findViewById(R.id.tab_gubenjiejou);
        tvTotal = (TextView) findViewById(R.id.tv_total);
        tvA = (TextView) findViewById(R.id.tv_a);
        tvB = (TextView) findViewById(R.id.tv_b);

        if (data != null) {
            set(tvTotal, data.total_shares);
            set(tvA, data.a_floats_shares);
            set(tvB, data.b_floats_shares);
        }
    }

    private void set(List<F10XianShouJieJinBean> dataList) {
        TableLayout tabXianshoujiejin = (TableLayout) findViewById(R.id.tab_xianshoujiejin);
        TableRow tabHeaderXianshoujiejin = (TableRow) findViewById(R.id.tab_header_xianshoujiejin);
        tabXianshoujiejin.removeAllViews();
        tabXianshoujiejin.addView(tabHeaderXianshoujiejin);
        LayoutInflater inflater = LayoutInflater.from(this);
        if (dataList == null || dataList.size() == 0) {

            tabXianshoujiejin.setVisibility(View.GONE);

        } else {

            tabXianshoujiejin.setVisibility(View.VISIBLE);
            // At most the first three release entries are shown, even if the list is longer.
            for (int i = 0; i < dataList.size() && i < 3; i++) {

                F10XianShouJieJinBean data = dataList.get(i);

                View itemView = inflater.inflate(R.layout.item_f10_xianshoujiejin, null, false);
                tabXianshoujiejin.addView(itemView);

                TextView itemTvDate = (TextView) itemView.findViewById(R.id.tv_date);
                TextView itemTvJjgf = (TextView) itemView.findViewById(R.id.tv_jjgf);
                TextView itemTvZzgf = (TextView) itemView.findViewById(R.id.tv_zzgf);

                setDate(itemTvDate, data.date, 10);

                set(itemTvJjgf, data.jjgf + "");

                set(itemTvZzgf, data.zzgf + "");
            }
        }
    }

    /**
     * Holds only the most recent refresh request, because each onRefreshBegin overwrites it.
     */
    private Subscription subscription;

    @Override
    protected void onDestroy() {
        // This is null if the activity is destroyed before the first delayed refresh has started.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
