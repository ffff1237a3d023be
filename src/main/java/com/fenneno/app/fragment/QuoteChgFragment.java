/*
 * Shows two 20-row stock lists, one filled from the ZhangFu field and one from FenZhongZhangFu5,
 * kept current over a WebSocket-backed quote service. Each list is fed by two requests on the same
 * field with the boolean flag flipped: the reply to the true request fills rows 0–9 and the reply
 * to the false request fills rows 10–19. Requests go out on resume, on pull-to-refresh and when a
 * WebSocketEvent has state 101. Replies arrive as bus events and are matched back to their list by
 * query id. cancel() and requestData() use the same four qid keys and must stay in step with the
 * branches in onEvent.
 */
package com.fenneno.app.fragment;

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
import com.android.frame.view.ListViewCompat;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.utils.StockUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.DzhStk;
import service.dzh.model.QidHelper;

public class QuoteChgFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = QuoteChgFragment.class.getSimpleName();

    /**
     * Bound to the adapter filled from the FenZhongZhangFu5 requests ("5min1"/"5min2").
     */
    ListViewCompat lvc_fzzf;
    /**
     * Bound to the adapter filled from the ZhangFu requests ("zhangdie1"/"zhangdie2").
     */
    ListViewCompat lvc_zdb;
    PtrClassicFrameLayout mPtrFrame;
    ScrollView scrollView;
    ProgressLayout progressLayout;

    /**
     * Requests, cancels and replies are tied together only by getQid returning the same id for the
     * same key, so a key renamed in one place must be renamed in all three.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    Map<String, DzhStk.StkData.RepDataStkData> map = new HashMap<>();

    /**
     * Rows are edited in place on each reply rather than replaced, so the list length fixed in the
     * constructor is what the update loops rely on.
     */
    ListAdapter<DzhStk.StkData.RepDataStkData> fzzfAdapter = new ListAdapter<>(() -> new ListHolder());
    ListAdapter<DzhStk.StkData.RepDataStkData> zdbAdapter;

    /**
     * Twenty placeholder rows with an empty obj are created up front so onEvent can write into
     * indices 0–19 by position. showData skips drawing any row whose obj is still empty.
     */
    public QuoteChgFragment() {

        for (int i = 0; i < 20; i++) {
            fzzfAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
        zdbAdapter = new ListAdapter<>(() -> new ListHolder());

        for (int i = 0; i < 20; i++) {
            zdbAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
    }


    @Override
    public int getContainerViewId() {
        return R.layout.fragment_new_stock_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public void initView(View v, Bundle savedInstanceState) {


        progressLayout = (ProgressLayout) v.findViewById(R.id.progressLayout);

        lvc_fzzf = (ListViewCompat) v.findViewById(R.id.lvc_zdb);
        lvc_fzzf.setAdapter(fzzfAdapter);
        // Opens the stock screen with the row's name and obj; before any reply arrives the row
        // still holds the placeholder's empty values.
        lvc_fzzf.setOnItemClickListener((parent, view, position, id) -> {
            StockActivity.start(getActivity(), fzzfAdapter.getItem(position).getZhongWenJianCheng(), fzzfAdapter.getItem(position).getObj());
        });
        lvc_zdb = (ListViewCompat) v.findViewById(R.id.row_other);
        lvc_zdb.setAdapter(zdbAdapter);
        lvc_zdb.setOnItemClickListener((parent, view, position, id) -> {
            StockActivity.start(getActivity(), zdbAdapter.getItem(position).getZhongWenJianCheng(), zdbAdapter.getItem(position).getObj());
        });
        scrollView = (ScrollView) v.findViewById(R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);

        // Stops the pull gesture from starting while the user is swiping sideways.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // Cancelling before re-requesting keeps a pull-to-refresh from leaving earlier
                // queries running alongside the new ones.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The pull only starts when the scroll view is at its top, so scrolling up inside
                // the lists is not taken as a refresh.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // Starts a refresh as soon as the view is built, which runs onRefreshBegin and so issues
        // the first requests.
        mPtrFrame.autoRefresh();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before requestData ensures the replies, which come back as bus events, have
        // a subscriber to reach.
        BusProvider.getInstance().register(this);

        requestData();

    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);


        // Unregistering and cancelling together mean a hidden fragment neither receives nor keeps
        // asking for updates.
        cancel();

    }

    /**
     * Uses the same four keys as requestData so every outstanding query is stopped.
     */
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie2"));
        DzhConsts.dzh_cancel(qidHelper.getQid("5min1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("5min2"));
    }


    /**
     * Each field is queried twice with the boolean flipped; the reply keyed "...1" fills the first
     * ten rows and the reply keyed "...2" the last ten.
     */
    public void requestData() {

        DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0, 10, 1, qidHelper.getQid("zhangdie1"));
        DzhConsts.dzh_stkdata_gql("ZhangFu", false, 0, 10, 1, qidHelper.getQid("zhangdie2"));
        DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", true, 0, 10, 1, qidHelper.getQid("5min1"));
        DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", false, 0, 10, 1, qidHelper.getQid("5min2"));
    }


    /**
     * Runs on the main thread, which lets the handler change adapters and views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {

        switch (event.getState()) {
            // Any event in state 101 re-issues all four requests.
            case 101:
                requestData();
                break;
            case 102:
                // Every data event clears the loading state and ends the pull-to-refresh
                // animation, whichever query it answers and even if parsing fails.
                progressLayout.showContent();
                mPtrFrame.refreshComplete();
                try {
                    // The reply is parsed once as DzhResp to read Err and Qid, then again as
                    // DzhStk in the matching branch for the row data; replies with a nonzero Err
                    // are ignored.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    if (dzh.Err == 0) {

                        if (dzh.Qid.equals(qidHelper.getQid("5min1"))) {

                            DzhStk dzhStk = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (dzhStk != null) {
                                if (dzhStk.getData() != null)
                                    if (dzhStk.getData().getRepDataStkData() != null) {
                                        // Reads reply rows 0–9 by index; a reply with fewer than
                                        // ten rows throws inside the loop, the catch below logs
                                        // it, and rows already copied keep their new values while
                                        // notifyDataSetChanged is skipped.
                                        for (int i = 0; i < 10; i++) {

                                            fzzfAdapter.getItem(i).setObj(dzhStk.getData().getRepDataStkData().get(i).getObj());
                                            fzzfAdapter.getItem(i).setShiFouTingPai(dzhStk.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                            fzzfAdapter.getItem(i).setZuiXinJia(dzhStk.getData().getRepDataStkData().get(i).getZuiXinJia());
                                            fzzfAdapter.getItem(i).setZhangDie(dzhStk.getData().getRepDataStkData().get(i).getZhangDie());
                                            fzzfAdapter.getItem(i).setZhongWenJianCheng(dzhStk.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                            // The holder always displays getZhangFu, so for this
                                            // list the five-minute change is stored in ZhangFu and
                                            // the daily change in FenZhongZhangFu5, making the
                                            // five-minute figure the one shown.
                                            fzzfAdapter.getItem(i).setZhangFu(dzhStk.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                            fzzfAdapter.getItem(i).setFenZhongZhangFu5(dzhStk.getData().getRepDataStkData().get(i).getZhangFu());
                                        }
                                        fzzfAdapter.notifyDataSetChanged();
                                    }
                            }

                        } else if (dzh.Qid.equals(qidHelper.getQid("5min2"))) {

                            DzhStk dzhStk = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (dzhStk != null) {
                                if (dzhStk.getData() != null)
                                    if (dzhStk.getData().getRepDataStkData() != null) {
                                        // Fills adapter rows 10 to getCount()-1 from reply rows 0
                                        // onward, so with 20 rows reply row 0 lands in row 10 and
                                        // reply row 9 in row 19.
                                        for (int i = 10; i < fzzfAdapter.getCount(); i++) {

                                            fzzfAdapter.getItem(i).setObj(dzhStk.getData().getRepDataStkData().get(i - 10).getObj());
                                            fzzfAdapter.getItem(i).setShiFouTingPai(dzhStk.getData().getRepDataStkData().get(i - 10).getShiFouTingPai());
                                            fzzfAdapter.getItem(i).setZuiXinJia(dzhStk.getData().getRepDataStkData().get(i - 10).getZuiXinJia());
                                            fzzfAdapter.getItem(i).setZhangDie(dzhStk.getData().getRepDataStkData().get(i - 10).getZhangDie());
                                            fzzfAdapter.getItem(i).setZhongWenJianCheng(dzhStk.getData().getRepDataStkData().get(i - 10).getZhongWenJianCheng());
                                            fzzfAdapter.getItem(i).setZhangFu(dzhStk.getData().getRepDataStkData().get(i - 10).getFenZhongZhangFu5());
                                            fzzfAdapter.getItem(i).setFenZhongZhangFu5(dzhStk.getData().getRepDataStkData().get(i - 10).getZhangFu());
                                        }
                                        fzzfAdapter.notifyDataSetChanged();
                                    }
                            }
                        } else if (dzh.Qid.equals(qidHelper.getQid("zhangdie1"))) {

                            DzhStk dzhStk = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (dzhStk != null) {
                                if (dzhStk.getData() != null)
                                    if (dzhStk.getData().getRepDataStkData() != null) {
                                        for (int i = 0; i < 10; i++) {

                                            zdbAdapter.getItem(i).setObj(dzhStk.getData().getRepDataStkData().get(i).getObj());
                                            zdbAdapter.getItem(i).setShiFouTingPai(dzhStk.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                            zdbAdapter.getItem(i).setZuiXinJia(dzhStk.getData().getRepDataStkData().get(i).getZuiXinJia());
                                            zdbAdapter.getItem(i).setZhangDie(dzhStk.getData().getRepDataStkData().get(i).getZhangDie());
                                            zdbAdapter.getItem(i).setZhongWenJianCheng(dzhStk.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                            // Unlike the five-minute list, fields are copied
                                            // straight across, so this list shows the daily
                                            // ZhangFu.
                                            zdbAdapter.getItem(i).setZhangFu(dzhStk.getData().getRepDataStkData().get(i).getZhangFu());
                                            zdbAdapter.getItem(i).setFenZhongZhangFu5(dzhStk.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                        }
                                        zdbAdapter.notifyDataSetChanged();
                                    }
                            }

                        } else if (dzh.Qid.equals(qidHelper.getQid("zhangdie2"))) {

                            DzhStk dzhStk = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (dzhStk != null) {
                                if (dzhStk.getData() != null)
                                    if (dzhStk.getData().getRepDataStkData() != null) {
                                        // Same offset as the "5min2" branch: adapter row i takes
                                        // reply row i - 10.
                                        for (int i = 10; i < zdbAdapter.getCount(); i++) {

                                            zdbAdapter.getItem(i).setObj(dzhStk.getData().getRepDataStkData().get(i - 10).getObj());
                                            zdbAdapter.getItem(i).setShiFouTingPai(dzhStk.getData().getRepDataStkData().get(i - 10).getShiFouTingPai());
                                            zdbAdapter.getItem(i).setZuiXinJia(dzhStk.getData().getRepDataStkData().get(i - 10).getZuiXinJia());
                                            zdbAdapter.getItem(i).setZhangDie(dzhStk.getData().getRepDataStkData().get(i - 10).getZhangDie());
                                            zdbAdapter.getItem(i).setZhongWenJianCheng(dzhStk.getData().getRepDataStkData().get(i - 10).getZhongWenJianCheng());
                                            zdbAdapter.getItem(i).setZhangFu(dzhStk.getData().getRepDataStkData().get(i - 10).getZhangFu());
                                            zdbAdapter.getItem(i).setFenZhongZhangFu5(dzhStk.getData().getRepDataStkData().get(i - 10).getFenZhongZhangFu5());
                                        }
                                        zdbAdapter.notifyDataSetChanged();
                                    }
                            }
                        }
                    }

                } catch (Exception ex) {
                    // Parse or indexing errors are only logged; the lists keep whatever values
                    // they had.
                    Trace.e(TAG, "", ex);
                }
                break;
        }
    }

    /**
     * Draws one row: name, latest price and change, using the inflated layout's tv_name, ll_sub
     * and tv_code views, with tv_ad hidden.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {

            View view1 = layoutInflater.inflate(R.layout.layout_default_toolbar, null, false);
            tv_name = (TextView) view1.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view1.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view1.findViewById(R.id.tv_code);
            view1.findViewById(R.id.tv_ad).setVisibility(View.GONE);
            return view1;
        }


        @Override
        public void showData(View rowView, int position, DzhStk.StkData.RepDataStkData itemData) {

            // Rows whose obj is still empty, the constructor's placeholders, are skipped so they
            // stay blank until a reply fills them.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                // The change value is passed in as well, presumably so StockUtil can style the
                // price to match it; "-" is passed along for that call's use.
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), 0, "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            }
        }

    }
}
