/*
 * Shows a US market quote screen: a grid of three index rows and three six-row stock lists, filled
 * from pushed socket data. Pull-to-refresh, resume and a socket event with state 101 all lead to
 * requestData. That method subscribes the indexes directly, and first fetches the three category
 * code lists over REST before subscribing each list ordered by ZhangFu. Pushed replies reach
 * onEvent on the main thread through the event bus and are routed by request id from qidHelper to
 * the matching adapter, whose placeholder rows are updated in place. The bus is registered only
 * between onResume and onPause, and cancel drops the four subscriptions on pause and before every
 * refresh.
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

public class QuoteUSFragment extends BaseFragment {

    private static final String TAG = QuoteUSFragment.class.getSimpleName();

    /**
     * One helper, keyed by this class's tag, supplies the request ids for "quote", "CN", "TECH"
     * and "DJ". cancel, requestData and onEvent must use the same four keys or replies will not be
     * routed to any adapter.
     */
    QidHelper qidHelper = new QidHelper(TAG);

    /**
     * Order matters: QuoteHolder labels rows by position with a three-name array in this same
     * order, so adding or reordering codes here needs the same change there.
     */
    final String[] quoteCode = new String[]{"IXDJIA", "IXNDX", "IXSPX"};
    /**
     * Maps a category key ("CN", "TECH", "DJ") to the stock list returned by the REST quote call.
     * putAll keeps older lists when a later response lacks a key.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();

    /**
     * Holds the latest pushed index rows keyed by getObj. It is never cleared, so an index absent
     * from one push keeps showing its last values.
     */
    Map<String, DzhStk.StkData.RepDataStkData> map = new HashMap<>();
    //指数行情
    ListAdapter<DzhStk.StkData.RepDataStkData> quoteAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<DzhStk.StkData.RepDataStkData>() {
        @Override
        public ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> createViewHolder() {
            return new QuoteHolder();
        }
    });

    //"CN" 列表
    ListAdapter<DzhStk.StkData.RepDataStkData> zggAdapter;
    //"TECH" 列表
    ListAdapter<DzhStk.StkData.RepDataStkData> mgkjgAdapter;
    //"DJ" 列表
    ListAdapter<DzhStk.StkData.RepDataStkData> dzcfgAdapter;

    /**
     * Adapters are filled with placeholders before any view exists, so the grid and lists have
     * fixed-size rows from the start. onEvent only updates these objects in place and never adds
     * or removes rows.
     */
    public QuoteUSFragment() {
        // Each index placeholder carries its code, which is what onEvent matches pushed data
        // against and why the grid click needs no empty check.
        for (int i = 0; i < quoteCode.length; i++) {
            quoteAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(quoteCode[i]));
        }

        zggAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<DzhStk.StkData.RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> createViewHolder() {
                return new ListHolder();
            }
        });

        // Six blank rows fix each list's length: onEvent copies only as many pushed entries as
        // there are rows, so a push of ten stocks shows just the first six.
        for (int i = 0; i < 6; i++) {
            zggAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

        mgkjgAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<DzhStk.StkData.RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> createViewHolder() {
                return new ListHolder();
            }
        });

        for (int i = 0; i < 6; i++) {
            mgkjgAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

        dzcfgAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<DzhStk.StkData.RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> createViewHolder() {
                return new ListHolder();
            }
        });

        for (int i = 0; i < 6; i++) {
            dzcfgAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

    }


    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_other;
    }


    ProgressLayout progressLayout;
    GridViewCompat gv_quote;

    ListViewCompat lvc_zgg;
    ListViewCompat lvc_mgkjg;
    ListViewCompat lvc_dzcfg;
    ScrollView scrollView;
    PtrClassicFrameLayout mPtrFrame;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);

        //=============指数行情
        gv_quote = (GridViewCompat) view.findViewById(R.id.tv_quote_cn_zf5min);
        gv_quote.setAdapter(quoteAdapter);

        // Opens the chosen index with the code stored at construction, so a tap works even before
        // any push has filled in the name.
        gv_quote.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                StockActivity.start(getActivity(), quoteAdapter.getDataList().get(i).getZhongWenJianCheng(), quoteAdapter.getDataList().get(i).getObj(), 2);
            }
        });

        //=============CN
        lvc_zgg = (ListViewCompat) view.findViewById(R.id.gv_hyzf5);
        lvc_zgg.setAdapter(zggAdapter);

        lvc_zgg.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                // Rows still holding a blank placeholder have an empty getObj and are ignored
                // until a push fills them.
                if (TextUtils.isEmpty(zggAdapter.getDataList().get(i).getObj())) {
                    return;
                }
                StockActivity.start(getActivity(), zggAdapter.getDataList().get(i).getZhongWenJianCheng(), zggAdapter.getDataList().get(i).getObj(), 2);
            }
        });

        //=============TECH
        lvc_mgkjg = (ListViewCompat) view.findViewById(R.id.lvc_zgg);
        lvc_mgkjg.setAdapter(mgkjgAdapter);

        lvc_mgkjg.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                if (TextUtils.isEmpty(mgkjgAdapter.getDataList().get(i).getObj())) {
                    return;
                }
                StockActivity.start(getActivity(), mgkjgAdapter.getDataList().get(i).getZhongWenJianCheng(), mgkjgAdapter.getDataList().get(i).getObj(), 2);
            }
        });

        //=============DJ
        lvc_dzcfg = (ListViewCompat) view.findViewById(R.id.lvc_mgkjg);
        lvc_dzcfg.setAdapter(dzcfgAdapter);
        lvc_dzcfg.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                if (TextUtils.isEmpty(dzcfgAdapter.getDataList().get(i).getObj())) {
                    return;
                }
                StockActivity.start(getActivity(), dzcfgAdapter.getDataList().get(i).getZhongWenJianCheng(), dzcfgAdapter.getDataList().get(i).getObj(), 2);
            }
        });

        scrollView = (ScrollView) view.findViewById(R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Each refresh cancels the four ids before requestData issues them again, so requestData
        // starts with none of these ids active.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks the ScrollView instead of the frame's content, so a pull starts a refresh
                // only when the page is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // The first automatic refresh calls onRefreshBegin, which is how the initial data request
        // is made.
        mPtrFrame.autoRefresh();

    }


    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // Subscriptions cancelled in onPause are issued again through the pull-to-refresh path.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering first means pushes that are still in flight after the cancel are not
        // delivered to this fragment while it is paused.
        BusProvider.getInstance().unregister(this);
        cancel();
    }

    /**
     * Called on pause and before each refresh; it must use the same keys as requestData and
     * onEvent.
     */
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("CN"));
        DzhConsts.dzh_cancel(qidHelper.getQid("DJ"));
        DzhConsts.dzh_cancel(qidHelper.getQid("TECH"));
    }

    public void requestData() {
        // The index subscription goes out at once, independent of the REST call, so the grid can
        // fill even if the category fetch fails.
        DzhConsts.dzh_stkdata(StockUtil.formatCode(quoteCode)
                , 0, 1, qidHelper.getQid("quote"));

        StockApi.defaultService(getApplication())
                .quote("us")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp != null) {
                        quote.putAll(resp);
                    }

                    // Each list asks for its codes ordered by ZhangFu, and that reply order
                    // decides which stock lands in which of the six rows.
                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("CN")), "ZhangFu", true, 0, 1, qidHelper.getQid("CN"));
                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("TECH")), "ZhangFu", true, 0, 1, qidHelper.getQid("TECH"));
                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("DJ")), "ZhangFu", true, 0, 1, qidHelper.getQid("DJ"));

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
        // State 101 reissues every subscription without cancelling first, state 102 carries a
        // reply payload, and any other state is ignored.
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102:
                // The loading view is dismissed on any 102 event, even one whose id belongs to no
                // list here or whose parse fails.
                progressLayout.showContent();
                try {
                    // The payload is parsed twice: first only far enough to read Err and Qid, then
                    // as DzhStk once the id shows it holds stock rows. A null result or missing
                    // field throws and is logged by the catch below.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    if (dzh.Err == 0) {
                        // Grid reply: rows are matched by code, not position, so the reply may
                        // list the indexes in any order or omit some.
                        if (dzh.Qid.equals(qidHelper.getQid("quote"))) {
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);

                            for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                map.put(data.getObj(), data);
                            }

                            for (DzhStk.StkData.RepDataStkData item : quoteAdapter.getDataList()) {
                                // A match needs the pushed getObj to equal the stored code
                                // exactly. For example, a reply holding only a row for IXNDX
                                // updates the second grid item and leaves the other two unchanged.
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

                        }

                        // List reply: unlike the grid, rows are copied by position, so row i
                        // always shows the i-th stock in the sorted reply.
                        if (dzh.Qid.equals(qidHelper.getQid("CN")) || dzh.Qid.equals(qidHelper.getQid("DJ")) || dzh.Qid.equals(qidHelper.getQid("TECH"))) {

                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);

                            // Given the check above, any id reaching the final else branch must be
                            // the TECH id.
                            ListAdapter<DzhStk.StkData.RepDataStkData> mAdapter;
                            if (dzh.Qid.equals(qidHelper.getQid("CN"))) {
                                mAdapter = zggAdapter;
                            } else if (dzh.Qid.equals(qidHelper.getQid("DJ"))) {
                                mAdapter = dzcfgAdapter;
                            } else {
                                mAdapter = mgkjgAdapter;
                            }

                            if (stkData != null && stkData.getData() != null && stkData.getData().getRepDataStkData() != null) {

                                // Looping over adapter rows, not reply rows, caps updates at six.
                                // With a four-entry reply, rows 0 to 3 are overwritten and rows 4
                                // and 5 keep earlier values or stay blank.
                                for (int i = 0; i < mAdapter.getDataList().size(); i++) {
                                    if (i < stkData.getData().getRepDataStkData().size()) {
                                        mAdapter.getDataList().get(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                        mAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                        mAdapter.getDataList().get(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                        mAdapter.getDataList().get(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                        mAdapter.getDataList().get(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                        mAdapter.getDataList().get(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    }
                                }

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
     * Binds one index row. showData names the row by position from a fixed three-name array, so it
     * suits only the three-item grid adapter; a fourth item would index past the array.
     */
    public class QuoteHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {

        View divider1, divider2;

        TextView tv_name;

        TextView tv_zuixinjia;//最新价
        TextView tv_zhangdie;//涨跌额
        TextView tv_zhangfu;//涨幅

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.kwlopen_video_session, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            tv_zhangdie = (TextView) view.findViewById(R.id.tv_ad);

            divider1 = view.findViewById(R.id.app_bar_layout);
            divider2 = view.findViewById(R.id.divider1);
            // The first divider is always hidden; only divider2 is toggled per row in showData.
            divider1.setVisibility(View.GONE);

            return view;
        }

        @Override
        public void showData(View view, int position, DzhStk.StkData.RepDataStkData itemData) {

            String[] name = new String[]{"道琼斯", "纳斯达克", "标普500"};

            tv_name.setText(name[position]);

            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), itemData.getShiFouTingPai(), "-");
            StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
            StockUtil.setColorText(tv_zhangdie, itemData.getZhangDie(), itemData.getShiFouTingPai(), "");
            // Row 2 is the last of the three index rows, so its trailing divider is hidden.
            if (position == 2 || position == 5) {
                divider2.setVisibility(View.GONE);
            } else {
                divider2.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Binds one stock list row. The fourth text view is hidden at creation, so each row shows only
     * the name, the price and ZhangFu.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {


        TextView tv_name;

        TextView tv_zuixinjia;//最新价
        TextView tv_zhangfu;//涨幅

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
        public void showData(View view, int position, DzhStk.StkData.RepDataStkData itemData) {

            // Blank placeholders are skipped, so their text views keep whatever they already hold.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());

                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-");

                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
            }
        }
    }
}
