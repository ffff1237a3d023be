/*
 * Shows a quote screen built from one three-cell index grid and two ten-row lists, all fed by
 * socket replies. requestData sends a snapshot request for the three codes in quoteCode, then
 * calls the REST quote("hk") endpoint for code groups and requests the "HSI" and "AH" groups
 * ordered by ZhangFu. Replies come back as WebSocketEvent objects on the bus, and onEvent routes
 * each one by its Qid to the adapter it belongs to. Adapter rows are created once and then updated
 * in place. Bus registration follows onResume and onPause, and a pause also cancels all three
 * requests.
 */
package com.fenneno.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.view.GridViewCompat;
import com.android.frame.view.ListViewCompat;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.DzhStk;
import service.dzh.model.QidHelper;
import service.dzh.model.Stock;

public class QuoteHKFragment extends BaseFragment {

    private static final String TAG = QuoteHKFragment.class.getSimpleName();
    /**
     * 获取数据的qid
     **/
    QidHelper qidHelper = new QidHelper(TAG);
    /**
     * The order matters: the grid rows are created in this order, and QuoteGridHolder picks each
     * display name by position, so index 0 here gets the first name there.
     */
    final String[] quoteCode = new String[]{"HKHSI", "HKHSCEI", "HKHSCCI"};
    /**
     * Filled from the REST reply with putAll, so keys from an earlier refresh stay unless the new
     * reply replaces them; only the "HSI" and "AH" entries are read.
     */
    final Map<String, List<Stock>> quote = new HashMap();

    /**
     * Caches grid replies by Obj across every push and is never cleared, so a code missing from a
     * later reply keeps its last value.
     */
    Map<String, DzhStk.StkData.RepDataStkData> map = new HashMap<>();
    ListAdapter<DzhStk.StkData.RepDataStkData> quoteAdapter = new ListAdapter(() -> new QuoteGridHolder(getActivity()));
    ListAdapter<DzhStk.StkData.RepDataStkData> hsiAdapter = new ListAdapter(() -> new ListHolder());
    ListAdapter<DzhStk.StkData.RepDataStkData> ahAdapter = new ListAdapter(() -> new ListHolder());

    ProgressLayout progressLayout;
    GridViewCompat gv_quote;
    ListViewCompat lvc_hsi;
    ListViewCompat lvc_ah;
    ScrollView scrollView;
    /**
     * Set only in onPause, so onResume re-requests data only after a real pause; the first load
     * comes from autoRefresh in initView.
     */
    private boolean paused;
    //设置下拉刷新
    PtrClassicFrameLayout mPtrFrame;

    /**
     * Prefills the adapters so the views have rows before any reply: three grid rows carrying the
     * codes that replies are matched against, and ten empty-Obj rows per list, which ListHolder
     * skips and onEvent overwrites in place.
     */
    public QuoteHKFragment() {
        super();
        for (int i = 0; i < quoteCode.length; i++) {
            quoteAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(quoteCode[i]));
        }

        for (int i = 0; i < 10; i++) {
            hsiAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

        for (int i = 0; i < 10; i++) {
            ahAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_gn;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);
        gv_quote = (GridViewCompat) view.findViewById(R.id.tv_quote_cn_zf5min);
        gv_quote.setAdapter(quoteAdapter);

        gv_quote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The name passed on may still be unset if no grid reply has filled this row yet.
                StockActivity.start(getActivity(), quoteAdapter.getDataList().get(position).getZhongWenJianCheng(), quoteAdapter.getDataList().get(position).getObj(), 1);
            }
        });

        lvc_hsi = (ListViewCompat) view.findViewById(R.id.gv_gnzf5);
        lvc_hsi.setAdapter(hsiAdapter);

        lvc_hsi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                StockActivity.start(getActivity(), hsiAdapter.getDataList().get(position).getZhongWenJianCheng(), hsiAdapter.getDataList().get(position).getObj(), 1);
            }
        });

        lvc_ah = (ListViewCompat) view.findViewById(R.id.lvc_hsi);
        lvc_ah.setAdapter(ahAdapter);

        lvc_ah.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                StockActivity.start(getActivity(), ahAdapter.getDataList().get(position).getZhongWenJianCheng(), ahAdapter.getDataList().get(position).getObj(), 1);
            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.scroll);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Drops the three running requests before sending them again, so a pull does not
                // add a second set.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the ScrollView rather than the given content view, so a pull starts a
                // refresh only when the scroll sits at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // Runs onRefreshBegin once, which makes the first call to requestData.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // Skipped on the first resume, because initView has already started loading.
        if (paused) {
            paused = false;
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the requests and stops taking socket events while the fragment is not visible.
        // onResume registers again and re-requests the data.
        paused = true;
        cancel();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Uses the same three Qid keys that requestData sends and onEvent matches; a new request group
     * needs its key added in all three places.
     */
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("HSI"));
        DzhConsts.dzh_cancel(qidHelper.getQid("AH"));
    }

    public void requestData() {
        // Sent at once, not waiting for the REST call, so the grid can fill before the lists.
        DzhConsts.dzh_stkdata(StockUtil.formatCode(quoteCode), 0, 0, qidHelper.getQid("quote"));

        // The two list requests can only be built after this reply, because their code lists come
        // from it.
        StockApi.defaultService(getApplication()).quote("hk")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // A null reply leaves quote as it was, and the two ordered requests below
                    // still use what it holds.
                    if (resp != null)
                        quote.putAll((Map) resp);

                    // The list holds only as many rows as the adapter preallocated, so the order
                    // chosen here decides which entries are kept.
                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("HSI")), "ZhangFu", true, 0, 0, qidHelper.getQid("HSI"));
                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("AH")), "ZhangFu", true, 0, 0, qidHelper.getQid("AH"));
                }, throwable -> {
                    Trace.e(throwable);
                    // The spinner and the pull header end with the REST call, not when socket data
                    // arrives.
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                }, () -> {
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        // State 101 sends every request again; state 102 carries a JSON reply; any other state is
        // ignored.
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102:
                try {
                    // Parsed twice: first as DzhResp only to read Err and Qid, then as DzhStk for
                    // the rows once the Qid is known.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    // A reply with a non-zero Err is dropped without changing the views.
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("quote"))) {
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                map.put(data.getObj(), data);
                            }

                            // Grid rows keep their fixed positions and copy fields only from
                            // cached entries whose Obj equals their own, so a reply in any order
                            // lands on the right cell.
                            for (DzhStk.StkData.RepDataStkData item : quoteAdapter.getDataList()) {
                                DzhStk.StkData.RepDataStkData data = map.get(item.getObj());
                                if (data != null) {
                                    item.setObj(data.getObj());
                                    item.setShiFouTingPai(data.getShiFouTingPai());
                                    item.setZhangFu(data.getZhangFu());
                                    item.setZuiXinJia(data.getZuiXinJia());
                                    item.setZhangDie(data.getZhangDie());
                                    item.setZhongWenJianCheng(data.getZhongWenJianCheng());
                                }
                            }

                            quoteAdapter.notifyDataSetChanged();
                        } else if (dzh.Qid.equals(qidHelper.getQid("AH")) || dzh.Qid.equals(qidHelper.getQid("HSI"))) {
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            // Both lists share one update path; only the Qid decides which adapter
                            // takes the rows.
                            ListAdapter<DzhStk.StkData.RepDataStkData> mAdapter = dzh.Qid.equals(qidHelper.getQid("AH")) ? ahAdapter : hsiAdapter;

                            int index = 0;
                            if (stkData != null && stkData.getData() != null && stkData.getData().getRepDataStkData() != null) {
                                for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                    // Rows are copied by position and stop at the preallocated
                                    // size. Example: a 15-row reply fills rows 0 to 9 and drops
                                    // the rest, while a 6-row reply overwrites rows 0 to 5 and
                                    // leaves rows 6 to 9 as they were.
                                    if (mAdapter.getDataList().size() > index) {
                                        mAdapter.getDataList().get(index).setObj(data.getObj());
                                        mAdapter.getDataList().get(index).setShiFouTingPai(data.getShiFouTingPai());
                                        mAdapter.getDataList().get(index).setZhangFu(data.getZhangFu());
                                        mAdapter.getDataList().get(index).setZuiXinJia(data.getZuiXinJia());
                                        mAdapter.getDataList().get(index).setZhangDie(data.getZhangDie());
                                        mAdapter.getDataList().get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
                                        // Unlike the grid path, this path also copies
                                        // FenZhongZhangFu5.
                                        mAdapter.getDataList().get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                                        index++;
                                    }
                                }

                                mAdapter.notifyDataSetChanged();
                            }

                        }
                    }
                } catch (Exception e) {
                    // A parse failure, or a missing Qid or data, drops just this event; the view
                    // keeps its old values.
                    Trace.e(TAG, "", e);
                }
                break;

        }
    }

    /**
     * Holds the context so showData can look up divider colours.
     */
    class QuoteGridHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {

        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu, tv_zhangdie;
        View divider1;
        View divider2;
        Context ctx;

        public QuoteGridHolder(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.kwlopen_video_session, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            tv_zhangdie = (TextView) view.findViewById(R.id.tv_ad);
            divider1 = (View) view.findViewById(R.id.app_bar_layout);
            divider2 = (View) view.findViewById(R.id.divider1);
            return view;
        }

        @Override
        public void showData(final View convertView, final int position, final DzhStk.StkData.RepDataStkData itemData) {
            String[] name = new String[]{"恒生指数", "国企指数", "红筹指数"};
            // The label comes from the position and not from itemData, so the grid size and order
            // must match this array.
            tv_name.setText(name[position]);
            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), 0, "-");
            StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            StockUtil.setColorText(tv_zhangdie, itemData.getZhangDie(), 0, "");


            // With three grid rows only position 2 applies, which hides the trailing divider of
            // the last cell.
            if (position == 2 || position == 5)
                divider2.setVisibility(View.GONE);
            else
                divider2.setVisibility(View.VISIBLE);

            // Every position up to 2 gets the first colour, so in a three-cell grid all cells
            // share it.
            if (position <= 2)
                divider1.setBackgroundColor(ctx.getResources().getColor(R.color.divider_gray));
            else
                divider1.setBackgroundColor(ctx.getResources().getColor(R.color.dim_foreground_material_light));
        }
    }


    /**
     * Shows a name, a price and a change for one list row; the fourth text view in the layout is
     * hidden.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {

        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_default_toolbar, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            view.findViewById(R.id.tv_ad).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void showData(final View convertView, final int position, final DzhStk.StkData.RepDataStkData itemData) {
            // Placeholder rows from the constructor have an empty Obj, so they return early and
            // their text views are left untouched.
            if (TextUtils.isEmpty(itemData.getObj()))
                return;

            tv_name.setText(itemData.getZhongWenJianCheng());
            // Unlike the grid, this passes ZhangFu and the ShiFouTingPai flag instead of ZhangDie
            // and 0, with a trailing precision argument.
            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-", 3);
            StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 2);
        }
    }

}
