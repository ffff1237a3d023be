/*
 * Shows one pull-to-refresh list of quote rows whose data source, row layout and click target are
 * all chosen by the type id passed through newInstance. Each refresh (onResume auto-refresh, a
 * pull, or onStartMessage) first cancels the type's subscription and then calls doRequest.
 * doRequest subscribes through DzhConsts directly, through a block sort for the two block types,
 * or after fetching code lists from StockApi for the HK and US types. onReceiveMessage routes
 * pushes by Qid and merges them by position into defaultList. It then copies that list into the
 * adapter and re-sorts it with applySort according to flagPrice and flagChg, which the two header
 * click handlers cycle.
 */
package com.fenneno.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.DzhStk;
import service.dzh.model.DzhUtil;
import service.dzh.model.QidHelper;
import service.dzh.model.Sort;
import service.dzh.model.Stock;

public class QuoteListFragment extends BaseFragment {
    private static final String TAG = QuoteListFragment.class.getSimpleName();
    /**
     * Gives the Qid sent with each named request; replies are routed by comparing their Qid with
     * getQid of the same names, so a name must match across doRequest, onCancelMessage and
     * onReceiveMessage.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    private TextView tvSortPrice;
    private TextView tvExt;
    ProgressLayout progressLayout;

    /**
     * A view id used purely as a mode key by every switch in this class.
     */
    int type;
    String title;

    /**
     * Stores type and title in the argument Bundle, which Android restores when it recreates the
     * fragment.
     */
    public static QuoteListFragment newInstance(int type, String title) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("title", title);
        QuoteListFragment fragment = new QuoteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_hy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to R.id.tv_quote_cn_hy; getArguments() must be non-null, so
        // the fragment has to be created through newInstance.
        type = getArguments().getInt("type", R.id.tv_quote_cn_hy);
        title = getArguments().getString("title");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting the refresh animation leads into the PtrHandler's onRefreshBegin set in
        // initView, so each return to the screen cancels and re-sends the subscription.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onStartMessage() {
        super.onStartMessage();
        // Cancelling first drops any earlier subscription under the same Qid before the new
        // request goes out.
        onCancelMessage();
        doRequest();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mListView = findViewById(R.id.lv_list);
        progressLayout = findViewById(R.id.progressLayout);
        // Block types use OtherListHolder, which also shows the block's LingZhangGu row; every
        // other listed type uses ListHolder.
        switch (type) {
            case R.id.row_today:
            case R.id.tv_quote_cn_zdf:
                mAdapter = new ListAdapter<>(ListHolder::new);
                break;
            case R.id.lvc_fzzf:
            case R.id.tv_quote_cn_hy:
                mAdapter = new ListAdapter<>(OtherListHolder::new);
                break;
            case R.id.tv_quote_cn_gn_5min:
            case R.id.tv_quote_hk:
            case R.id.tv_quote_cn_hy_5min:
            case R.id.tv_quote_us_zhonggai:
            case R.id.tv_quote_us_tech:
                mAdapter = new ListAdapter<>(ListHolder::new);
                break;
        }
        tvSortPrice = view.findViewById(R.id.tv_level2title1);
        tvExt = view.findViewById(R.id.fragment_container);
        // Three header icons mark sort state: drawableDefault for state 0, drawableAsc after one
        // tap (state 1), drawableDsc after two (state 2). setBounds is needed because
        // setCompoundDrawables draws nothing for a drawable without bounds.
        final Drawable drawableDsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_asc);
        drawableDsc.setBounds(0, 0, drawableDsc.getMinimumWidth(), drawableDsc.getMinimumHeight());

        final Drawable drawableAsc = getContext().getResources().getDrawable(R.drawable.om_ic_share_news_0);
        drawableAsc.setBounds(0, 0, drawableAsc.getMinimumWidth(), drawableAsc.getMinimumHeight());

        final Drawable drawableDefault = getContext().getResources().getDrawable(R.drawable.ic_start);
        drawableDefault.setBounds(0, 0, drawableDefault.getMinimumWidth(), drawableDefault.getMinimumHeight());
        tvSortPrice.setCompoundDrawables(null, null, drawableDefault, null);
        tvExt.setCompoundDrawables(null, null, drawableDefault, null);
        // Tapping the price header cycles flagPrice from 0 to 1 to 2 and back to 0; from 0 it
        // sorts with StockBlockFragment.ComparatorPriceAsce and sets 1. The change sort is reset
        // first so only one header is active, and applySort re-applies the stored flag on later
        // pushes.
        tvSortPrice.setOnClickListener(v -> {
            tvExt.setCompoundDrawables(null, null, drawableDefault, null);
            flagChg = 0;
            switch (flagPrice) {
                case 0: {
                    final StockBlockFragment.ComparatorPriceAsce priceAsce = new StockBlockFragment.ComparatorPriceAsce();
                    Collections.sort(mAdapter.getDataList(), priceAsce);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 1;
                    tvSortPrice.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                }
                case 1: {
                    final StockBlockFragment.ComparatorPriceDesc priceDesc = new StockBlockFragment.ComparatorPriceDesc();
                    Collections.sort(mAdapter.getDataList(), priceDesc);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 2;
                    tvSortPrice.setCompoundDrawables(null, null, drawableDsc, null);
                    break;
                }
                // Sorts only ever reorder mAdapter.getDataList(), never defaultList, so copying
                // defaultList back restores the order of the latest push.
                case 2: {
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 0;
                    tvSortPrice.setCompoundDrawables(null, null, drawableDefault, null);
                    break;
                }
            }
        });

        // Counterpart of the price header for the change column: it resets flagPrice and its icon,
        // then cycles flagChg with this class's ComparatorChgAsce and ComparatorChgDesc.
        tvExt.setOnClickListener(v -> {
            tvSortPrice.setCompoundDrawables(null, null, drawableDefault, null);
            flagPrice = 0;
            switch (flagChg) {
                case 0: {
                    final ComparatorChgAsce chgAsce = new ComparatorChgAsce();
                    Collections.sort(mAdapter.getDataList(), chgAsce);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 1;
                    tvExt.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                }
                case 1: {
                    final ComparatorChgDesc chgDesc = new ComparatorChgDesc();
                    Collections.sort(mAdapter.getDataList(), chgDesc);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 2;
                    tvExt.setCompoundDrawables(null, null, drawableDsc, null);
                    break;
                }
                case 2: {
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 0;
                    tvExt.setCompoundDrawables(null, null, drawableDefault, null);
                    break;
                }
            }
        });
        mListView.setAdapter(mAdapter);
        // position indexes the adapter's current, possibly sorted list, so the row read is the one
        // shown. The last StockActivity.start argument is 0, 1 or 2 by type group; the two block
        // types open startBlock instead.
        mListView.setOnItemClickListener((parent, itemView, position, id) -> {
            switch (type) {
                case R.id.row_today:
                case R.id.tv_quote_cn_zdf:
                    StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj(), 0);
                    break;
                case R.id.lvc_fzzf:
                case R.id.tv_quote_cn_hy:
                    StockActivity.startBlock(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj());
                    break;
                case R.id.tv_quote_cn_gn_5min:
                case R.id.tv_quote_hk:
                    StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj(), 1);
                    break;
                case R.id.tv_quote_cn_hy_5min:
                case R.id.tv_quote_us_zhonggai:
                case R.id.tv_quote_us_tech:
                    StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj(), 2);
                    break;
            }
        });
        // Pull-to-refresh repeats the cancel-then-request pair; horizontal moves are kept from
        // starting a pull so sideways swipes are not taken as refreshes.
        mPtrFrame = findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onCancelMessage();
                doRequest();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list cannot scroll further up, so dragging down
                // inside the list still scrolls it.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
        });
    }

    @Override
    public void onCancelMessage() {
        // Each type cancels the one Qid its data arrives under; the two block types cancel their
        // follow-up Qid (hyzf or gnzf), not the hygn sort request.
        switch (type) {
            case R.id.row_today:
                DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie"));
                break;
            case R.id.tv_quote_cn_zdf:
                DzhConsts.dzh_cancel(qidHelper.getQid("fengzhong5"));
                break;
            case R.id.lvc_fzzf:
                DzhConsts.dzh_cancel(qidHelper.getQid("hyzf"));
                break;
            case R.id.tv_quote_cn_hy:
                DzhConsts.dzh_cancel(qidHelper.getQid("gnzf"));
                break;
            case R.id.tv_quote_cn_gn_5min:
                DzhConsts.dzh_cancel(qidHelper.getQid("HSI"));
                break;
            case R.id.tv_quote_hk:
                DzhConsts.dzh_cancel(qidHelper.getQid("AH"));
                break;
            case R.id.tv_quote_cn_hy_5min:
                DzhConsts.dzh_cancel(qidHelper.getQid("CN"));
                break;
            case R.id.tv_quote_us_zhonggai:
                DzhConsts.dzh_cancel(qidHelper.getQid("TECH"));
                break;
            case R.id.tv_quote_us_tech:
                DzhConsts.dzh_cancel(qidHelper.getQid("DJ"));
                break;
        }
    }

    @Override
    public void onReceiveMessage(WebSocketEvent event) {
        super.onReceiveMessage(event);
        try {
            // Every message is parsed as DzhResp first only to read Err and Qid; the body is
            // parsed again as Sort or DzhStk once the Qid shows its shape. A null result throws on
            // dzh.Err and lands in the catch.
            DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
            // A non-zero Err skips every list change but still reaches the UI block at the end.
            if (dzh.Err == 0) {
                // The first branch handles the hygn block sort reply and sends a second request;
                // the other two branches merge quote data pushes.
                if (dzh.Qid.equals(qidHelper.getQid("hygn"))) {
                    // the block sort result is turned into a ranked quote subscription
                    final Sort sort = JsonUtil.fromJson(event.getData(), Sort.class);
                    // This follow-up subscription uses the gnzf qid and both B$993 and B$994 codes
                    // only for the tv_quote_cn_hy type. Every other type subscribes under hyzf with B$991.
                    if (type == R.id.tv_quote_cn_hy) {
                        DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), -1, "B$993", "B$994"), "ZhangFu", true, 0, 1, qidHelper.getQid("gnzf"));
                    } else {
                        DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), -1, "B$991"), "ZhangFu", true, 0, 1, qidHelper.getQid("hyzf"));
                    }
                } else if (dzh.Qid.equals(qidHelper.getQid("hyzf")) || dzh.Qid.equals(qidHelper.getQid("gnzf"))) {
                    final DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);

                    // Rows are merged by position: push row i overwrites the fields of defaultList
                    // row i, so existing row objects keep their places. Example: defaultList holds
                    // 10 rows and a push carries 3, so rows 0 to 2 are updated and rows 3 to 9
                    // keep their earlier values.
                    int index = 0;
                    for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                        if (defaultList.size() > index) {
                            defaultList.get(index).setObj(data.getObj());
                            defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
                            defaultList.get(index).setZhangFu(data.getZhangFu());
                            defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
                            defaultList.get(index).setZhangDie(data.getZhangDie());
                            defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
                            defaultList.get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                            // Only this branch copies LingZhangGu, which OtherListHolder displays
                            // for the block types.
                            defaultList.get(index).setLingZhangGu(data.getLingZhangGu());
                        } else {
                            // The parsed row itself is appended, so later pushes update that same
                            // object through the branch above.
                            defaultList.add(data);
                        }
                        index++;
                    }
                    // The adapter list is rebuilt from defaultList on every push, then sorted
                    // again by the current header state. flagPrice and flagChg are not touched here.
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    applySort(mAdapter.getDataList(), flagPrice, flagChg);
                } else if (dzh.Qid.equals(qidHelper.getQid("fengzhong5")) || dzh.Qid.equals(qidHelper.getQid("zhangdie"))
                        || dzh.Qid.equals(qidHelper.getQid("HSI")) || dzh.Qid.equals(qidHelper.getQid("AH")) || dzh.Qid.equals(qidHelper.getQid("CN"))
                        || dzh.Qid.equals(qidHelper.getQid("TECH")) || dzh.Qid.equals(qidHelper.getQid("DJ"))) {
                    // Same positional merge as the block branch, for the single-list Qids, without
                    // copying LingZhangGu.
                    final DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);

                    int index = 0;
                    for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                        if (defaultList.size() > index) {
                            defaultList.get(index).setObj(data.getObj());
                            defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
                            defaultList.get(index).setZhangFu(data.getZhangFu());
                            defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
                            defaultList.get(index).setZhangDie(data.getZhangDie());
                            defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
                            defaultList.get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                        } else {
                            defaultList.add(data);
                        }
                        index++;
                    }
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    applySort(mAdapter.getDataList(), flagPrice, flagChg);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; the UI block below still runs.
            Trace.e(TAG, "", e);
        }
        // Runs after every message, including failed parses, unmatched Qids and non-zero Err, so
        // the list redraws, the progress layout shows its content and any running pull-to-refresh
        // ends once anything arrives.
        uiThread(() -> {
            mAdapter.notifyDataSetChanged();
            progressLayout.showContent();
            mPtrFrame.refreshComplete();
        });
    }

    /**
     * Rows in the order of the latest push, updated in place by onReceiveMessage; the header
     * handlers copy it back to undo sorting.
     */
    private List<DzhStk.StkData.RepDataStkData> defaultList = new ArrayList<>();

    /**
     * Price flags take precedence: with flagPrice 0 and flagChg 2 the rows get ComparatorChgDesc,
     * and with both 0 nothing is sorted. The click handlers zero the other flag, so normally at
     * most one is set. Collections.sort is stable, so rows that compare equal keep their push
     * order.
     */
    static void applySort(List<DzhStk.StkData.RepDataStkData> rows, int flagPrice, int flagChg) {
        if (flagPrice == 1) {
            Collections.sort(rows, new StockBlockFragment.ComparatorPriceAsce());
        } else if (flagPrice == 2) {
            Collections.sort(rows, new StockBlockFragment.ComparatorPriceDesc());
        } else if (flagChg == 1) {
            Collections.sort(rows, new ComparatorChgAsce());
        } else if (flagChg == 2) {
            Collections.sort(rows, new ComparatorChgDesc());
        }
    }

    @Override
    public void doRequest() {
        super.doRequest();
        // The two ranked-list types query directly, the block types ask for a block sort that
        // onReceiveMessage turns into the real subscription, and the HK and US types first fetch
        // code lists from StockApi.
        switch (type) {
            case R.id.row_today:
                DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0, 0, 1, qidHelper.getQid("zhangdie"));
                break;
            case R.id.tv_quote_cn_zdf:
                DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", true, 0, 0, 1, qidHelper.getQid("fengzhong5"));
                break;
            case R.id.lvc_fzzf:
            case R.id.tv_quote_cn_hy:
                // Both block types send the same hygn sort; onReceiveMessage picks the follow-up
                // Qid and codes by type.
                DzhConsts.dzh_sort("B$", true, 0, 0, qidHelper.getQid("hygn"));
                break;
            case R.id.tv_quote_cn_gn_5min:
                // Fetches the hk code lists on the io scheduler, then on the main thread merges
                // them into quote and subscribes to the HSI entry under Qid HSI. A null response
                // leaves earlier quote entries in place; an error is only logged and no
                // subscription is sent.
                StockApi.defaultService(getApplication())
                        .quote("hk")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                            Map resp = (Map) data;
                            if (resp != null) {
                                quote.putAll(resp);
                            }
                            DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("HSI")), "ZhangFu", true, 0, 0, qidHelper.getQid("HSI"));
                        }, (e) -> {
                            Trace.e(e);
                        });
                break;
            case R.id.tv_quote_hk:
                // Same flow as the HSI case, subscribing to the AH entry under Qid AH.
                StockApi.defaultService(getApplication())
                        .quote("hk")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                            Map resp = (Map) data;
                            if (resp != null) {
                                quote.putAll(resp);
                            }
                            DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("AH")), "ZhangFu", true, 0, 0, qidHelper.getQid("AH"));
                        }, (e) -> {
                            Trace.e(e);
                        });

                break;
            case R.id.tv_quote_cn_hy_5min:
                // Fetches the us lists and subscribes to the CN entry under Qid CN, passing 1
                // where the hk cases pass 0.
                StockApi.defaultService(getApplication())
                        .quote("us")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                            Map resp = (Map) data;
                            if (resp != null) {
                                quote.putAll(resp);
                            }
                            DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("CN")), "ZhangFu", true, 0, 1, qidHelper.getQid("CN"));
                        }, (e) -> {
                            Trace.e(e);
                        });
                break;
            case R.id.tv_quote_us_zhonggai:
                // Same us flow for the TECH entry under Qid TECH.
                StockApi.defaultService(getApplication())
                        .quote("us")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                            Map resp = (Map) data;
                            if (resp != null) {
                                quote.putAll(resp);
                            }
                            DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("TECH")), "ZhangFu", true, 0, 1, qidHelper.getQid("TECH"));
                        }, (e) -> {
                            Trace.e(e);
                        });
                break;
            case R.id.tv_quote_us_tech:
                // Same us flow for the DJ entry under Qid DJ.
                StockApi.defaultService(getApplication())
                        .quote("us")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((data) -> {
                            Map resp = (Map) data;
                            if (resp != null) {
                                quote.putAll(resp);
                            }
                            DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("DJ")), "ZhangFu", true, 0, 1, qidHelper.getQid("DJ"));
                        }, (e) -> {
                            Trace.e(e);
                        });
                break;

        }
    }

    /**
     * Header sort state: 0 unsorted, 1 after one tap, 2 after two; read by applySort on each push.
     */
    int flagPrice = 0, flagChg = 0;
    /**
     * Code lists from StockApi read by key (HSI, AH, CN, TECH, DJ); hk and us responses are merged
     * into this one map, so entries from both build up across requests.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();

    /**
     * Orders by ZhangFu, highest first. Null rows and rows whose getShiFouTingPai() is not 0 count
     * as 0, so a row at 2.5 comes before one at 5.0 with non-zero getShiFouTingPai(), which comes
     * before a row at -1.0.
     */
    public static class ComparatorChgDesc implements Comparator<DzhStk.StkData.RepDataStkData> {

        @Override
        public int compare(DzhStk.StkData.RepDataStkData o1, DzhStk.StkData.RepDataStkData o2) {
            final float chg1 = o1 != null && o1.getShiFouTingPai() == 0 ? o1.getZhangFu() : 0, chg2 = o2 != null && o2.getShiFouTingPai() == 0 ? o2.getZhangFu() : 0;
            return chg1 < chg2 ? 1 : chg1 > chg2 ? -1 : 0;
        }
    }

    /**
     * Same keys as ComparatorChgDesc in the opposite order, lowest ZhangFu first.
     */
    public static class ComparatorChgAsce implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData o1, DzhStk.StkData.RepDataStkData o2) {
            final float chg1 = o1 != null && o1.getShiFouTingPai() == 0 ? o1.getZhangFu() : 0, chg2 = o2 != null && o2.getShiFouTingPai() == 0 ? o2.getZhangFu() : 0;
            return chg1 > chg2 ? 1 : chg1 < chg2 ? -1 : 0;
        }
    }

    /**
     * Orders by ZuiXinJia, highest first; null rows and rows whose getShiFouTingPai() is not 0
     * count as price 0, so they sink to the bottom when all other prices are positive.
     */
    public static class ComparatorPriceDesc implements Comparator<DzhStk.StkData.RepDataStkData> {

        @Override
        public int compare(DzhStk.StkData.RepDataStkData o1, DzhStk.StkData.RepDataStkData o2) {
            final float price1 = o1 != null && o1.getShiFouTingPai() == 0 ? o1.getZuiXinJia() : 0,
                    price2 = o2 != null && o2.getShiFouTingPai() == 0 ? o2.getZuiXinJia() : 0;
            return price1 < price2 ? 1 : price1 > price2 ? -1 : 0;
        }
    }

    /**
     * Ascending counterpart of ComparatorPriceDesc, so zero-counted rows come first when other
     * prices are positive.
     */
    public static class ComparatorPriceAsce implements Comparator<DzhStk.StkData.RepDataStkData> {

        @Override
        public int compare(DzhStk.StkData.RepDataStkData o1, DzhStk.StkData.RepDataStkData o2) {
            final float price1 = o1 != null && o1.getShiFouTingPai() == 0 ? o1.getZuiXinJia() : 0,
                    price2 = o2 != null && o2.getShiFouTingPai() == 0 ? o2.getZuiXinJia() : 0;
            return price1 > price2 ? 1 : price1 < price2 ? -1 : 0;
        }
    }

    ListAdapter<DzhStk.StkData.RepDataStkData> mAdapter;
    ListView mListView;
    PtrClassicFrameLayout mPtrFrame;

    /**
     * Row for the two block types: the block's name and ZhangFu plus its LingZhangGu name, price
     * and change.
     */
    public class OtherListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tv_zhangfu, tv_name, tv_longtou, tv_longtou_zuixinjia, tv_longtou_zhangfu;

        @Override
        public View createView(LayoutInflater inflater) {
            final View view = inflater.inflate(R.layout.layout_item_quote_fz, null, false);
            tv_name = view.findViewById(R.id.tv_name);
            tv_zhangfu = view.findViewById(R.id.tv_code);
            tv_longtou = view.findViewById(R.id.iv_icon);
            tv_longtou_zuixinjia = view.findViewById(R.id.tv_longtou);
            tv_longtou_zhangfu = view.findViewById(R.id.tv_longtou_zuixinjia);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            // Rows with an empty Obj get no text set.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
                final DzhStk.StkData.RepDataStkData.LingZhangGu lingZhangGu = itemData.getLingZhangGu();
                if (lingZhangGu != null) {
                    tv_longtou.setText(lingZhangGu.getZhongWenJianCheng());
                    // The LingZhangGu price is formatted from its own ZuiXinJia and ZhangFu but
                    // with the block row's getShiFouTingPai().
                    StockUtil.setZuiXinJiaText(tv_longtou_zuixinjia, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(),
                            itemData.getShiFouTingPai(), "-");
                    StockUtil.setZhangfuText(tv_longtou_zhangfu, lingZhangGu.getZhangFu(), itemData.getShiFouTingPai());
                }
            }
        }
    }

    /**
     * Row layout showing name, price, ZhangFu and FenZhongZhangFu5.
     */
    public class ListFzHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tv_fz, tv_zhangfu, tv_name, tv_zuixinjia;

        @Override
        public View createView(LayoutInflater inflater) {
            final View view = inflater.inflate(R.layout.layout_actionbar_progress, null, false);
            tv_name = view.findViewById(R.id.tv_name);
            tv_zuixinjia = view.findViewById(R.id.ll_sub);
            tv_fz = view.findViewById(R.id.divider2);
            tv_zhangfu = view.findViewById(R.id.tv_code);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), itemData.getShiFouTingPai(), "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
                // FenZhongZhangFu5 goes through setColorText with "%" passed alongside.
                StockUtil.setColorText(tv_fz, itemData.getFenZhongZhangFu5(), itemData.getShiFouTingPai(), "%");
            }
        }
    }

    /**
     * Row for every non-block type; as an inner class it reads the fragment's type to choose the
     * formatter calls.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tvZhangfu, tvName, tvCode, tvZuixinjia;

        @Override
        public View createView(LayoutInflater inflater) {
            final View convertView = inflater.inflate(R.layout.om_item_news, null, false);
            tvName = convertView.findViewById(R.id.tv_name);
            tvCode = convertView.findViewById(R.id.CARDImageView);
            tvZuixinjia = convertView.findViewById(R.id.ll_sub);
            tvZhangfu = convertView.findViewById(R.id.tv_code);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tvName.setText(itemData.getZhongWenJianCheng());
                // The two types that fetch quote("hk") in doRequest pass an extra 3 to both
                // formatters.
                if (type == R.id.tv_quote_cn_gn_5min || type == R.id.tv_quote_hk) {
                    StockUtil.setZuiXinJiaText(tvZuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), itemData.getShiFouTingPai(), "-", 3);
                    StockUtil.setBgZhangfuText(tvZhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 3);
                } else {
                    StockUtil.setZuiXinJiaText(tvZuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), itemData.getShiFouTingPai(), "-");
                    StockUtil.setBgZhangfuText(tvZhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
                }
            }
        }
    }
}
