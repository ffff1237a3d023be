/*
 * Shows two 12-cell grids of block quotes that are filled from replies arriving as WebSocketEvent
 * objects on the event bus. requestData sends a sort request under the qid for "hygn1". Its reply
 * gives a code list that onEvent sends out twice: once ordered by ZhangFu under "chg1", and once
 * by FenZhongZhangFu5 under "5min1". Those two replies are copied into the rows of adapter and
 * min5Adapter. The fragment listens on the bus only between onResume and onPause, and
 * pull-to-refresh cancels all three qids before starting the chain again.
 */
package com.fenneno.app.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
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

public class QuoteGnFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = QuoteGnFragment.class.getSimpleName();
    /**
     * Replies are routed by comparing their Qid with getQid for the key used when sending. The
     * keys hygn1, chg1 and 5min1 must therefore match exactly across cancel, requestData and
     * onEvent.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    GridViewCompat gv_gn, gv_min5;
    ScrollView scrollView;
    PtrClassicFrameLayout mPtrFrame;
    ProgressLayout progressLayout;
    Map<String, DzhStk.StkData.RepDataStkData> map = new HashMap<>();
    /**
     * Backs gv_gn and is filled from chg1 replies. Its rows are changed in place and never
     * replaced, so each grid position stays the same object.
     */
    ListAdapter<DzhStk.StkData.RepDataStkData> adapter = new ListAdapter<>(() -> new OtherGridHolder());

    /**
     * Backs gv_min5 and is filled from 5min1 replies, using the same holder type as adapter.
     */
    ListAdapter<DzhStk.StkData.RepDataStkData> min5Adapter = new ListAdapter<>(() -> new OtherGridHolder());

    /**
     * onEvent writes into getItem(i) for i from 0 to 11 and never adds rows, so both lists must
     * hold 12 rows before any reply arrives.
     */
    public QuoteGnFragment() {
        // Placeholder rows so both grids show 12 cells before data arrives
        for (int i = 0; i < 12; i++) {
            adapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
        for (int i = 0; i < 12; i++) {
            min5Adapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_cn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);
        gv_gn = (GridViewCompat) view.findViewById(R.id.gv_hyzf);
        gv_gn.setAdapter(adapter);
        // Before data arrives, tapping a placeholder passes its empty obj and its name to
        // startBlock.
        gv_gn.setOnItemClickListener((parent, itemView, position, id) -> {
            StockActivity.startBlock(getActivity(), adapter.getItem(position).getZhongWenJianCheng(), adapter.getItem(position).getObj());
        });
        gv_min5 = (GridViewCompat) view.findViewById(R.id.gv_gnzf);
        gv_min5.setAdapter(min5Adapter);
        gv_min5.setOnItemClickListener((parent, itemView, position, id) -> {
            StockActivity.startBlock(getActivity(),min5Adapter.getItem(position).getZhongWenJianCheng() , min5Adapter.getItem(position).getObj());
        });
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) this.findViewById(R.id.rotate_header_list_view_frame);
        // Horizontal swipes inside the frame do not start a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        // Ties the header's last-update time to this fragment.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Outstanding requests for all three qids are cancelled first, so replies from an
                // earlier chain are not mixed with the new one.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only when scrollView cannot scroll further up, that is, when
                // it is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // Starts a refresh right away, which runs onRefreshBegin and shows the header until a 102
        // event calls refreshComplete.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only while the fragment is resumed; onEvent runs on the main thread,
        // so it updates views directly.
        BusProvider.getInstance().register(this);
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // Any of the three requests may still be pending, so all are cancelled when the fragment
        // leaves the foreground.
        cancel();
    }

    public void cancel() {
        // chg1 and 5min1 are sent from onEvent rather than from requestData, so cancel has to
        // cover them as well.
        DzhConsts.dzh_cancel(qidHelper.getQid("hygn1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("5min1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("chg1"));
    }

    public void requestData() {
        // Only the first step of the chain is sent here; the chg1 and 5min1 requests follow when
        // this reply comes back.
        DzhConsts.dzh_sort("B$", true, 0, 1, qidHelper.getQid("hygn1"));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            case 101:
                // State 101 simply restarts the chain.
                requestData();
                break;
            case 102:
                // These two calls run for every 102 event, even one for another qid or one that
                // fails to parse.
                progressLayout.showContent();
                mPtrFrame.refreshComplete();
                try {
                    // The reply is parsed as DzhResp first to read Err and Qid, then parsed again
                    // as the type that matches the qid.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    // When Err is nonzero the reply is ignored and both grids keep their current
                    // values.
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("hygn1"))) {
                            Sort sort = JsonUtil.fromJson(event.getData(), Sort.class);
                            // Both follow-up requests pass the same arguments to formatCode and
                            // differ only in their sort field and qid.
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 12, "B$993", "B$994"), "ZhangFu", true, 0, 0, qidHelper.getQid("chg1"));
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 12, "B$993", "B$994"), "FenZhongZhangFu5", true, 0, 0, qidHelper.getQid("5min1"));
                        } else if (dzh.Qid.equals(qidHelper.getQid("chg1"))) {
                            // If the data or its list is missing, the reply is dropped without
                            // touching the grid.
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (stkData != null) {
                                if (stkData.getData() != null) {
                                    if (stkData.getData().getRepDataStkData() != null) {
                                        // Only as many rows as the reply holds, up to 12, are
                                        // updated; any remaining rows keep their previous values.
                                        for (int i = 0; i < 12 && i < stkData.getData().getRepDataStkData().size(); i++) {
                                            // Fields are copied into the existing row. For
                                            // example, a reply with 8 entries updates positions
                                            // 0–7 and leaves 8–11 unchanged.
                                            adapter.getItem(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                            adapter.getItem(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                            adapter.getItem(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                            adapter.getItem(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                            adapter.getItem(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                            adapter.getItem(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                            adapter.getItem(i).setLingZhangGu(stkData.getData().getRepDataStkData().get(i).getLingZhangGu());
                                        }
                                        // The grid is notified once, after the whole loop.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } else if (dzh.Qid.equals(qidHelper.getQid("5min1"))) {
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (stkData != null) {
                                if (stkData.getData() != null) {
                                    if (stkData.getData().getRepDataStkData() != null) {
                                        // Same bounds as the chg1 loop: at most 12 rows, and never
                                        // more than the reply holds.
                                        for (int i = 0; i < 12 && i < stkData.getData().getRepDataStkData().size(); i++) {
                                            min5Adapter.getItem(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                            min5Adapter.getItem(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                            min5Adapter.getItem(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                            min5Adapter.getItem(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                            min5Adapter.getItem(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                            min5Adapter.getItem(i).setLingZhangGu(stkData.getData().getRepDataStkData().get(i).getLingZhangGu());
                                            // The grid displays ZhangFu, so the five-minute change goes there
                                            min5Adapter.getItem(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                            // The reply's ZhangFu is kept in FenZhongZhangFu5, so
                                            // the row holds both values with their places swapped.
                                            min5Adapter.getItem(i).setFenZhongZhangFu5(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                        }
                                        min5Adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors and null fields end up here; they are only logged, and the
                    // method then falls through to break.
                    Trace.e(TAG, "", e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Inflates layout_default_toolbar and shows name, price and change, with tv_ad hidden.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tv_name, tv_zhangfu, tv_zuixinjia;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.layout_default_toolbar, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            view.findViewById(R.id.tv_ad).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            // A row with an empty obj leaves whatever text the views already had.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), 0, "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            }
        }
    }

    /**
     * Used by both grids. Each cell shows the row's name and ZhangFu plus its LingZhangGu entry's
     * name, price and ZhangFu.
     */
    public class OtherGridHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tvName, tvZhangfu, tvLongtou, tvLongtouZhangdie, tvLongtouZhangfu;

        @Override
        public View createView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.om_item_header_news, null, false);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_code);
            tvLongtou = (TextView) convertView.findViewById(R.id.iv_icon);
            tvLongtouZhangdie = (TextView) convertView.findViewById(R.id.tab_stock);
            tvLongtouZhangfu = (TextView) convertView.findViewById(R.id.tv_longtou_zuixinjia);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            // Placeholder rows, whose obj is empty, are not drawn over.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                // A null name shows "--" instead.
                if (itemData.getZhongWenJianCheng() != null) {
                    this.tvName.setText(itemData.getZhongWenJianCheng());
                } else {
                    this.tvName.setText("--");
                }
                StockUtil.setZhangfuText(tvZhangfu, itemData.getZhangFu(), 0);
                DzhStk.StkData.RepDataStkData.LingZhangGu lingZhangGu = itemData.getLingZhangGu();
                // Without a LingZhangGu entry, all three views show "--", and the two value views
                // are set to textColorPrimary.
                if (lingZhangGu == null) {
                    tvLongtou.setText("--");
                    tvLongtouZhangdie.setText("--");
                    tvLongtouZhangdie.setTextColor(QuoteGnFragment.this.getResources().getColor(R.color.textColorPrimary));
                    tvLongtouZhangfu.setText("--");
                    tvLongtouZhangfu.setTextColor(QuoteGnFragment.this.getResources().getColor(R.color.textColorPrimary));
                } else {
                    tvLongtou.setText(lingZhangGu.getZhongWenJianCheng());
                    StockUtil.setZuiXinJiaText(tvLongtouZhangdie, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(), 0, "-");
                    StockUtil.setZhangfuText(tvLongtouZhangfu, lingZhangGu.getZhangFu(), 0);
                }
            }
        }
    }
}
