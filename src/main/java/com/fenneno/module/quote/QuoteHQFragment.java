/*
 * Shows five live quote lists, keyed MAIN, QQ, DZSP, RMB and WHSC, each with a fixed number of
 * placeholder rows. A pull-to-refresh, started automatically once the view is built, runs
 * requestData. That call fetches each group's stock list from StockApi into quote, then subscribes
 * to every group's stock data under a per-group qid. Replies come back as WebSocketEvent on the
 * main thread through the event bus; onEvent matches the reply's Qid to a group, copies the fields
 * into that group's rows in order, and throttles redraws. onPause cancels the subscriptions and
 * unregisters; onResume registers again and re-requests after a pause.
 */
package com.fenneno.module.quote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;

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
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;
import service.dzh.model.Stock;

/**
 * 行情
 */
public class QuoteHQFragment extends BaseFragment {


    private static final String TAG = QuoteHQFragment.class.getSimpleName();

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_hq;
    }

    /**
     * The five lists sit inside scrollView, which also decides when a pull can start; paused is
     * set only by onPause, so the first onResume does not request twice alongside autoRefresh.
     */
    ProgressLayout progressLayout;
    ListViewCompat lvc_main, lvc_qq, lvc_dzsp, lvc_rmb, lvc_whsc;
    ScrollView scrollView;
    PtrClassicFrameLayout mPtrFrame;
    boolean paused;

    /**
     * Each group name maps to the qid used both to subscribe and to cancel, and onEvent compares
     * it to the reply's Qid, so getQid must return the same value for a name on every call.
     */
    QidHelper qidHelper = new QidHelper(TAG);

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);

        lvc_main = (ListViewCompat) view.findViewById(R.id.lvc_main);
        lvc_main.setAdapter(mainAdapter);
        lvc_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are read by click position from the adapter's list; their name and obj are
                // only filled in once onEvent has matched a reply for that row.
                StockActivity.start(getActivity(), mainAdapter.getDataList().get(position).getZhongWenJianCheng(), mainAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_qq = (ListViewCompat) view.findViewById(R.id.lvc_qq);
        lvc_qq.setAdapter(qqAdapter);
        lvc_qq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), qqAdapter.getDataList().get(position).getZhongWenJianCheng(), qqAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_dzsp = (ListViewCompat) view.findViewById(R.id.lvc_dzsp);
        lvc_dzsp.setAdapter(dzspAdapter);
        lvc_dzsp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), dzspAdapter.getDataList().get(position).getZhongWenJianCheng(), dzspAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_rmb = (ListViewCompat) view.findViewById(R.id.lvc_rmb);
        lvc_rmb.setAdapter(rmbAdapter);
        lvc_rmb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), rmbAdapter.getDataList().get(position).getZhongWenJianCheng(), rmbAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_whsc = (ListViewCompat) view.findViewById(R.id.lvc_whsc);
        lvc_whsc.setAdapter(whscAdapter);
        lvc_whsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), whscAdapter.getDataList().get(position).getZhongWenJianCheng(), whscAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        scrollView = (ScrollView) view.findViewById(service.dzh.R.id.scroll);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Cancelling first drops the previous subscriptions under the same qids before
                // requestData issues new ones.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests the inner scrollView rather than the content view, so a pull only starts
                // when that scroll is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // Starts the first refresh, which calls onRefreshBegin and so requestData, without waiting
        // for a user pull.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means socket replies only reach onEvent
        // while the fragment is resumed.
        BusProvider.getInstance().register(this);
        if (paused) {
            paused = false;
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Subscriptions are cancelled on pause, so lists stop updating in the background; onResume
        // requests them again.
        paused = true;
        cancel();
        BusProvider.getInstance().unregister(this);
    }

    public void cancel() {
        // Cancels the five group qids plus one under "quote", using the same names requestData and
        // onEvent use.
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));

        DzhConsts.dzh_cancel(qidHelper.getQid("DZSP"));
        DzhConsts.dzh_cancel(qidHelper.getQid("MAIN"));
        DzhConsts.dzh_cancel(qidHelper.getQid("QQ"));
        DzhConsts.dzh_cancel(qidHelper.getQid("RMB"));
        DzhConsts.dzh_cancel(qidHelper.getQid("WHSC"));
    }

    /**
     * The subscriptions issued here are answered asynchronously through onEvent; this chain itself
     * only loads the group stock lists and ends the refresh animation.
     */
    public void requestData() {
        StockApi
                .defaultService(getApplication())
                .quote("global")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<String, List<Stock>>>() {
                    @Override
                    public void call(Map<String, List<Stock>> map) {
                        if (null != map) {
                            // putAll merges the new lists over the old ones, so a null map keeps
                            // the previous lists and the subscriptions below reuse them.
                            quote.putAll(map);
                        }

                        // Each group's codes are formatted by StockUtil and subscribed under that
                        // group's own qid, which is how onEvent later tells the replies apart.
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("DZSP")), 0, 1, qidHelper.getQid("DZSP"));
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("MAIN")), 0, 1, qidHelper.getQid("MAIN"));
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("QQ")), 0, 1, qidHelper.getQid("QQ"));
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("RMB")), 0, 1, qidHelper.getQid("RMB"));
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("WHSC")), 0, 1, qidHelper.getQid("WHSC"));

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Trace.e(throwable);
                        // On failure the error is logged and the spinner and refresh header are
                        // cleared, leaving the lists as they were.
                        progressLayout.showContent();
                        mPtrFrame.refreshComplete();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // Completion also clears the refresh header, so a pull never stays stuck
                        // whether the fetch succeeded or failed.
                        progressLayout.showContent();
                        mPtrFrame.refreshComplete();
                    }
                });
    }

    /**
     * Group name to stock list as last returned by StockApi; onEvent reads it to decide which row
     * each reply entry belongs to.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();
    Map<String, StkDataResp.StkData.RepDataStkData> map = new HashMap<>();

    ListAdapter<StkDataResp.StkData.RepDataStkData> mainAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<StkDataResp.StkData.RepDataStkData>() {
        @Override
        public ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> createViewHolder() {
            // One icon per row, picked by row position in showData, so this array needs at least
            // as many entries as the placeholder rows below (six here).
            int[] res = new int[]{R.drawable.us, R.drawable.hk, R.drawable.au, R.drawable.oil, R.drawable.us, R.drawable.cnus};
            return new ListHolder(res, 2);
        }
    });

    {
        for (int i = 0; i < 6; i++) {
            // Placeholder rows with an empty obj; showData leaves them blank until onEvent fills
            // them in place, and their count caps how many stocks this list shows.
            mainAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }
    }

    ListAdapter<StkDataResp.StkData.RepDataStkData> qqAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<StkDataResp.StkData.RepDataStkData>() {
        @Override
        public ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> createViewHolder() {
            int[] res = new int[]{R.drawable.us, R.drawable.us, R.drawable.us, R.drawable.en, R.drawable.fr, R.drawable.hk, R.drawable.ja, R.drawable.ko, R.drawable.in};
            return new ListHolder(res, 2);
        }
    });

    {
        for (int i = 0; i < 9; i++) {
            qqAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }
    }

    ListAdapter<StkDataResp.StkData.RepDataStkData> dzspAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<StkDataResp.StkData.RepDataStkData>() {
        @Override
        public ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> createViewHolder() {
            int[] res = new int[]{R.drawable.au, R.drawable.oil, R.drawable.cu, R.drawable.ai, R.drawable.zn};
            return new ListHolder(res, 2);
        }
    });

    {
        for (int i = 0; i < 5; i++) {
            dzspAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }
    }

    ListAdapter<StkDataResp.StkData.RepDataStkData> rmbAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<StkDataResp.StkData.RepDataStkData>() {
        @Override
        public ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> createViewHolder() {
            int[] res = new int[]{R.drawable.cnus, R.drawable.uscn, R.drawable.eucn, R.drawable.hkcn, R.drawable.aucn, R.drawable.cacn, R.drawable.jacn, R.drawable.encn};
            // RMB and WHSC pass 4 as length where the other groups pass 2; showData hands it to
            // StockUtil for the latest price.
            return new ListHolder(res, 4);
        }
    });

    {
        for (int i = 0; i < 8; i++) {
            rmbAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }
    }

    ListAdapter<StkDataResp.StkData.RepDataStkData> whscAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<StkDataResp.StkData.RepDataStkData>() {
        @Override
        public ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> createViewHolder() {
            int[] res = new int[]{R.drawable.us, R.drawable.euus, R.drawable.enus, R.drawable.jaus, R.drawable.hkus, R.drawable.caus, R.drawable.auus};
            return new ListHolder(res, 4);
        }
    });

    {
        for (int i = 0; i < 7; i++) {
            whscAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }
    }

    /**
     * Shared row view for all five lists; each adapter builds it with its own icon array and
     * length value.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        ImageView icon;
        int[] icons;
        int length;

        public ListHolder(int[] icons, int length) {
            this.icons = icons;
            this.length = length;
        }

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_item_quote_template_icon, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            return view;
        }

        @Override
        public void showData(View view, int position, StkDataResp.StkData.RepDataStkData data) {
            // An empty obj marks a row still unfilled, so nothing is set and the icon lookup is
            // skipped.
            if (!TextUtils.isEmpty(data.getObj())) {
                tv_name.setText(data.getZhongWenJianCheng());
                // Rows whose name matches either of these two strings pass 4 for the price instead
                // of the holder's length; the change text passes 2 in both branches.
                if (data.getZhongWenJianCheng().equals("美元指数") || data.getZhongWenJianCheng().equals("美元/人民币")) {
                    StockUtil.setZuiXinJiaText(tv_zuixinjia, data.getZuiXinJia(), data.getZhangFu(), data.getShiFouTingPai(), "-", 4);
                    StockUtil.setZhangfuText(tv_zhangfu, data.getZhangFu(), data.getShiFouTingPai(), 2);
                } else {
                    StockUtil.setZuiXinJiaText(tv_zuixinjia, data.getZuiXinJia(), data.getZhangFu(), data.getShiFouTingPai(), "-", length);
                    StockUtil.setZhangfuText(tv_zhangfu, data.getZhangFu(), data.getShiFouTingPai(), 2);
                }

                // The icon comes from the row position, so the server's stock order for a group
                // must match the order of that group's icon array.
                icon.setImageResource(icons[position]);
            }
        }
    }


    /**
     * Time of the last redraw, shared by all five lists, so a redraw of any list starts the
     * two-second window for the others too.
     */
    long lastTime;

    /**
     * One flag per list, indexed by the position set in onEvent (MAIN 0 through WHSC 4); a false
     * flag lets that list's first reply redraw at once.
     */
    boolean flush[] = new boolean[5];

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        StkDataResp stkData;
        switch (event.getState()) {
            case 101:
                // A state-101 event issues the subscriptions again, the same as a manual refresh
                // but without cancelling first.
                requestData();
                break;
            case 102:
                // Any state-102 reply hides the progress view, even one for another qid or one
                // that fails to parse.
                progressLayout.showContent();
                try {
                    // Parsed first as BaseResp only to read Err and Qid; the full StkDataResp
                    // parse happens only for replies to this fragment's five qids.
                    BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    if (dzh.Err == 0) {
                        // Replies carrying any other Qid pass through unchanged, so other
                        // subscriptions on the same socket do not touch these lists.
                        if (dzh.Qid.equals(qidHelper.getQid("MAIN")) || dzh.Qid.equals(qidHelper.getQid("QQ")) || dzh.Qid.equals(qidHelper.getQid("DZSP")) || dzh.Qid.equals(qidHelper.getQid("RMB")) || dzh.Qid.equals(qidHelper.getQid("WHSC"))) {
                            // Any exception from here on, from parsing or from a group missing in
                            // quote, is caught below, logged, and the event dropped.
                            stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);

                            ListAdapter<StkDataResp.StkData.RepDataStkData> adapter;
                            List<Stock> data;
                            int position;
                            if (dzh.Qid.equals(qidHelper.getQid("MAIN"))) {
                                position = 0;
                                adapter = mainAdapter;
                                data = quote.get("MAIN");
                            } else if (dzh.Qid.equals(qidHelper.getQid("QQ"))) {
                                position = 1;
                                adapter = qqAdapter;
                                data = quote.get("QQ");
                            } else if (dzh.Qid.equals(qidHelper.getQid("DZSP"))) {
                                position = 2;
                                adapter = dzspAdapter;
                                data = quote.get("DZSP");
                            } else if (dzh.Qid.equals(qidHelper.getQid("RMB"))) {
                                position = 3;
                                adapter = rmbAdapter;
                                data = quote.get("RMB");
                            } else {
                                position = 4;
                                adapter = whscAdapter;
                                data = quote.get("WHSC");
                            }

                            // index counts the stocks in the group's list, so row i is filled from
                            // the i-th stock in quote, not from the order of the reply.
                            int index = 0;
                            if (null != stkData && null != stkData.getData() && null != stkData.getData().getRepDataStkData()) {
                                // For each listed stock every reply entry is scanned for the same
                                // obj; a stock missing from the reply leaves its row unchanged,
                                // but index still advances.
                                for (Stock payloadBean : data) {
                                    for (StkDataResp.StkData.RepDataStkData stkDataBean : stkData.getData().getRepDataStkData()) {
                                        // The size check drops extra stocks: with MAIN's six rows,
                                        // a seventh listed stock has index 6 and is never shown.
                                        if (payloadBean.getObj().equals(stkDataBean.getObj()) && adapter.getDataList().size() > index) {
                                            adapter.getDataList().get(index).setObj(stkDataBean.getObj());
                                            adapter.getDataList().get(index).setShiFouTingPai(stkDataBean.getShiFouTingPai());
                                            adapter.getDataList().get(index).setZhangFu(stkDataBean.getZhangFu());
                                            adapter.getDataList().get(index).setZuiXinJia(stkDataBean.getZuiXinJia());
                                            adapter.getDataList().get(index).setZhangDie(stkDataBean.getZhangDie());
                                            // The display name comes from the quote list, not from
                                            // the reply; the other fields come from the reply
                                            // entry.
                                            adapter.getDataList().get(index).setZhongWenJianCheng(payloadBean.getName());
                                            adapter.getDataList().get(index).setFenZhongZhangFu5(stkDataBean.getFenZhongZhangFu5());
                                        }
                                    }
                                    index++;
                                }
                                // after a list's first refresh, redraw at most once every 2 seconds
                                if (System.currentTimeMillis() - lastTime <= 2000 && flush[position]) {
                                    // Exits the switch after the rows were already updated, so the
                                    // next redraw of this adapter shows the values set here.
                                    break;
                                }
                                flush[position] = true;
                                lastTime = System.currentTimeMillis();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }
}
