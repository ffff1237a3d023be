/*
 * Shows five fixed-size lists of global quotes, each filled by its own push subscription.
 * requestData fetches the symbol lists for the keys MAIN, QQ, DZSP, RMB and WHSC from StockApi
 * into quote. It then asks DzhConsts to push stock data for each key under a qid taken from
 * qidHelper. Pushes arrive as WebSocketEvent on the main thread, only while the fragment is
 * registered between onResume and onPause. onEvent matches each push's qid to one adapter and
 * copies fields into that adapter's pre-filled rows, in the order of the key's symbol list.
 * Pull-to-refresh, resume after a pause and a state 101 event all re-run requestData, and cancel
 * drops the subscriptions.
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
import service.dzh.model.DzhStk.StkData.RepDataStkData;
import service.dzh.model.QidHelper;
import service.dzh.model.Stock;

public class QuoteHQFragment extends BaseFragment {
    private static final String TAG = QuoteHQFragment.class.getSimpleName();
    ScrollView scrollView;
    /**
     * One qid per string key. The same key is used to subscribe, to cancel and to recognise
     * pushes, so matching in onEvent relies on getQid returning the same id for a key every time.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    /**
     * Indexed by the flag set in onEvent: 0 MAIN, 1 QQ, 2 DZSP, 3 RMB, 4 WHSC. A false entry lets
     * that list's first push refresh the view regardless of the shared two-second throttle.
     */
    boolean[] flush = new boolean[5];
    ProgressLayout progressLayout;
    ListViewCompat lvc_main;
    ListViewCompat lvc_qq;
    ListViewCompat lvc_dzsp;
    ListViewCompat lvc_rmb;
    ListViewCompat lvc_whsc;
    /**
     * Symbol lists per key from the StockApi call. The order of each list decides which adapter
     * row a pushed symbol lands in, and getName supplies the row's displayed name.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();

    Map<String, RepDataStkData> map = new HashMap<>();

    /**
     * Main list adapter. Each holder gets the six icons below, indexed by row position, and passes
     * 2 as the length argument to setZuiXinJiaText.
     */
    ListAdapter<RepDataStkData> mainAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>() {
        @Override
        public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder() {
            int[] res = new int[]{
                    R.drawable.tx_tab_analyst,
                    R.drawable.hkcn,
                    R.drawable.au,
                    R.drawable.oh_welcom,
                    R.drawable.tx_tab_analyst,
                    R.drawable.cnus,
            };
            return new ListHolder(res, 2);
        }
    });
    ListAdapter<RepDataStkData> qqAdapter;
    ListAdapter<RepDataStkData> dzspAdapter;
    ListAdapter<RepDataStkData> rmbAdapter;
    ListAdapter<RepDataStkData> whscAdapter;

    PtrClassicFrameLayout mPtrFrame;

    {
        // Rows are created once here and never added or removed. onEvent only overwrites existing
        // rows, so this count, six, caps how many MAIN symbols can show and matches the icon array
        // length.
        for (int i = 0; i < 6; i++) {
            mainAdapter.getDataList().add(new RepDataStkData(""));
        }
    }

    {
        qqAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder() {
                int[] res = new int[]{
                        R.drawable.tx_tab_analyst,
                        R.drawable.tx_tab_analyst,
                        R.drawable.tx_tab_analyst,
                        R.drawable.encn,
                        R.drawable.hk,
                        R.drawable.hkcn,
                        R.drawable.jacn,
                        R.drawable.kwl_titlebar_refresh,
                        R.drawable.ios_btn_left_checked,
                };
                return new ListHolder(res, 2);
            }
        });
        // Nine QQ rows, one per icon above, so icons[position] in showData stays in range.
        for (int i = 0; i < 9; i++) {
            qqAdapter.getDataList().add(new RepDataStkData(""));
        }
    }

    {
        dzspAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder() {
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
        // Five DZSP rows, matching the five icons.
        for (int i = 0; i < 5; i++) {
            dzspAdapter.getDataList().add(new RepDataStkData(""));
        }
    }

    {
        rmbAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder() {
                int[] res = new int[]{
                        R.drawable.cnus,
                        R.drawable.us,
                        R.drawable.euus,
                        R.drawable.hkus,
                        R.drawable.aucn,
                        R.drawable.cacn,
                        R.drawable.jaus,
                        R.drawable.enus,
                };
                // RMB rows pass 4 as the length argument rather than 2.
                return new ListHolder(res, 4);
            }
        });
        // Eight RMB rows, matching the eight icons.
        for (int i = 0; i < 8; i++) {
            rmbAdapter.getDataList().add(new RepDataStkData(""));
        }
    }

    {
        whscAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder() {
                int[] res = new int[]{
                        R.drawable.tx_tab_analyst,
                        R.drawable.fade_kline,
                        R.drawable.eucn,
                        R.drawable.ko,
                        R.drawable.ic_arrow_down,
                        R.drawable.caus,
                        R.drawable.auus,
                };
                return new ListHolder(res, 4);
            }
        });
        // Seven WHSC rows, matching the seven icons.
        for (int i = 0; i < 7; i++) {
            whscAdapter.getDataList().add(new RepDataStkData(""));
        }
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_hk;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);
        lvc_main = (ListViewCompat) view.findViewById(R.id.tv_quote_hk_ah);
        lvc_main.setAdapter(mainAdapter);
        // Position indexes straight into the adapter's fixed data list. A row that no push has
        // filled yet still opens StockActivity with whatever name and obj it holds.
        lvc_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), mainAdapter.getDataList().get(position).getZhongWenJianCheng(), mainAdapter.getDataList().get(position).getObj(), 2);
            }
        });
        lvc_qq = (ListViewCompat) view.findViewById(R.id.lvc_ah);
        lvc_qq.setAdapter(qqAdapter);
        lvc_qq.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), qqAdapter.getDataList().get(position).getZhongWenJianCheng(), qqAdapter.getDataList().get(position).getObj(), 2);
            }
        });
        lvc_dzsp = (ListViewCompat) view.findViewById(R.id.lvc_main);
        lvc_dzsp.setAdapter(dzspAdapter);
        lvc_dzsp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), dzspAdapter.getDataList().get(position).getZhongWenJianCheng(), dzspAdapter.getDataList().get(position).getObj(), 2);
            }
        });
        lvc_rmb = (ListViewCompat) view.findViewById(R.id.lvc_qq);
        lvc_rmb.setAdapter(rmbAdapter);
        lvc_rmb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), rmbAdapter.getDataList().get(position).getZhongWenJianCheng(), rmbAdapter.getDataList().get(position).getObj(), 2);
            }
        });
        lvc_whsc = (ListViewCompat) view.findViewById(R.id.lvc_dzsp);
        lvc_whsc.setAdapter(whscAdapter);
        lvc_whsc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), whscAdapter.getDataList().get(position).getZhongWenJianCheng(), whscAdapter.getDataList().get(position).getObj(), 2);
            }
        });
        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        // Looked up through the fragment rather than the inflated view passed in.
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // A horizontal drag does not start a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
        // 标识刷新对象
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Drops the current subscriptions before requestData subscribes again, so one pull
                // does not leave duplicate push streams.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is only allowed when the scroll view can no longer scroll up, as decided
                // by the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // Triggers onRefreshBegin, which makes the first load. That is why the first onResume,
        // with paused still false, does not request again.
        mPtrFrame.autoRefresh();
    }

    public QuoteHQFragment() {

    }

    /**
     * Set in onPause so the next onResume knows its subscriptions were cancelled and must be
     * re-created.
     */
    boolean paused;

    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause. Pushes are cancelled on pause
        // and re-subscribed on resume. A pull or a state 101 event also re-subscribes.
        BusProvider.getInstance().register(this);
        if (paused) {
            paused = false;
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Cancelled before unregistering, so no further pushes are requested while the fragment
        // cannot receive them.
        cancel();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Cancels the five list keys plus the key "quote".
     */
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("DZSP"));
        DzhConsts.dzh_cancel(qidHelper.getQid("MAIN"));
        DzhConsts.dzh_cancel(qidHelper.getQid("QQ"));
        DzhConsts.dzh_cancel(qidHelper.getQid("RMB"));
        DzhConsts.dzh_cancel(qidHelper.getQid("WHSC"));
    }

    public void requestData() {
        StockApi.defaultService(getApplication())
                .quote("global").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp != null) {
                        // Merges into quote. A key missing from the new response keeps its earlier
                        // list. A null response leaves quote as it was and still re-subscribes
                        // with those lists.
                        quote.putAll(resp);
                    }
                    // One push subscription per key, each built from that key's symbols formatted
                    // by StockUtil. The qid passed here is what onEvent later compares against.
                    DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("DZSP")), 0, 1, qidHelper.getQid("DZSP"));
                    DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("MAIN")), 0, 1, qidHelper.getQid("MAIN"));
                    DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("QQ")), 0, 1, qidHelper.getQid("QQ"));
                    DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("RMB")), 0, 1, qidHelper.getQid("RMB"));
                    DzhConsts.dzh_stkdata(StockUtil.formatCode(quote.get("WHSC")), 0, 1, qidHelper.getQid("WHSC"));
                }, throwable -> {
                    Trace.e(throwable);
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                }, () -> {
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        // Only states 101 and 102 are handled. Any other state is ignored.
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102:
                // Any 102 event hides the progress view, even one whose qid belongs to another
                // screen.
                progressLayout.showContent();
                try {
                    // The payload is parsed twice: first as DzhResp to read Err and Qid, then as
                    // DzhStk for the rows only once the qid is known to be ours.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    // A nonzero Err or an unknown qid drops the event. A null Qid throws and is
                    // logged by the catch below.
                    if (dzh.Err == 0 && (dzh.Qid.equals(qidHelper.getQid("MAIN"))
                            || dzh.Qid.equals(qidHelper.getQid("QQ"))
                            || dzh.Qid.equals(qidHelper.getQid("DZSP"))
                            || dzh.Qid.equals(qidHelper.getQid("RMB"))
                            || dzh.Qid.equals(qidHelper.getQid("WHSC")))) {
                        DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                        int flag;
                        ListAdapter<RepDataStkData> mAdapter;
                        List<Stock> list;
                        if (dzh.Qid.equals(qidHelper.getQid("MAIN"))) {
                            flag = 0;
                            mAdapter = mainAdapter;
                            list = quote.get("MAIN");
                        } else if (dzh.Qid.equals(qidHelper.getQid("QQ"))) {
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
                        // Row index equals the position of the symbol in the key's list, not the
                        // position in the push payload.
                        int index = 0;
                        if (stkData != null && stkData.getData() != null
                                && stkData.getData().getRepDataStkData() != null) {
                            // Example: list [A, B, C] and a push carrying C then A. Row 0 gets A,
                            // row 2 gets C, and row 1 keeps its old values. A null list for the
                            // key throws and is logged.
                            for (Stock payloadBean : list) {
                                for (RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                    if (payloadBean.getObj().equals(data.getObj())) {
                                        // Symbols past the pre-filled row count are dropped
                                        // silently.
                                        if (mAdapter.getDataList().size() > index) {
                                            mAdapter.getDataList().get(index).setObj(data.getObj());
                                            mAdapter.getDataList().get(index).setShiFouTingPai(data.getShiFouTingPai());
                                            mAdapter.getDataList().get(index).setZhangFu(data.getZhangFu());
                                            mAdapter.getDataList().get(index).setZuiXinJia(data.getZuiXinJia());
                                            mAdapter.getDataList().get(index).setZhangDie(data.getZhangDie());
                                            // The displayed name comes from the quote list entry,
                                            // not from the pushed data.
                                            mAdapter.getDataList().get(index).setZhongWenJianCheng(payloadBean.getName());
                                            mAdapter.getDataList().get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                                        }
                                    }
                                }
                                index++;
                            }
                            // lastTime is shared by all five lists. Example: a DZSP push at 0 ms
                            // notifies, because flush[2] is false. A MAIN push at 500 ms notifies,
                            // because flush[0] is false. A DZSP push at 1500 ms only mutates rows,
                            // since 1500 is not over 2000. A push at 2600 ms notifies again.
                            if (System.currentTimeMillis() - lastTime > 2000 || !flush[flag]) {
                                flush[flag] = true;
                                lastTime = System.currentTimeMillis();
                                // Rows are mutated even when this is skipped, so the next notify
                                // or a rebind on scroll shows the newer values.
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
     * Time of the last notify across all lists, in ms. It starts at 0, so the first push always
     * passes the time test.
     */
    long lastTime;

    /**
     * Row holder that knows its row's icon through the list's icon array. length is forwarded to
     * StockUtil.setZuiXinJiaText for every row except the two names matched in showData.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<RepDataStkData> {
        int[] icons;
        int length;

        public ListHolder(int[] icons, int length) {
            this.icons = icons;
            this.length = length;
        }

        TextView tv_name;

        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        ImageView icon;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            // Inflated without a parent. The adapter base class owns attaching and reusing the
            // view.
            View view = layoutInflater.inflate(R.layout.layout_item_quote, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            // The latest-price text goes into the view with id ll_sub and the zhangfu text into
            // tv_code, as the ids stand.
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            icon = (ImageView) view.findViewById(R.id.tv_fz);
            return view;
        }

        @Override
        public void showData(View view, int position, RepDataStkData itemData) {
            // Rows whose obj is empty are left untouched, including their icon, so a recycled view
            // keeps its previous content until a push fills the row.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                // For these two exact names the last argument to setZuiXinJiaText is 4 instead of
                // the holder's length. setZhangfuText gets 2 in both branches.
                if (itemData.getZhongWenJianCheng().equals("美元指数") || itemData.getZhongWenJianCheng().equals("美元/人民币")) {
                    StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-", 4);
                    StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 2);
                } else {
                    StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-", length);
                    StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 2);
                }
                // The position must stay below icons.length. This holds because each adapter's row
                // count equals its icon array length.
                icon.setImageResource(icons[position]);
            }
        }
    }
}
