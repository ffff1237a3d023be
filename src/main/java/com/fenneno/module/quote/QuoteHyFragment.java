/*
 * Shows two grids of 12 industry blocks each, one ranked by day change and one by 5-minute change,
 * filled from a websocket market-data service. Requests are chained: requestData sends a sort
 * query for "B$" under qid "hygn1"; its reply, delivered through the event bus to onEvent, is
 * turned into two stkdata requests ("chg1" and "5min1"), whose replies are copied into the two
 * adapters' placeholder items. The fragment joins the bus in onResume, and leaves it and cancels
 * all three queries in onPause; pull-to-refresh cancels and restarts the chain.
 */
package com.fenneno.module.quote;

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
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.DzhUtil;
import service.dzh.model.QidHelper;
import service.dzh.model.Sort;
import service.dzh.model.StkDataResp;

public class QuoteHyFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = QuoteHyFragment.class.getSimpleName();
    ProgressLayout progressLayout;
    GridViewCompat gv_hy;
    GridViewCompat gv_min5;
    /**
     * Keys "hygn1", "chg1" and "5min1" are used for sending, cancelling and matching replies, so
     * reply matching relies on getQid returning the same qid for a key on every call.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    //大盘代码
    final String[] quoteCode = {
            "SH000001",//上证指数
            "SZ399001",//深成指
            "SZ399006",//创业板指
            "SH000300",//沪深300
            "SH000016",//上证50
            "SH000905" //中证500
    };
    Map<String, StkDataResp.StkData.RepDataStkData> map = new HashMap<>();
    /**
     * Backs the day-change grid; min5Adapter backs the 5-minute grid with the same holder type.
     */
    ListAdapter<StkDataResp.StkData.RepDataStkData> adapter = new ListAdapter<>(() -> new OtherGridHolder());
    ListAdapter<StkDataResp.StkData.RepDataStkData> min5Adapter;
    ScrollView scrollView;
    PtrClassicFrameLayout mPtrFrame;

    /**
     * Each adapter starts with 12 placeholder items so the grids show 12 cells before any reply;
     * onEvent later overwrites these same objects by index 0 to 11 instead of replacing the lists.
     */
    public QuoteHyFragment() {
        for (int i = 0; i < 12; i++)
            adapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        min5Adapter = new ListAdapter<>(() -> new OtherGridHolder());
        for (int i = 0; i < 12; i++)
            min5Adapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_hy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = view.findViewById(R.id.progressLayout);
        gv_hy = view.findViewById(R.id.gv_hyzf);
        gv_hy.setAdapter(adapter);
        // Opens the block page with the name and obj the item holds when clicked, which may still
        // be placeholder values if no reply has arrived yet.
        gv_hy.setOnItemClickListener((p, v, pos, id) -> StockActivity.startBlock(getActivity(), adapter.getItem(pos).getZhongWenJianCheng(), adapter.getItem(pos).getObj()));
        gv_min5 = view.findViewById(R.id.gv_hyzf5);
        gv_min5.setAdapter(min5Adapter);
        gv_min5.setOnItemClickListener((p, v, pos, id) -> StockActivity.startBlock(getActivity(), min5Adapter.getItem(pos).getZhongWenJianCheng(), min5Adapter.getItem(pos).getObj()));
        view.findViewById(R.id.tv_quote_cn_hy).setOnClickListener(this);
        view.findViewById(R.id.tv_quote_cn_hy_5min).setOnClickListener(this);
        scrollView = view.findViewById(service.dzh.R.id.scroll);
        // Looked up through the fragment's own findViewById rather than the passed view.
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Cancelling first drops the earlier queries under the same qids before the chain
                // is sent again.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when scrollView cannot scroll further up, so normal
                // scrolling of the content is not taken as a pull.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // Triggers onRefreshBegin, so the request chain also starts as soon as the view is built.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_quote_cn_hy:
            case R.id.tv_quote_cn_hy_5min:
                // Passes the clicked view's id and its text as the title; the cast holds only
                // because both ids listed above are TextViews.
                QuoteActivity.start(getActivity(), view.getId(), ((TextView) view).getText());
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so replies are only handled while the
        // fragment is resumed.
        BusProvider.getInstance().register(this);
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // Stops all three queries so the server does not keep pushing data for a paused screen.
        cancel();
    }

    /**
     * Cancels the two derived queries too, since they may have been sent from an earlier sort
     * reply.
     */
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("hygn1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("5min1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("chg1"));
    }

    /**
     * Only the sort request is sent here; the two data requests follow from its reply in onEvent.
     */
    public void requestData() {
        //行业
        DzhConsts.dzh_sort("B$", true, 0, 1, qidHelper.getQid("hygn1"));
    }

    /**
     * Delivered on the main thread because every branch touches views or adapters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            // State 101 restarts the chain from the sort request.
            case 101:
                requestData();
                break;
            case 102:
                // Any 102 event hides the progress view and ends the pull-to-refresh before
                // parsing, even when the reply is an error or belongs to another query.
                progressLayout.showContent();
                mPtrFrame.refreshComplete();
                try {
                    // Parsed once as BaseResp only to read Err and Qid, then parsed again into the
                    // type that matches the qid.
                    BaseResp resp = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    if (resp.Err == 0) {
                        if (resp.Qid.equals(qidHelper.getQid("hygn1"))) {
                            // The sorted block codes are formatted by DzhUtil.formatCode with 12
                            // and "B$991", and the same list is requested twice: ordered by
                            // ZhangFu under "chg1" and by FenZhongZhangFu5 under "5min1".
                            Sort sort = JsonUtil.fromJson(event.getData(), Sort.class);
                            //行业
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 12, "B$991"), "ZhangFu", true, 0, 0, qidHelper.getQid("chg1"));
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 12, "B$991"), "FenZhongZhangFu5", true, 0, 0, qidHelper.getQid("5min1"));
                        } else if (resp.Qid.equals(qidHelper.getQid("chg1"))) {
                            StkDataResp dataResp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if (dataResp != null && dataResp.getData() != null && dataResp.getData().getRepDataStkData() != null) {
                                // Copies into the 12 placeholder items in place, so the adapters'
                                // lists must keep exactly 12 entries. A reply with fewer than 12
                                // rows updates only the items it holds; the rest keep their
                                // earlier contents.
                                for (int j = 0; j < 12 && j < dataResp.getData().getRepDataStkData().size(); j++) {
                                    adapter.getItem(j).setObj(dataResp.getData().getRepDataStkData().get(j).getObj());
                                    adapter.getItem(j).setShiFouTingPai(dataResp.getData().getRepDataStkData().get(j).getShiFouTingPai());
                                    adapter.getItem(j).setZhangFu(dataResp.getData().getRepDataStkData().get(j).getZhangFu());
                                    adapter.getItem(j).setZuiXinJia(dataResp.getData().getRepDataStkData().get(j).getZuiXinJia());
                                    adapter.getItem(j).setZhangDie(dataResp.getData().getRepDataStkData().get(j).getZhangDie());
                                    adapter.getItem(j).setZhongWenJianCheng(dataResp.getData().getRepDataStkData().get(j).getZhongWenJianCheng());
                                    adapter.getItem(j).setLingZhangGu(dataResp.getData().getRepDataStkData().get(j).getLingZhangGu());
                                }
                                // Needed because the items were changed in place and the grid
                                // would otherwise keep drawing the old values.
                                adapter.notifyDataSetChanged();
                            }
                        } else if (resp.Qid.equals(qidHelper.getQid("5min1"))) {
                            StkDataResp dataResp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if (dataResp != null && dataResp.getData() != null && dataResp.getData().getRepDataStkData() != null) {
                                // Same in-place copy as above, into the 5-minute grid's 12 items.
                                for (int j = 0; j < 12 && j < dataResp.getData().getRepDataStkData().size(); j++) {
                                    min5Adapter.getItem(j).setObj(dataResp.getData().getRepDataStkData().get(j).getObj());
                                    min5Adapter.getItem(j).setShiFouTingPai(dataResp.getData().getRepDataStkData().get(j).getShiFouTingPai());
                                    min5Adapter.getItem(j).setZuiXinJia(dataResp.getData().getRepDataStkData().get(j).getZuiXinJia());
                                    min5Adapter.getItem(j).setZhangDie(dataResp.getData().getRepDataStkData().get(j).getZhangDie());
                                    min5Adapter.getItem(j).setZhongWenJianCheng(dataResp.getData().getRepDataStkData().get(j).getZhongWenJianCheng());
                                    min5Adapter.getItem(j).setLingZhangGu(dataResp.getData().getRepDataStkData().get(j).getLingZhangGu());
                                    // The 5-minute change goes into ZhangFu because
                                    // OtherGridHolder shows getZhangFu in its change column, so
                                    // the same holder displays the 5-minute change here; the day
                                    // change is kept in FenZhongZhangFu5.
                                    min5Adapter.getItem(j).setZhangFu(dataResp.getData().getRepDataStkData().get(j).getFenZhongZhangFu5());
                                    min5Adapter.getItem(j).setFenZhongZhangFu5(dataResp.getData().getRepDataStkData().get(j).getZhangFu());
                                }
                                min5Adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse errors, and null values met while reading the reply, are logged and
                    // dropped; the view was already reset above.
                    Trace.e(TAG, "", e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 行业格子：名称、涨幅及领涨股
     */
    public class OtherGridHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {
        /**
         * Set once in createView and reused by showData for the cell this holder owns.
         */
        TextView tvName;
        TextView tvZhangfu;
        TextView tvLongtou;
        TextView tvLongtouZhangdie;
        TextView tvLongtouZhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            // Inflated without a parent, so the grid attaches the view itself.
            View convertView = layoutInflater.inflate(R.layout.om_item_quote_gride_other, null, false);
            tvName = convertView.findViewById(R.id.tv_name);
            tvZhangfu = convertView.findViewById(R.id.tv_zhangfu);
            tvLongtou = convertView.findViewById(R.id.tv_longtou);
            tvLongtouZhangdie = convertView.findViewById(R.id.tv_longtou_zhangdie);
            tvLongtouZhangfu = convertView.findViewById(R.id.tv_longtou_zhangfu);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, StkDataResp.StkData.RepDataStkData itemData) {
            // Placeholder items with an empty obj are skipped, leaving the cell's text views as
            // they were.
            if (TextUtils.isEmpty(itemData.getObj()))
                return;
            // A missing block name shows as "--".
            if (itemData.getZhongWenJianCheng() != null)
                tvName.setText(itemData.getZhongWenJianCheng());
            else
                tvName.setText("--");
            StockUtil.setZhangfuText(tvZhangfu, itemData.getZhangFu(), 0);
            //领涨股
            StkDataResp.StkData.RepDataStkData.LingZhangGu mLingZhangGu = itemData.getLingZhangGu();
            // Without a leading stock, all three of its fields show "--", and price and change are
            // drawn in the red text color.
            if (mLingZhangGu == null) {
                tvLongtou.setText("--");
                tvLongtouZhangdie.setText("--");
                tvLongtouZhangdie.setTextColor(getResources().getColor(R.color.textColorRed));
                tvLongtouZhangfu.setText("--");
                tvLongtouZhangfu.setTextColor(getResources().getColor(R.color.textColorRed));
            } else {
                tvLongtou.setText(mLingZhangGu.getZhongWenJianCheng());
                // Price text is colored by the leading stock's change, with "-" passed for missing
                // values.
                StockUtil.setZuiXinJiaText(tvLongtouZhangdie, mLingZhangGu.getZuiXinJia(), mLingZhangGu.getZhangFu(), 0, "-");
                StockUtil.setZhangfuText(tvLongtouZhangfu, mLingZhangGu.getZhangFu(), 0);
            }
        }
    }

    /**
     * 列表行：名称、最新价及涨幅
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {
        /**
         * Row holder showing name, latest price and change for one stock.
         */
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_item_quote_template, null, false);
            tv_name = view.findViewById(R.id.tv_name);
            tv_zuixinjia = view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = view.findViewById(R.id.tv_zhangfu);
            // The change-amount column is hidden since this row shows only name, price and
            // percentage change.
            view.findViewById(R.id.tv_zhangdie).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void showData(View convertView, int position, StkDataResp.StkData.RepDataStkData itemData) {
            // Placeholder rows with an empty obj are left as they are, like in OtherGridHolder.
            if (TextUtils.isEmpty(itemData.getObj()))
                return;
            tv_name.setText(itemData.getZhongWenJianCheng());
            // The price is colored using the stock's percentage change, the same value shown in
            // tv_zhangfu.
            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), 0, "-");
            StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
        }
    }
}
