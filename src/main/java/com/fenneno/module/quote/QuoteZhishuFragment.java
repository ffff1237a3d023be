/*
 * Shows live quotes for six stock indexes, three index futures and four icon lists (global
 * indexes, commodities, RMB rates and forex), all as rows that are filled in place. The index and
 * futures codes are fixed and subscribed over the dzh socket straight away. The codes for the four
 * lists come first from the HTTP call quote("global"), whose map is kept in `quote`, and only then
 * are those groups subscribed. Socket pushes arrive as WebSocketEvent on the event bus and are
 * routed by Qid to the matching adapter. requestData runs on pull-to-refresh, on resume after a
 * pause and on state 101, and it always cancels the old subscriptions first.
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
import com.android.frame.view.GridViewCompat;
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

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;
import service.dzh.model.Stock;

/**
 * 行情-指数页面
 */
public class QuoteZhishuFragment extends BaseFragment {
    /**
     * Used as the log tag and as the seed of qidHelper.
     */
    private final static String TAG = QuoteZhishuFragment.class.getSimpleName();
    ProgressLayout progressLayout;
    GridViewCompat gv_quote;
    GridViewCompat gv_qihuo;
    ListViewCompat lvc_qq;
    ListViewCompat lvc_dzsp;
    ListViewCompat lvc_rmb;
    ListViewCompat lvc_whsc;
    ScrollView scrollView;
    PtrClassicFrameLayout mPtrFrame;
    /**
     * Stays false until the first onPause, so the first onResume does not request; the first load
     * comes from autoRefresh in initView.
     */
    boolean paused;
    /**
     * HTTP call that fetches the codes for the four icon lists; onPause unsubscribes it so its
     * callback cannot fire while paused.
     */
    Subscription quoteSubscription;
    /**
     * 上证	深成	创业	沪深300	上证50	中证500
     */
    final String[] CODES_ZHISHU = {"SH000001", "SZ399001", "SZ399006", "SH000300", "SH000016", "SH000905"};
    /**
     * 沪深300	上证50	中证500
     */
    final String[] CODES_QIHUO = {"SFIF0001", "SFIH0001", "SFIC0001"};
    /**
     * Gives request ids for the keys "quote", "qihuo", "QQ", "DZSP", "RMB" and "WHSC"; requesting,
     * cancelling and matching a response must all use the same key.
     */
    QidHelper qidHelper = new QidHelper(TAG);

    /**
     * Each adapter's rows are created in the constructor and only changed in place afterwards, so
     * row count and order stay fixed.
     */
    ListAdapter<StkDataResp.StkData.RepDataStkData> quoteAdapter;
    ListAdapter<StkDataResp.StkData.RepDataStkData> qihuoAdapter;
    ListAdapter<StkDataResp.StkData.RepDataStkData> qqAdapter;
    ListAdapter<StkDataResp.StkData.RepDataStkData> dzspAdapter;
    ListAdapter<StkDataResp.StkData.RepDataStkData> rmbAdapter;
    ListAdapter<StkDataResp.StkData.RepDataStkData> whscAdapter;

    /**
     * Indexed by the flag values 1 to 4 set in onEvent, so slot 0 is never used; a false slot
     * means that list has not been repainted yet.
     */
    boolean[] flush = new boolean[5];

    /**
     * Maps a group key to the stock list from the HTTP call; the order of that list decides which
     * row each stock fills.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();

    /**
     * The adapters and their rows belong to the fragment instance, so initView only has to attach
     * them to the views.
     */
    public QuoteZhishuFragment() {

        quoteAdapter = new ListAdapter<>(QuoteHolder::new);

        // One row per code, in the order of CODES_ZHISHU, so grid position i shows code i.
        for (int i = 0; i < CODES_ZHISHU.length; i++) {
            quoteAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(CODES_ZHISHU[i]));
        }


        qihuoAdapter = new ListAdapter<>(QuoteHolder::new);
        for (int i = 0; i < CODES_QIHUO.length; i++) {
            qihuoAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(CODES_QIHUO[i]));
        }


        // Nine icons for the nine rows below; ListHolder reads icons[position], so the row count
        // must not exceed the icon count. The 2 is passed on to StockUtil.setZuiXinJiaText.
        qqAdapter = new ListAdapter<>(() -> {
            int[] res = new int[]{R.drawable.us, R.drawable.us, R.drawable.us, R.drawable.en, R.drawable.fr, R.drawable.hk, R.drawable.ja, R.drawable.ko, R.drawable.in};
            return new ListHolder(res, 2);
        });
        // Blank placeholder rows; they stay undrawn until a socket response gives them an obj.
        for (int i = 0; i < 9; i++) {
            qqAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }


        // Five icons for the five commodity rows created below.
        dzspAdapter = new ListAdapter<>(() -> {
            int[] res = new int[]{R.drawable.au, R.drawable.oil, R.drawable.cu, R.drawable.ai, R.drawable.zn};
            return new ListHolder(res, 2);
        });
        for (int i = 0; i < 5; i++) {
            dzspAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }

        // Eight icons for eight rows; the price width passed on here is 4 instead of 2.
        rmbAdapter = new ListAdapter<>(() -> {
            int[] res = new int[]{R.drawable.cnus, R.drawable.uscn, R.drawable.eucn, R.drawable.hkcn, R.drawable.aucn, R.drawable.cacn, R.drawable.jacn, R.drawable.encn};
            return new ListHolder(res, 4);
        });
        for (int i = 0; i < 8; i++) {
            rmbAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }

        // Seven icons for seven rows, also with 4 passed as the price width.
        whscAdapter = new ListAdapter<>(() -> {
            int[] res = new int[]{R.drawable.us, R.drawable.euus, R.drawable.enus, R.drawable.jaus, R.drawable.hkus, R.drawable.caus, R.drawable.auus};
            return new ListHolder(res, 4);
        });
        for (int i = 0; i < 7; i++) {
            whscAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }

    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_zhishu;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = view.findViewById(R.id.progressLayout);

        gv_quote = view.findViewById(R.id.gv_quote);

        gv_quote.setAdapter(quoteAdapter);
        gv_quote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the index detail with the row's current name and code; before any data
                // arrives the name may not be set yet.
                StockActivity.startZhishu(getActivity(), quoteAdapter.getDataList().get(position).getZhongWenJianCheng(), quoteAdapter.getDataList().get(position).getObj());
            }
        });

        gv_qihuo = view.findViewById(R.id.gv_qihuo);
        gv_qihuo.setAdapter(qihuoAdapter);
        gv_qihuo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startQihuo(getActivity(), qihuoAdapter.getDataList().get(position).getZhongWenJianCheng(), qihuoAdapter.getDataList().get(position).getObj());
            }
        });

        lvc_qq = view.findViewById(R.id.lvc_qq);
        lvc_qq.setAdapter(qqAdapter);
        lvc_qq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All four icon lists open the detail page the same way, passing 2 as the last
                // argument.
                StockActivity.start(getActivity(), qqAdapter.getDataList().get(position).getZhongWenJianCheng(), qqAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_dzsp = view.findViewById(R.id.lvc_dzsp);
        lvc_dzsp.setAdapter(dzspAdapter);
        lvc_dzsp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), dzspAdapter.getDataList().get(position).getZhongWenJianCheng(), dzspAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_rmb = view.findViewById(R.id.lvc_rmb);
        lvc_rmb.setAdapter(rmbAdapter);
        lvc_rmb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), rmbAdapter.getDataList().get(position).getZhongWenJianCheng(), rmbAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_whsc = view.findViewById(R.id.lvc_whsc);
        lvc_whsc.setAdapter(whscAdapter);
        lvc_whsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), whscAdapter.getDataList().get(position).getZhongWenJianCheng(), whscAdapter.getDataList().get(position).getObj(), 2);
            }
        });



        // The scroll view comes from the dzh library's resource ids; the pull-down check below
        // tests this view.
        scrollView = view.findViewById(service.dzh.R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Horizontal swipes are not taken as a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A pull starts a refresh only while the scroll view is at its top, not merely
                // when the frame's content is.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // Calls onRefreshBegin and so requestData; this is the first load of the page.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Socket events arrive only between onResume and onPause, and the subscriptions are
        // cancelled on pause and requested again on resume.
        BusProvider.getInstance().register(this);
        // Only a resume that follows a pause re-requests, because onPause cancelled every
        // subscription.
        if (paused) {
            paused = false;
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        if (quoteSubscription != null) {
            quoteSubscription.unsubscribe();
        }
        // Stops the socket pushes for all six qids while the page is hidden.
        cancel();
        BusProvider.getInstance().unregister(this);
    }

    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("qihuo"));
        DzhConsts.dzh_cancel(qidHelper.getQid("DZSP"));
        DzhConsts.dzh_cancel(qidHelper.getQid("QQ"));
        DzhConsts.dzh_cancel(qidHelper.getQid("RMB"));
        DzhConsts.dzh_cancel(qidHelper.getQid("WHSC"));
    }

    public void requestData() {
        // Cancelling first keeps repeated refreshes from stacking two subscriptions on the same
        // qid.
        cancel();
        DzhConsts.dzh_stkdata(StockUtil.formatCode(CODES_ZHISHU), 0, 1, qidHelper.getQid("quote"));

        DzhConsts.dzh_stkdata(StockUtil.formatCode(CODES_QIHUO), 0, 1, qidHelper.getQid("qihuo"));

        // The four icon lists can only be subscribed once their codes are known, so their socket
        // requests are sent from onNext.
        quoteSubscription = StockApi.defaultService(getApplication()).quote("global")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                            // putAll merges, so a key missing from the response keeps its earlier
                            // list; a null response sends the requests with the old lists, or with
                            // null if nothing has loaded yet.
                            if (resp != null) {
                                quote.putAll(resp);
                            }
                            DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("DZSP")), 0, 1, qidHelper.getQid("DZSP"));
                            DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("QQ")), 0, 1, qidHelper.getQid("QQ"));
                            DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("RMB")), 0, 1, qidHelper.getQid("RMB"));
                            DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("WHSC")), 0, 1, qidHelper.getQid("WHSC"));
                        },
                        throwable -> {
                            // The error path also ends the pull spinner so the user can pull
                            // again.
                            Trace.e(throwable);
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        },
                        () -> {
                            // The spinner stops when the HTTP call completes, not when socket data
                            // arrives; socket data also calls showContent on every 102 event.
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                        });

    }

    /**
     * Shared by all four icon lists, so the one-second throttle counts across groups and not per
     * group.
     */
    long lastTime;

    /**
     * Latest index and futures rows by code; it is never cleared, so a code missing from a
     * response keeps its older values.
     */
    Map<String, StkDataResp.StkData.RepDataStkData> map = new HashMap<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            // State 101 sends every request again.
            case 101:
                requestData();
                break;
            case 102:
                progressLayout.showContent();
                // Any parse or lookup failure below is logged and the push is dropped.
                try {
                    StkDataResp respData;
                    // Parsed once as BaseResp to read Err and Qid, then again below as the full
                    // response type.
                    BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    // Pushes with a non-zero Err are dropped without a message.
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("quote"))) {
                            respData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            for (StkDataResp.StkData.RepDataStkData data : respData.getData().getRepDataStkData()) {
                                map.put(data.getObj(), data);
                            }
                            // Values are copied into the existing rows instead of replacing them,
                            // which keeps the grid order fixed to CODES_ZHISHU.
                            for (StkDataResp.StkData.RepDataStkData item : quoteAdapter.getDataList()) {
                                StkDataResp.StkData.RepDataStkData data = map.get(item.getObj());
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
                        } else if (dzh.Qid.equals(qidHelper.getQid("qihuo"))) {
                            respData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            for (StkDataResp.StkData.RepDataStkData data : respData.getData().getRepDataStkData()) {
                                map.put(data.getObj(), data);
                            }
                            // Same in-place copy as the index branch, keeping the order of
                            // CODES_QIHUO.
                            for (StkDataResp.StkData.RepDataStkData item : qihuoAdapter.getDataList()) {
                                StkDataResp.StkData.RepDataStkData data = map.get(item.getObj());
                                if (data != null) {

                                    item.setObj(data.getObj());
                                    item.setShiFouTingPai(data.getShiFouTingPai());
                                    item.setZhangFu(data.getZhangFu());
                                    item.setZuiXinJia(data.getZuiXinJia());
                                    item.setZhangDie(data.getZhangDie());
                                    item.setZhongWenJianCheng(data.getZhongWenJianCheng());
                                }
                            }
                            qihuoAdapter.notifyDataSetChanged();
                        } else if (dzh.Qid.equals(qidHelper.getQid("quote"))
                                || dzh.Qid.equals(qidHelper.getQid("qihuo"))
                                || dzh.Qid.equals(qidHelper.getQid("QQ"))
                                || dzh.Qid.equals(qidHelper.getQid("DZSP"))
                                || dzh.Qid.equals(qidHelper.getQid("RMB"))
                                || dzh.Qid.equals(qidHelper.getQid("WHSC"))
                                ) {
                            respData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            int flag;
                            ListAdapter<StkDataResp.StkData.RepDataStkData> mAdapter;
                            List<Stock> list;
                            if (dzh.Qid.equals(qidHelper.getQid("QQ"))) {
                                flag = 1;
                                mAdapter = qqAdapter;
                                list = quote.get("QQ");
                            } else if (dzh.Qid.equals(qidHelper.getQid("DZSP"))) {
                                flag = 2;
                                mAdapter = dzspAdapter;
                                list = quote.get("DZSP");
                            } else if (dzh.Qid.equals(qidHelper.getQid("RMB"))) {
                                flag = 3;
                                mAdapter = rmbAdapter;
                                list = quote.get("RMB");
                            } else {
                                flag = 4;
                                mAdapter = whscAdapter;
                                list = quote.get("WHSC");
                            }
                            int index = 0;
                            // The break leaves the switch, so no repaint happens for an empty
                            // response.
                            if (respData == null || respData.getData() == null || respData.getData().getRepDataStkData() == null) {
                                break;
                            }
                            // The row index follows the position in the HTTP list, not the order
                            // of the response. If the QQ list is [A, B, C] and the push holds only
                            // C, only row 2 changes. Names come from the HTTP list, and a missing
                            // list throws and is caught above.
                            for (Stock payloadBean : list) {
                                for (StkDataResp.StkData.RepDataStkData data : respData.getData().getRepDataStkData()) {
                                    if (payloadBean.getObj().equals(data.getObj())) {
                                        // Stocks past the placeholder row count are ignored.
                                        if (mAdapter.getDataList().size() > index) {
                                            mAdapter.getDataList().get(index).setObj(data.getObj());
                                            mAdapter.getDataList().get(index).setShiFouTingPai(data.getShiFouTingPai());
                                            mAdapter.getDataList().get(index).setZhangFu(data.getZhangFu());
                                            mAdapter.getDataList().get(index).setZuiXinJia(data.getZuiXinJia());
                                            mAdapter.getDataList().get(index).setZhangDie(data.getZhangDie());
                                            // The displayed name comes from the HTTP list, not
                                            // from the socket data.
                                            mAdapter.getDataList().get(index).setZhongWenJianCheng(payloadBean.getName());
                                            mAdapter.getDataList().get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                                        }
                                    }
                                }
                                index++;
                            }
                            // Throttle list refreshes to at most one per second after the first update
                            if (System.currentTimeMillis() - lastTime > 1000 || !flush[flag]) {
                                flush[flag] = true;
                                lastTime = System.currentTimeMillis();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }

    /**
     * Cell for the index and futures grids; it colours the price by its change amount, while
     * ListHolder uses the change percent.
     */
    public class QuoteHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        TextView tv_zhangdie;
        View divider2;
        View divider1;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.layout_item_quote, null, false);
            tv_name = view.findViewById(R.id.tv_name);
            tv_zuixinjia = view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = view.findViewById(R.id.tv_zhangfu);
            tv_zhangdie = view.findViewById(R.id.tv_zhangdie);
            divider1 = view.findViewById(R.id.divider1);
            divider2 = view.findViewById(R.id.divider2);
            return view;
        }

        @Override
        public void showData(View convertView, int position, StkDataResp.StkData.RepDataStkData itemData) {
            tv_name.setText(itemData.getZhongWenJianCheng());
            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), 0, "-");
            StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            StockUtil.setColorText(tv_zhangdie, itemData.getZhangDie(), 0, "");
            // divider2 is hidden at positions 2 and 5; the futures grid has three rows, so only
            // position 2 applies there.
            if (position == 2 || position == 5) {
                divider2.setVisibility(View.GONE);
            } else {
                divider2.setVisibility(View.VISIBLE);
            }
            // The first three cells get the lighter divider colour for divider1.
            if (position <= 2) {
                divider1.setBackgroundColor(getResources().getColor(R.color.divider_light));
            } else {
                divider1.setBackgroundColor(getResources().getColor(R.color.divider));
            }
        }
    }

    /**
     * Row for the four icon lists; icons are picked by row position, so each icon array must
     * follow the order of its HTTP list.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        ImageView icon;
        int[] icons;
        int length;

        /**
         * length is passed on as the last argument of setZuiXinJiaText for most rows.
         */
        public ListHolder(int[] icons, int length) {
            this.icons = icons;
            this.length = length;
        }

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.layout_item_quote_template_icon, null, false);
            tv_name = view.findViewById(R.id.tv_name);
            tv_zuixinjia = view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = view.findViewById(R.id.tv_zhangfu);
            icon = view.findViewById(R.id.iv_icon);

            return view;
        }

        @Override
        public void showData(View convertView, int position, StkDataResp.StkData.RepDataStkData itemData) {
            // Placeholder rows with no obj are not filled, so they show the inflated layout until
            // data arrives. A row with an obj always has its name set from the HTTP list.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                // These two names always get 4 as the price width, whatever the holder's length
                // is.
                if (!itemData.getZhongWenJianCheng().equals("美元指数") && !itemData.getZhongWenJianCheng().equals("美元/人民币")) {
                    StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-", length);
                    StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 2);
                } else {
                    StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-", 4);
                    StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 2);
                }
                // position must be below icons.length, which the fixed row counts in the
                // constructor ensure.
                icon.setImageResource(icons[position]);
            }
        }
    }
}
