/*
 * Shows a quote screen: a grid of fixed index codes, a grid of fixed futures codes, and four lists
 * whose codes come from an HTTP "global" call. requestData cancels any earlier work, then sends
 * stock-data requests over the Dzh channel, each tagged with a query id from qidHelper; replies
 * come back as WebSocketEvents and are routed to an adapter by matching that id. The four list
 * requests are sent only after the HTTP call returns, because they need the code lists it stores
 * in quote. Pull-to-refresh and a 101 event trigger requestData, onPause cancels everything, and
 * onResume re-requests if the HTTP call was cut off.
 */
package com.fenneno.app.fragment;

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

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.DzhStk;
import service.dzh.model.QidHelper;
import service.dzh.model.Stock;

/**
 * The constructor seeds every adapter with placeholder rows before initView binds them, so the
 * views are never empty and responses only overwrite existing rows.
 */
public class QuoteZhishuFragment extends BaseFragment {
    private static final String TAG = QuoteZhishuFragment.class.getSimpleName();
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    /**
     * Each key ("quote", "qihuo", "DZSP", "QQ", "RMB", "WHSC") gets its own query id. The code
     * relies on getQid returning the same id for the same key, because the id sent with a request
     * is later compared with dzh.Qid in onEvent.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    Subscription quoteSubscription;
    /**
     * Set in onPause when the HTTP subscription was still running, so onResume knows to request
     * the data again.
     */
    boolean quotePending;
    ScrollView scrollView;
    /**
     * The order here is the row order in quoteAdapter. QuoteHolder hides the divider after
     * positions 2 and 5, the last of each group of three among these six codes.
     */
    final String[] CODES_ZHISHU = {"SH000001", "SZ399001", "SZ399006", "SH000300", "SH000016", "SH000905"};
    final String[] CODES_QIHUO = {"SFIF0001", "SFIH0001", "SFIC0001"};

    GridViewCompat gv_qihuo;
    GridViewCompat gv_quote;
    ListViewCompat lvc_dzsp;
    ListViewCompat lvc_qq;
    ListViewCompat lvc_rmb;
    ListViewCompat lvc_whsc;
    /**
     * Indexed by the flag chosen in onEvent (1 QQ, 2 DZSP, 3 RMB, 4 WHSC), so slot 0 is not used.
     * A slot becomes true after that list's first refresh and is never reset.
     */
    boolean flush[] = new boolean[5];
    /**
     * Code lists from the HTTP call, keyed "DZSP", "QQ", "RMB" and "WHSC". Entries are only added
     * or replaced, never removed, so a failed later call can still reuse the last lists.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();
    /**
     * Latest stock data by code, filled from both "quote" and "qihuo" responses. It is never
     * cleared, so a code keeps its last values until a newer response replaces them.
     */
    Map<String, DzhStk.StkData.RepDataStkData> map = new HashMap<>();
    ListAdapter<DzhStk.StkData.RepDataStkData> quoteAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
        @Override
        public ListAdapter.ViewHolderBase createViewHolder() {
            return new QuoteHolder();
        }
    });

    ListAdapter<DzhStk.StkData.RepDataStkData> qihuoAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
        @Override
        public ListAdapter.ViewHolderBase createViewHolder() {
            return new QuoteHolder();
        }
    });

    ListAdapter<DzhStk.StkData.RepDataStkData> qqAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
        @Override
        public ListAdapter.ViewHolderBase createViewHolder() {

            // ListHolder shows icons[position], so this array needs at least as many entries as
            // qqAdapter has rows (9). The 2 passed below is the length argument for
            // setZuiXinJiaText.
            int[] res = new int[]{
                    R.drawable.tx_tab_analyst,
                    R.drawable.tx_tab_analyst,
                    R.drawable.tx_tab_analyst,
                    R.drawable.encn,
                    R.drawable.hk,
                    R.drawable.hkcn,
                    R.drawable.jacn,
                    R.drawable.kwl_titlebar_refresh,
                    R.drawable.ios_btn_left_checked

            };

            return new ListHolder(res, 2);
        }
    });
    ListAdapter<DzhStk.StkData.RepDataStkData> dzspAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
        @Override
        public ListAdapter.ViewHolderBase createViewHolder() {
            int[] res = new int[]{
                    R.drawable.au,
                    R.drawable.oh_welcom,
                    R.drawable.cursor,
                    R.drawable.ai,
                    R.drawable.zn,

            };

            return new ListHolder(res, 2);
        }
    });
    ListAdapter<DzhStk.StkData.RepDataStkData> rmbAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
        @Override
        public ListAdapter.ViewHolderBase createViewHolder() {

            int[] res = new int[]{
                    R.drawable.cnus,
                    R.drawable.us,
                    R.drawable.euus,
                    R.drawable.hkus,
                    R.drawable.aucn,
                    R.drawable.cacn,
                    R.drawable.jaus,
                    R.drawable.enus
            };

            return new ListHolder(res, 4);
        }
    });
    ListAdapter<DzhStk.StkData.RepDataStkData> whscAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
        @Override
        public ListAdapter.ViewHolderBase createViewHolder() {
            int[] res = new int[]{
                    R.drawable.tx_tab_analyst,
                    R.drawable.fade_kline,
                    R.drawable.eucn,
                    R.drawable.ko,
                    R.drawable.ic_arrow_down,
                    R.drawable.caus,
                    R.drawable.auus
            };

            return new ListHolder(res, 4);
        }
    });

    /**
     * Index and futures rows start with their codes, so onEvent can match them by getObj. The four
     * list adapters start with empty-code rows that onEvent fills by position, and ListHolder
     * draws nothing for a row until its code is set.
     */
    public QuoteZhishuFragment() {

        for (int i = 0; i < CODES_ZHISHU.length; i++) {
            quoteAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(CODES_ZHISHU[i]));
        }
        for (int i = 0; i < CODES_QIHUO.length; i++) {
            qihuoAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(CODES_QIHUO[i]));
        }
        // These counts (9, 5, 8, 7) match the icon arrays of the holders below. List entries
        // beyond a count are dropped by the size check in onEvent.
        for (int i = 0; i < 9; i++) {
            qqAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

        for (int i = 0; i < 5; i++) {
            dzspAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
        for (int i = 0; i < 8; i++) {
            rmbAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

        for (int i = 0; i < 7; i++) {
            whscAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_us;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);
        gv_quote = (GridViewCompat) view.findViewById(R.id.tv_quote_cn_zf5min);
        gv_quote.setAdapter(quoteAdapter);
        gv_quote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name and code come from the row as it currently stands, which onEvent may
                // have overwritten since the constructor set it.
                StockActivity.startZhishu(getActivity(),
                        quoteAdapter.getDataList().get(position).getZhongWenJianCheng(),
                        quoteAdapter.getDataList().get(position).getObj()
                );

            }
        });
        gv_qihuo = (GridViewCompat) view.findViewById(R.id.tv_quote_us_daozhi);
        gv_qihuo.setAdapter(qihuoAdapter);
        gv_qihuo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startQihuo(getActivity(),
                        qihuoAdapter.getDataList().get(position).getZhongWenJianCheng(),
                        qihuoAdapter.getDataList().get(position).getObj()
                );

            }
        });

        lvc_qq = (ListViewCompat) view.findViewById(R.id.lvc_ah);
        lvc_qq.setAdapter(qqAdapter);
        lvc_qq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All four lists open StockActivity.start with the same last argument 2. The two
                // grids use their own starters instead.
                StockActivity.start(getActivity(),
                        qqAdapter.getDataList().get(position).getZhongWenJianCheng(),
                        qqAdapter.getDataList().get(position).getObj(),
                        2
                );

            }
        });
        lvc_dzsp = (ListViewCompat) view.findViewById(R.id.lvc_main);
        lvc_dzsp.setAdapter(dzspAdapter);
        lvc_dzsp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(),
                        dzspAdapter.getDataList().get(position).getZhongWenJianCheng(),
                        dzspAdapter.getDataList().get(position).getObj(),
                        2
                );

            }
        });

        lvc_rmb = (ListViewCompat) view.findViewById(R.id.lvc_qq);
        lvc_rmb.setAdapter(rmbAdapter);
        lvc_rmb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(),
                        rmbAdapter.getDataList().get(position).getZhongWenJianCheng(),
                        rmbAdapter.getDataList().get(position).getObj(),
                        2
                );

            }
        });


        lvc_whsc = (ListViewCompat) view.findViewById(R.id.lvc_dzsp);
        lvc_whsc.setAdapter(whscAdapter);
        lvc_whsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(),
                        whscAdapter.getDataList().get(position).getZhongWenJianCheng(),
                        whscAdapter.getDataList().get(position).getObj(),
                        2
                );

            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Stops a horizontal swipe from starting a pull-to-refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while scrollView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // Starts a refresh at once. This runs onRefreshBegin and so requestData, which is how the
        // first load happens.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Events are received only between onResume and onPause, so responses that arrive while
        // the fragment is paused never reach the views.
        BusProvider.getInstance().register(this);
        // Requests again only if onPause interrupted the HTTP call. A completed load is not
        // repeated on every resume.
        if (quotePending) {
            quotePending = false;
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This must run before cancel(). Once unsubscribe() has run, isUnsubscribed() is true and
        // the pending state would be lost.
        quotePending = quoteSubscription != null && !quoteSubscription.isUnsubscribed();
        cancel();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Stops the HTTP subscription and all six Dzh queries. requestData calls this first, so
     * repeated pulls do not leave earlier queries running alongside new ones.
     */
    public void cancel() {
        if (quoteSubscription != null) {
            quoteSubscription.unsubscribe();
        }
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("qihuo"));
        DzhConsts.dzh_cancel(qidHelper.getQid("DZSP"));
        DzhConsts.dzh_cancel(qidHelper.getQid("QQ"));
        DzhConsts.dzh_cancel(qidHelper.getQid("RMB"));
        DzhConsts.dzh_cancel(qidHelper.getQid("WHSC"));
    }

    public void requestData() {
        cancel();
        // The index and futures codes are fixed, so these two requests go out at once. The four
        // list requests below must wait for the HTTP result.
        DzhConsts.dzh_stkdata(StockUtil.formatCode(CODES_ZHISHU), 0, 1, qidHelper.getQid("quote"));
        DzhConsts.dzh_stkdata(StockUtil.formatCode(CODES_QIHUO), 0, 1, qidHelper.getQid("qihuo"));
        // onCompleted and the error handler end the pull-to-refresh and show the content.
        quoteSubscription = StockApi.defaultService(getApplication()).quote("global")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Map<String, List<Stock>>>() {
                    @Override
                    public void call(Map<String, List<Stock>> map) {
                        // A null result keeps the previous lists. The requests below then reuse
                        // whatever quote already holds.
                        if (map != null) {
                            quote.putAll(map);
                        }

                        // This runs on the main thread because of observeOn. Each key's list is
                        // sent under its own query id, which onEvent later uses to pick the
                        // adapter.
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("DZSP")), 0, 1, qidHelper.getQid("DZSP"));
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("QQ")), 0, 1, qidHelper.getQid("QQ"));
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("RMB")), 0, 1, qidHelper.getQid("RMB"));
                        DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("WHSC")), 0, 1, qidHelper.getQid("WHSC"));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Trace.e(throwable);
                        // After a failure, the lists are requested again only if some earlier call
                        // filled quote. On a first-load failure, only the fixed index and futures
                        // requests stay active.
                        if (!quote.isEmpty()) {
                            DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("DZSP")), 0, 1, qidHelper.getQid("DZSP"));
                            DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("QQ")), 0, 1, qidHelper.getQid("QQ"));
                            DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("RMB")), 0, 1, qidHelper.getQid("RMB"));
                            DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("WHSC")), 0, 1, qidHelper.getQid("WHSC"));
                        }
                        progressLayout.showContent();
                        mPtrFrame.refreshComplete();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        progressLayout.showContent();
                        mPtrFrame.refreshComplete();

                    }
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        // State 101 starts a full new request. State 102 carries a JSON payload that is parsed
        // once as DzhResp to read Err and Qid, then parsed again as DzhStk in the matching branch.
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102:
                // The content view is shown for any 102 payload, even one whose Err is nonzero or
                // that fails to parse.
                progressLayout.showContent();
                try {
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    // Responses with a nonzero Err are ignored and leave all rows unchanged.
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("quote"))) {//A股
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            // Response entries are merged into map by code, then copied into the
                            // grid rows whose code matches. For example, a reply holding only
                            // SH000001 updates row 0, and the other five rows keep their old
                            // values.
                            for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                map.put(data.getObj(), data);
                            }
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
                        } else if (dzh.Qid.equals(qidHelper.getQid("qihuo"))) {
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                map.put(data.getObj(), data);
                            }
                            for (DzhStk.StkData.RepDataStkData item : qihuoAdapter.getDataList()) {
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
                            qihuoAdapter.notifyDataSetChanged();
                        } else if (dzh.Qid.equals(qidHelper.getQid("QQ"))
                                || dzh.Qid.equals(qidHelper.getQid("quote"))
                                || dzh.Qid.equals(qidHelper.getQid("qihuo"))
                                || dzh.Qid.equals(qidHelper.getQid("DZSP"))
                                || dzh.Qid.equals(qidHelper.getQid("RMB"))
                                || dzh.Qid.equals(qidHelper.getQid("WHSC"))) {
                            // Because the "quote" and "qihuo" ids were handled above, the id here
                            // is one of QQ, DZSP, RMB or WHSC, and the final else stands for WHSC.
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            ListAdapter<DzhStk.StkData.RepDataStkData> mAdapter = null;
                            List<Stock> list = null;
                            int flag = 1;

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

                            // index follows the position in the HTTP code list, not in the
                            // response. For list [A, B, C] and a reply holding only C, just row 2
                            // is written and rows 0 and 1 keep their earlier values. The displayed
                            // name comes from the HTTP list's getName, not from the reply.
                            int index = 0;
                            if (stkData != null
                                    && stkData.getData() != null
                                    && stkData.getData().getRepDataStkData() != null) {
                                // If quote has no list for this key, list is null, the loop
                                // throws, and the catch below logs the error.
                                for (Stock payloadBean : list) {
                                    for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                        if (payloadBean.getObj().equals(data.getObj()) && mAdapter.getDataList().size() > index) {
                                            mAdapter.getDataList().get(index).setObj(data.getObj());
                                            mAdapter.getDataList().get(index).setShiFouTingPai(data.getShiFouTingPai());
                                            mAdapter.getDataList().get(index).setZhangFu(data.getZhangFu());
                                            mAdapter.getDataList().get(index).setZuiXinJia(data.getZuiXinJia());
                                            mAdapter.getDataList().get(index).setZhangDie(data.getZhangDie());
                                            mAdapter.getDataList().get(index).setZhongWenJianCheng(payloadBean.getName());
                                            mAdapter.getDataList().get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                                        }
                                    }
                                    index++;
                                }

                                // Refresh at most once per second, except for the first update of each list
                                if (System.currentTimeMillis() - lastTime > 1000 || !flush[flag]) {
                                    flush[flag] = true;
                                    lastTime = System.currentTimeMillis();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse error or missing field drops this one event. Rows already updated
                    // stay as they are.
                    Trace.e(TAG, "", e);
                }

                break;
        }


    }

    /**
     * Time of the last list refresh in onEvent. It starts at 0, so the first comparison always
     * passes the one-second test.
     */
    long lastTime;

    /**
     * Used by both grids, quote and qihuo. Its divider logic assumes the six-row layout of the
     * index grid.
     */
    public class QuoteHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {

        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        TextView tv_zhangdie;
        View divider1;
        View divider2;


        @Override
        public View createView(LayoutInflater inflater) {
            final View view = inflater.inflate(R.layout.kwlopen_video_session, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            tv_zhangdie = (TextView) view.findViewById(R.id.tv_ad);
            divider1 = view.findViewById(R.id.app_bar_layout);
            divider2 = view.findViewById(R.id.divider1);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            tv_name.setText(itemData.getZhongWenJianCheng());
            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), 0, "-");
            StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            StockUtil.setColorText(tv_zhangdie, itemData.getZhangDie(), 0, "");
            // Positions 2 and 5 are the last in each group of three, so the divider after them is
            // hidden. Every other position shows it.
            if (position == 2 || position == 5) {
                divider2.setVisibility(View.GONE);
            } else {
                divider2.setVisibility(View.VISIBLE);
            }
            // Positions 0–2 get divider_gray and positions from 3 on get the other color, so the
            // first group looks different from the rest.
            if (position <= 2) {
                divider1.setBackgroundColor(getResources().getColor(R.color.divider_gray));
            } else {
                divider1.setBackgroundColor(getResources().getColor(R.color.dim_foreground_material_light));
            }

        }

    }

    /**
     * Holder for the four lists. It pairs each row position with an icon and uses a per-list
     * length argument when formatting the price.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {

        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        ImageView icon;
        int[] icons;
        int length;

        /**
         * icons is indexed by row position. length is passed as the last argument of
         * setZuiXinJiaText for every instrument except the two named in showData.
         */
        public ListHolder(int[] icons, int length) {
            this.icons = icons;
            this.length = length;
        }

        @Override
        public View createView(LayoutInflater inflater) {
            final View view = inflater.inflate(R.layout.layout_item_quote, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            icon = (ImageView) view.findViewById(R.id.tv_fz);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            // Rows whose code is still empty are placeholders from the constructor and are left
            // undrawn until onEvent fills them.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                // These two names always use 4 as the price argument, whatever length this holder
                // was given. All other rows use length.
                if (itemData.getZhongWenJianCheng().equals("美元指数") || itemData.getZhongWenJianCheng().equals("美元/人民币")) {
                    StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-", 4);
                    StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 2);
                } else {
                    StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-", length);
                    StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 2);
                }
                // position must stay below icons.length. The placeholder counts in the constructor
                // keep it within range.
                icon.setImageResource(icons[position]);
            }
        }

    }
}
