/*
 * Loads and shows two 12-cell grids of block quotes, fed by replies that arrive as WebSocketEvent
 * objects on the event bus. Pull-to-refresh, onResume and event state 101 call requestData, which
 * sends a sort request under qid "hygn1". When its reply arrives, onEvent sends two orderby
 * requests for the same 12 codes, one by ZhangFu under "chg1" and one by FenZhongZhangFu5 under
 * "5min1". The replies to those requests are copied field by field into the placeholder rows of
 * adapter and min5Adapter. Bus registration follows onResume and onPause, and cancel drops all
 * three qids, so no replies are handled while the fragment is paused.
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
import com.android.frame.view.GridViewCompat;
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
import service.dzh.model.DzhUtil;
import service.dzh.model.QidHelper;
import service.dzh.model.Sort;

public class QuoteHyFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QuoteHyFragment.class.getSimpleName();
    /**
     * Qids are looked up by name in requestData, cancel and onEvent, so a name must be spelled the
     * same in all three places or its replies go unmatched.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;

    GridViewCompat gv_hy;
    GridViewCompat gv_min5;
    ScrollView scrollView;

    final String[] quoteCode = {"SH000001", "SZ399001", "SZ399006", "SH000300", "SH000016", "SH000905",};


    Map<String, DzhStk.StkData.RepDataStkData> map = new HashMap<>();

    /**
     * Backs gv_hy and is filled from the "chg1" reply; min5Adapter backs gv_min5 and is filled
     * from the "5min1" reply.
     */
    ListAdapter<DzhStk.StkData.RepDataStkData> adapter = new ListAdapter<>(() -> new OtherGridHolder());
    ListAdapter<DzhStk.StkData.RepDataStkData> min5Adapter;

    /**
     * Each adapter starts with 12 placeholder rows. Reply handlers overwrite these rows in place
     * through getItem(i) and never add rows, so each list must hold at least 12 entries before a
     * reply arrives.
     */
    public QuoteHyFragment() {
        for (int i = 0; i < 12; i++) {
            adapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
        min5Adapter = new ListAdapter<>(() -> new OtherGridHolder());
        for (int i = 0; i < 12; i++) {
            min5Adapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_hq;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);

        gv_hy = (GridViewCompat) view.findViewById(R.id.gv_quote);
        gv_hy.setAdapter(adapter);
        // Opens the block screen with the tapped row's name and code; before the first reply,
        // these are the placeholder row's values.
        gv_hy.setOnItemClickListener((AdapterView<?> adapterView, View view1, int i, long l) -> {
            StockActivity.startBlock(getActivity(), adapter.getItem(i).getZhongWenJianCheng(), adapter.getItem(i).getObj());
        });

        gv_min5 = (GridViewCompat) view.findViewById(R.id.lvc_whsc);
        gv_min5.setAdapter(min5Adapter);
        gv_min5.setOnItemClickListener((AdapterView<?> adapterView, View view1, int i, long l) -> {
            StockActivity.startBlock(getActivity(), min5Adapter.getItem(i).getZhongWenJianCheng(), min5Adapter.getItem(i).getObj());
        });


        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Stops horizontal drags from starting a pull-to-refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Drops the old subscriptions before the new request chain starts, so replies to
                // the old requests stop arriving under the same qids.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A refresh may start only while scrollView is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // autoRefresh runs onRefreshBegin, so the first load starts here as well as from onResume.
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
        // Registers before requestData so the replies can reach onEvent.
        BusProvider.getInstance().register(this);
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // Along with unregistering, this stops the server pushing data that nothing would handle.
        cancel();
    }

    /**
     * Cancels the first step and both follow-up requests, since a follow-up may already have been
     * sent from onEvent.
     */
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("hygn1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("5min1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("chg1"));
    }

    public void requestData() {
        // Only the first step of the chain; the "chg1" and "5min1" requests are sent from onEvent
        // once this reply arrives.
        DzhConsts.dzh_sort("B$", true, 0, 1, qidHelper.getQid("hygn1"));

    }

    /**
     * Delivered on the main thread, so the adapters and views can be changed directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102: {
                // Runs before any Qid check, so every state-102 event hides the progress view and
                // ends the refresh, whichever request it answers.
                progressLayout.showContent();
                mPtrFrame.refreshComplete();

                try {
                    // The reply is parsed once as DzhResp only to read Err and Qid, then parsed
                    // again below as the type that matches its qid. A reply with a nonzero Err is
                    // ignored.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("hygn1"))) {
                            Sort sort = JsonUtil.fromJson(event.getData(), Sort.class);
                            // Both follow-up requests use the same 12 formatted codes and differ
                            // only in the sort field and the qid that routes their replies.
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 12, "B$991"), "ZhangFu", true, 0, 0, qidHelper.getQid("chg1"));
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 12, "B$991"), "FenZhongZhangFu5", true, 0, 0, qidHelper.getQid("5min1"));


                        } else if (dzh.Qid.equals(qidHelper.getQid("chg1"))) {
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (stkData != null && stkData.getData() != null && stkData.getData().getRepDataStkData() != null) {
                                // The reply must hold at least 12 rows. With fewer, get(i) throws
                                // and the catch below logs it; rows copied before that point keep
                                // their new values, but notifyDataSetChanged is not called.
                                for (int i = 0; i < 12; i++) {
                                    // Copies into the existing row objects, so the adapter keeps
                                    // its own list and the same 12 entries.
                                    adapter.getItem(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                    adapter.getItem(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    adapter.getItem(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                    adapter.getItem(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    adapter.getItem(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                    adapter.getItem(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    adapter.getItem(i).setLingZhangGu(stkData.getData().getRepDataStkData().get(i).getLingZhangGu());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else if (dzh.Qid.equals(qidHelper.getQid("5min1"))) {
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (stkData != null && stkData.getData() != null && stkData.getData().getRepDataStkData() != null) {
                                for (int i = 0; i < 12; i++) {

                                    min5Adapter.getItem(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                    min5Adapter.getItem(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    min5Adapter.getItem(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    min5Adapter.getItem(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                    min5Adapter.getItem(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    min5Adapter.getItem(i).setLingZhangGu(stkData.getData().getRepDataStkData().get(i).getLingZhangGu());
                                    // The two change fields are swapped on purpose:
                                    // OtherGridHolder shows getZhangFu, so this grid displays the
                                    // 5-minute change in the same cell where the other grid shows
                                    // the overall change.
                                    min5Adapter.getItem(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                    min5Adapter.getItem(i).setFenZhongZhangFu5(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                }
                                min5Adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Catches JSON parse errors and missing rows; the event is dropped, and the
                    // grid keeps its last values.
                    Trace.e(TAG, "", e);
                }

            }
            break;

        }
    }

    /**
     * Draws one grid cell: the block name and its change, plus the LingZhangGu entry's name,
     * latest price and change.
     */
    public class OtherGridHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tvName;
        TextView tvZhangfu;
        TextView tvLongtou;
        TextView tvLongtouZhangdie;
        TextView tvLongtouZhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View convertView = layoutInflater.inflate(R.layout.om_item_header_news, null, false);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_code);
            tvLongtou = (TextView) convertView.findViewById(R.id.iv_icon);
            tvLongtouZhangdie = (TextView) convertView.findViewById(R.id.tab_stock);
            tvLongtouZhangfu = (TextView) convertView.findViewById(R.id.tv_longtou_zuixinjia);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            // Rows whose obj is empty, such as the constructor placeholders, get no text set, so
            // the cell stays as inflated.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                if (itemData.getZhongWenJianCheng() != null) {
                    tvName.setText(itemData.getZhongWenJianCheng());
                } else {
                    tvName.setText("--");
                }


                StockUtil.setZhangfuText(tvZhangfu, itemData.getZhangFu(), 0);
                DzhStk.StkData.RepDataStkData.LingZhangGu lingZhangGu = itemData.getLingZhangGu();
                // With no LingZhangGu, the cells show dashes and their text color is set back to
                // textColorPrimary, so a reused view does not keep a color set for an earlier row.
                if (lingZhangGu == null) {
                    tvLongtou.setText("--");
                    tvLongtouZhangdie.setText("--");
                    tvLongtouZhangdie.setTextColor(getResources().getColor(R.color.textColorPrimary));
                    tvLongtouZhangfu.setText("--");
                    tvLongtouZhangfu.setTextColor(getResources().getColor(R.color.textColorPrimary));

                } else {
                    tvLongtou.setText(lingZhangGu.getZhongWenJianCheng());
                    StockUtil.setZuiXinJiaText(tvLongtouZhangdie, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(), 0, "-");
                    StockUtil.setZhangfuText(tvLongtouZhangfu, lingZhangGu.getZhangFu(), 0);
                }

            }
        }
    }

    /**
     * Draws a row with name, latest price and change in a toolbar layout and hides its tv_ad view.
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
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            // Like OtherGridHolder, this draws nothing for a row with an empty obj.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), 0, "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);

            }

        }
    }


}
