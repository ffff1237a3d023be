/*
 * Shows one market list, chosen by the type argument, filled from quote-server query replies, and
 * lets the user re-sort it by price or by change. Resuming or pulling to refresh calls
 * onCancelMessage and then doRequest. doRequest starts one of three request paths: a two-step
 * sector query (a sort request tagged hygn whose reply supplies the codes for a second
 * subscription), a code list fetched through StockApi and then subscribed, or a direct field
 * query. onReceiveMessage routes each reply by its Qid, merges the rows by position into
 * defaultList, and rebuilds the adapter list from it on the UI thread. flagPrice and flagChg
 * record which header sort is showing, so it can be applied again after each merge and undone from
 * defaultList.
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

import service.dzh.model.DzhResp;
import service.dzh.model.DzhStk;
import service.dzh.model.DzhUtil;
import service.dzh.model.QidHelper;
import service.dzh.model.Sort;
import service.dzh.model.Stock;

import static service.dzh.DzhConsts.dzh_cancel;
import static service.dzh.DzhConsts.dzh_sort;
import static service.dzh.DzhConsts.dzh_stkdata_gql;
import static service.dzh.DzhConsts.dzh_stkdata_orderby;

public class QuoteOtherFragment extends BaseFragment {
    private static final String TAG = QuoteOtherFragment.class.getSimpleName();
    /**
     * Hands out the query ids that tag outgoing requests. Replies are routed by comparing their
     * Qid with getQid of the same keys, so a key used in doRequest or the hygn step must match the
     * key tested in onReceiveMessage and cancelled in onCancelMessage.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    ListView mListView;
    PtrClassicFrameLayout mPtrFrame;
    ProgressLayout progressLayout;
    /**
     * Built in initView according to type. Its data list is what the ListView shows, and both the
     * header click handlers and onReceiveMessage reorder or refill that list in place.
     */
    ListAdapter<DzhStk.StkData.RepDataStkData> mAdapter;
    private TextView tvExt;
    private TextView tvSortPrice;
    /**
     * Rows in the order the server sent them. A reply overwrites the fields of the entry at the
     * same position and appends any extra rows; entries are never removed, so the size stays at
     * the largest reply seen. It is also the source used to restore default order after a header
     * sort.
     */
    private List<DzhStk.StkData.RepDataStkData> defaultList = new ArrayList<>();
    /**
     * Sort state of the price header: 0 is default order, 1 ascending, 2 descending. flagChg works
     * the same way for the change header, and at most one of them is nonzero because each click
     * handler zeroes the other.
     */
    int flagPrice = 0;
    int flagChg = 0;

    /**
     * One of the R.id values handled in initView, doRequest and onCancelMessage. It selects the
     * row holder, the request that is sent, the query id that is cancelled and the detail screen
     * opened on a tap.
     */
    int type;
    String title;

    /**
     * Code lists returned by StockApi, keyed by names such as HSI, AH, CN, TECH and DJ. Each reply
     * is merged with putAll, so keys from earlier replies stay available when a later reply is
     * null or lacks them.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();

    /**
     * type and title are stored in the arguments bundle so that onCreate can read them back,
     * including when the system recreates the fragment.
     */
    public static QuoteOtherFragment newInstance(int type, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("title", title);
        QuoteOtherFragment fragment = new QuoteOtherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_list;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Falls back to R.id.tv_quote_cn_hy when no type was stored. getArguments must be non-null
        // here, which newInstance ensures.
        type = getArguments().getInt("type", R.id.tv_quote_cn_hy);
        title = getArguments().getString("title");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires the PtrHandler's onRefreshBegin, which cancels and reissues the request, so every
        // resume reloads the list. mPtrFrame is only assigned in initView, so initView must have
        // run before this.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onStartMessage() {
        super.onStartMessage();
        // Cancels the previous subscriptions before doRequest subscribes again; onRefreshBegin
        // uses the same pairing.
        onCancelMessage();
        doRequest();
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        mListView = (ListView) findViewById(R.id.lv_list);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);

        // The four sector types use OtherListHolder, which also shows a leading stock; every other
        // listed type shares ListHolder. type must match one of these cases, because mAdapter is
        // used below without a null check.
        switch (type) {
            case R.id.tv_quote_cn_hy:
            case R.id.tv_quote_cn_gn:
            case R.id.lvc_fzzf:
            case R.id.lvc_rmb:
                mAdapter = new ListAdapter<>(OtherListHolder::new);
                break;
            case R.id.row_today:
                mAdapter = new ListAdapter<>(ListHolder::new);
                break;
            case R.id.tv_quote_cn_zdf:
                mAdapter = new ListAdapter<>(ListHolder::new);
                break;
            case R.id.tv_quote_cn_gn_5min:
                mAdapter = new ListAdapter<>(ListHolder::new);
                break;
            case R.id.tv_quote_hk:
                mAdapter = new ListAdapter<>(ListHolder::new);
                break;
            case R.id.tv_quote_cn_hy_5min:
                mAdapter = new ListAdapter<>(ListHolder::new);
                break;
            case R.id.tv_quote_us_zhonggai:
            case R.id.tv_quote_us_tech:
                mAdapter = new ListAdapter<>(ListHolder::new);
                break;
        }
        // Price and change header views. The icon on the right of each reflects its sort state:
        // default, ascending or descending.
        tvSortPrice = (TextView)contentView.findViewById(R.id.tv_quote_h_zx);
        tvExt = (TextView)contentView.findViewById(R.id.fragment_container);
        Drawable drawableDsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_asc);
        // setCompoundDrawables draws a drawable only within its bounds, so each icon is given its
        // intrinsic minimum size before use.
        drawableDsc.setBounds(0,0,drawableDsc.getMinimumWidth(),drawableDsc.getMinimumHeight());
        Drawable drawableAsc = getContext().getResources().getDrawable(R.drawable.om_ic_share_news_0);
        drawableAsc.setBounds(0,0,drawableAsc.getMinimumWidth(),drawableAsc.getMinimumHeight());
        Drawable drawableDefault = getContext().getResources().getDrawable(R.drawable.ic_start);
        drawableDefault.setBounds(0,0,drawableDefault.getMinimumWidth(),drawableDefault.getMinimumHeight());
        tvSortPrice.setCompoundDrawables(null,null,drawableDefault,null);
        tvExt.setCompoundDrawables(null, null, drawableDefault, null);

        // Each tap moves flagPrice through 0, 1, 2 and back to 0: sort ascending, sort descending,
        // then restore arrival order. Tapping also resets the change header so only one sort is
        // active. For example, from default, two taps put the highest price first and a third tap
        // brings back server order.
        tvSortPrice.setOnClickListener(v -> {
            //价格排序
            tvExt.setCompoundDrawables(null,null,drawableDefault,null);
            flagChg = 0;
            switch (flagPrice) {
                case 0://最新价从低到高排序
                    StockBlockFragment.ComparatorPriceAsce comparatorPriceAsce = new StockBlockFragment.ComparatorPriceAsce();
                    Collections.sort(mAdapter.getDataList(), comparatorPriceAsce);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 1;
                    tvSortPrice.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                case 1://最新价从高到低排序
                    StockBlockFragment.ComparatorPriceDesc comparatorPriceDesc = new StockBlockFragment.ComparatorPriceDesc();
                    Collections.sort(mAdapter.getDataList(), comparatorPriceDesc);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 2;
                    tvSortPrice.setCompoundDrawables(null,null,drawableDsc,null);
                    break;
                case 2:
                    //默认排序
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 0;
                    tvSortPrice.setCompoundDrawables(null,null,drawableDefault,null);
                    break;
            }
        });
        // The same three-state cycle for the change column, driven by flagChg, with the price
        // header reset to default.
        tvExt.setOnClickListener(v -> {
            //涨跌幅排序
            tvSortPrice.setCompoundDrawables(null,null,drawableDefault,null);
            flagPrice = 0;
            switch (flagChg) {
                case 0://涨跌幅从低到高排序
                    QuoteListFragment.ComparatorChgAsce comparatorChgAsce = new QuoteListFragment.ComparatorChgAsce();
                    Collections.sort(mAdapter.getDataList(), comparatorChgAsce);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 1;
                    tvExt.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                case 1:
                    QuoteListFragment.ComparatorChgDesc comparatorChgDesc = new QuoteListFragment.ComparatorChgDesc();
                    Collections.sort(mAdapter.getDataList(), comparatorChgDesc);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 2;
                    tvExt.setCompoundDrawables(null, null, drawableDsc, null);
                    break;
                case 2:
                    //默认排序
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 0;
                    tvExt.setCompoundDrawables(null,null,drawableDefault,null);
                    break;
            }
        });

        mListView.setAdapter(mAdapter);
        // position indexes the adapter list, so it follows whichever sort is showing. The sector
        // types open startBlock; the other types open start with a last argument of 0, 1 or 2,
        // grouped as below.
        mListView.setOnItemClickListener((parent, view, position, id) -> {
            switch (type) {
                case R.id.tv_quote_cn_hy:
                case R.id.lvc_rmb:
                case R.id.lvc_fzzf:
                case R.id.tv_quote_cn_gn:
                    StockActivity.startBlock(getActivity(),mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj());
                    break;
                case R.id.row_today:
                case R.id.tv_quote_cn_zdf:
                    StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj(), 0);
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
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top; elsewhere the
                // gesture scrolls the list.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Cancel and reissue, as in onStartMessage. The refresh animation ends when
                // onReceiveMessage calls refreshComplete.
                onCancelMessage();
                doRequest();
            }
        });
    }

    @Override
    public void onCancelMessage() {
        // The two 5-minute sector queries are cancelled for every type, which is why lvc_rmb and
        // tv_quote_cn_gn, whose follow-up queries are hyzf5 and gnzf5, have no case below. Each
        // other case cancels the query id that doRequest subscribes for that type.
        dzh_cancel(qidHelper.getQid("gnzf5"));
        dzh_cancel(qidHelper.getQid("hyzf5"));
        switch (type) {
            case R.id.row_today:
                dzh_cancel(qidHelper.getQid("zhangdie"));
                break;
            case R.id.tv_quote_cn_zdf:
                dzh_cancel(qidHelper.getQid("fengzhong5"));
                break;
            case R.id.lvc_fzzf:
                dzh_cancel(qidHelper.getQid("hyzf"));
                break;
            case R.id.tv_quote_cn_hy:
                dzh_cancel(qidHelper.getQid("gnzf"));
                break;
            case R.id.tv_quote_cn_gn_5min:
                dzh_cancel(qidHelper.getQid("HSI"));
                break;
            case R.id.tv_quote_hk:
                dzh_cancel(qidHelper.getQid("AH"));
                break;
            case R.id.tv_quote_cn_hy_5min:
                dzh_cancel(qidHelper.getQid("CN"));
                break;
            case R.id.tv_quote_us_zhonggai:
                dzh_cancel(qidHelper.getQid("TECH"));
                break;
            case R.id.tv_quote_us_tech:
                dzh_cancel(qidHelper.getQid("DJ"));
                break;
        }
    }

    @Override
    public void onReceiveMessage(WebSocketEvent webSocketEvent) {
        super.onReceiveMessage(webSocketEvent);
        try {
            // Parsed first as a DzhResp only to read Err and Qid. The same text is parsed again
            // below as Sort or DzhStk, depending on which query the Qid belongs to. A nonzero Err
            // or an unmatched Qid changes no data, but the final UI step still runs.
            DzhResp dzhResp = JsonUtil.fromJson(webSocketEvent.getData(), DzhResp.class);
            if (dzhResp.Err == 0) {
                // Step one of the sector lists. RepDataPaiXu from the sort reply goes through
                // DzhUtil.formatCode, with 200 and the given B$ prefixes, and becomes the code
                // list for a second subscription. The replies to that subscription arrive under
                // hyzf, hyzf5, gnzf or gnzf5.
                if (dzhResp.Qid.equals(qidHelper.getQid("hygn"))) {
                    Sort sort = JsonUtil.fromJson(webSocketEvent.getData(), Sort.class);
                    // lvc_fzzf and lvc_rmb pass the B$991 prefix; tv_quote_cn_hy and
                    // tv_quote_cn_gn pass B$993 and B$994. Within each pair, the second type
                    // orders by FenZhongZhangFu5 instead of ZhangFu.
                    if (type == R.id.lvc_fzzf) {
                        dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 200, "B$991"), "ZhangFu", true, 0, 0, qidHelper.getQid("hyzf"));
                    }
                    if (type == R.id.lvc_rmb) {
                        dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 200, "B$991"), "FenZhongZhangFu5", true, 0, 0, qidHelper.getQid("hyzf5"));
                    }
                    if (type == R.id.tv_quote_cn_hy) {
                        dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 200, "B$993", "B$994"), "ZhangFu", true, 0, 0, qidHelper.getQid("gnzf"));
                    }
                    if (type == R.id.tv_quote_cn_gn) {
                        dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 200, "B$993", "B$994"), "FenZhongZhangFu5", true, 0, 0, qidHelper.getQid("gnzf5"));
                    }
                } else if (dzhResp.Qid.equals(qidHelper.getQid("hyzf")) || dzhResp.Qid.equals(qidHelper.getQid("gnzf"))) {
                    // Positional merge: row k of the reply overwrites the fields of defaultList
                    // entry k, or is appended when the list is shorter. For example, a 30-row
                    // reply after a 28-row one updates 28 entries and appends 2. The adapter list
                    // is refilled from defaultList afterwards, so both lists hold the same row
                    // objects.
                    DzhStk dzhStk = JsonUtil.fromJson(webSocketEvent.getData(), DzhStk.class);
                    int index = 0;
                    for (DzhStk.StkData.RepDataStkData data : dzhStk.getData().getRepDataStkData()) {
                        if (defaultList.size()>index) {
                            defaultList.get(index).setObj(data.getObj());
                            defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
                            defaultList.get(index).setZhangFu(data.getZhangFu());
                            defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
                            defaultList.get(index).setZhangDie(data.getZhangDie());
                            defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
                            defaultList.get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                            defaultList.get(index).setLingZhangGu(data.getLingZhangGu());
                        }else {
                            defaultList.add(data);
                        }
                        index++;
                    }
                    // The adapter list is rebuilt in defaultList order on the UI thread, and the
                    // sort currently shown by the headers is then applied again.
                    uiThread(() -> {
                        mAdapter.getDataList().clear();
                        mAdapter.getDataList().addAll(defaultList);
                        QuoteListFragment.applySort(mAdapter.getDataList(), flagPrice, flagChg);
                    });
                } else if (dzhResp.Qid.equals(qidHelper.getQid("hyzf5")) || dzhResp.Qid.equals(qidHelper.getQid("gnzf5"))) {
                    // Same positional merge for the 5-minute sector replies, with ZhangFu and
                    // FenZhongZhangFu5 exchanged, so the change column and change sort work on the
                    // 5-minute figure.
                    DzhStk dzhStk = JsonUtil.fromJson(webSocketEvent.getData(), DzhStk.class);
                    int index = 0;
                    for (DzhStk.StkData.RepDataStkData data : dzhStk.getData().getRepDataStkData()) {
                        if (defaultList.size()>index) {
                            defaultList.get(index).setObj(data.getObj());
                            defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
                            defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
                            defaultList.get(index).setZhangDie(data.getZhangDie());
                            defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
                            defaultList.get(index).setLingZhangGu(data.getLingZhangGu());
                            // 5-minute lists swap the change and 5-minute change values
                            defaultList.get(index).setFenZhongZhangFu5(data.getZhangFu());
                            defaultList.get(index).setZhangFu(data.getFenZhongZhangFu5());
                        }else {
                            // New rows get the same exchange before being appended, so both paths
                            // store the values swapped. For example, a row arriving with ZhangFu
                            // 2.5 and FenZhongZhangFu5 0.4 is kept as 0.4 and 2.5.
                            float zhangFu = data.getZhangFu();
                            data.setZhangFu(data.getFenZhongZhangFu5());
                            data.setFenZhongZhangFu5(zhangFu);
                            defaultList.add(data);
                        }
                        index++;
                    }
                    uiThread(() -> {
                        mAdapter.getDataList().clear();
                        mAdapter.getDataList().addAll(defaultList);
                        QuoteListFragment.applySort(mAdapter.getDataList(), flagPrice, flagChg);
                    });
                } else if (dzhResp.Qid.equals(qidHelper.getQid("fengzhong5")) || dzhResp.Qid.equals(qidHelper.getQid("zhangdie"))
                        || dzhResp.Qid.equals(qidHelper.getQid("HSI")) || dzhResp.Qid.equals(qidHelper.getQid("AH")) || dzhResp.Qid.equals(qidHelper.getQid("CN")) || dzhResp.Qid.equals(qidHelper.getQid("TECH")) || dzhResp.Qid.equals(qidHelper.getQid("DJ"))) {
                    // Replies for the direct queries and the StockApi code-list queries use the
                    // same positional merge, but LingZhangGu is not copied here; ListHolder, the
                    // holder for these types, does not display it.
                    DzhStk dzhStk = JsonUtil.fromJson(webSocketEvent.getData(), DzhStk.class);
                    int index = 0;
                    for (DzhStk.StkData.RepDataStkData data : dzhStk.getData().getRepDataStkData()) {
                        if (defaultList.size()>index) {
                            defaultList.get(index).setObj(data.getObj());
                            defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
                            defaultList.get(index).setZhangFu(data.getZhangFu());
                            defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
                            defaultList.get(index).setZhangDie(data.getZhangDie());
                            defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
                            defaultList.get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                        }else {
                            defaultList.add(data);
                        }
                        index++;
                    }
                    uiThread(() -> {
                        mAdapter.getDataList().clear();
                        mAdapter.getDataList().addAll(defaultList);
                        QuoteListFragment.applySort(mAdapter.getDataList(), flagPrice, flagChg);
                    });
                }
            }
        } catch (Exception e) {
            // Any exception while parsing or merging is logged and swallowed, so the UI step below
            // still runs.
            Trace.e(TAG, "", e);
        }
        // Runs for every message, matched or not and even after an exception. This redraws the
        // list, replaces the progress view with the content and ends the pull-to-refresh
        // animation.
        uiThread(() -> {
            mAdapter.notifyDataSetChanged();
            progressLayout.showContent();
            mPtrFrame.refreshComplete();
        });
    }

    @Override
    public void doRequest() {
        super.doRequest();
        switch (type) {
            case R.id.tv_quote_cn_hy:
            case R.id.lvc_rmb:
            case R.id.lvc_fzzf:
            case R.id.tv_quote_cn_gn:
                // All four sector types send the same sort request. When the hygn reply arrives,
                // onReceiveMessage picks the follow-up query from type.
                dzh_sort("B$", true, 0, 0, qidHelper.getQid("hygn"));
                break;
            case R.id.tv_quote_cn_gn_5min:
                //恒生指数
                StockApi.defaultService(getApplication())
                        .quote("hk")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tStockMap -> {
                            // Runs on the main thread because of observeOn. A null map leaves
                            // quote as it was, so a code list kept from an earlier reply is used
                            // again.
                            if (null != tStockMap) {
                                quote.putAll(tStockMap);
                            }
                            // The HSI code list is formatted and subscribed, ordered by ZhangFu,
                            // under the HSI query id that onCancelMessage cancels for this type.
                            dzh_stkdata_orderby(StockUtil.formatCode(quote.get("HSI")), "ZhangFu", true, 0, 0, qidHelper.getQid("HSI"));
                        }, Trace::e);
                break;
            case R.id.tv_quote_hk:
                //AH
                StockApi.defaultService(getApplication())
                        .quote("hk")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tStockMap -> {
                            if (null != tStockMap) {
                                quote.putAll(tStockMap);
                            }
                            // Same flow as above, using the AH list and the AH query id.
                            dzh_stkdata_orderby(StockUtil.formatCode(quote.get("AH")), "ZhangFu", true, 0, 0, qidHelper.getQid("AH"));
                        }, Trace::e);
                break;
            case R.id.tv_quote_cn_hy_5min:
                //中概股
                StockApi.defaultService(getApplication())
                        .quote("us")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tStockMap -> {
                            if (null != tStockMap) {
                                quote.putAll(tStockMap);
                            }
                            // The three US lists pass 1 as the fifth argument where the Hong Kong
                            // lists pass 0. The CN key names both the code list and the query id.
                            dzh_stkdata_orderby(StockUtil.formatCode(quote.get("CN")), "ZhangFu", true, 0, 1, qidHelper.getQid("CN"));
                        }, Trace::e);
                break;
            case R.id.tv_quote_us_zhonggai:
                //科技股
                StockApi.defaultService(getApplication())
                        .quote("us")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tStockMap -> {
                            if (null != tStockMap) {
                                quote.putAll(tStockMap);
                            }
                            // Same US flow, using the TECH list and the TECH query id.
                            dzh_stkdata_orderby(StockUtil.formatCode(quote.get("TECH")), "ZhangFu", true, 0, 1, qidHelper.getQid("TECH"));
                        }, Trace::e);
                break;
            case R.id.tv_quote_us_tech:
                //道琼斯
                StockApi.defaultService(getApplication())
                        .quote("us")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(tStockMap -> {
                            if (null != tStockMap) {
                                quote.putAll(tStockMap);
                            }
                            // Same US flow, using the DJ list and the DJ query id.
                            dzh_stkdata_orderby(StockUtil.formatCode(quote.get("DJ")), "ZhangFu", true, 0, 1, qidHelper.getQid("DJ"));
                        }, Trace::e);
                break;
            case R.id.tv_quote_cn_zdf:
                // These two types need no code list: they query directly by field,
                // FenZhongZhangFu5 for tv_quote_cn_zdf and ZhangFu for row_today, tagged
                // fengzhong5 and zhangdie.
                dzh_stkdata_gql("FenZhongZhangFu5", true, 0, 0, 1, qidHelper.getQid("fengzhong5"));
                break;
            case R.id.row_today:
                dzh_stkdata_gql("ZhangFu", true, 0, 0, 1, qidHelper.getQid("zhangdie"));
                break;
        }
    }

    /**
     * Orders by ZuiXinJia. A null row or a row with nonzero ShiFouTingPai counts as 0, so in
     * ascending order such rows come first; for example, a suspended row sorts before prices 3.2
     * and 5.1. Equal values return 0, so Collections.sort, which is stable, keeps their current
     * order.
     */
    public static class ComparatorPriceAsce implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData r1, DzhStk.StkData.RepDataStkData r2) {
            float value1 = 0, value2 = 0;
            if (null != r1 && r1.getShiFouTingPai() == 0) {
                value1 = r1.getZuiXinJia();
            }
            if (null != r2 && r2.getShiFouTingPai() == 0) {
                value2 = r2.getZuiXinJia();
            }
            if (value1 > value2) {
                return 1;
            } else if (value1 < value2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * The same values as ComparatorPriceAsce with the result reversed, so highest price comes
     * first and the rows counted as 0 go last.
     */
    public static class ComparatorPriceDesc implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData r1, DzhStk.StkData.RepDataStkData r2) {
            float value1 = 0, value2 = 0;
            if (null != r1 && r1.getShiFouTingPai() == 0) {
                value1 = r1.getZuiXinJia();
            }
            if (null != r2 && r2.getShiFouTingPai() == 0) {
                value2 = r2.getZuiXinJia();
            }
            if (value1 < value2) {
                return 1;
            } else if (value1 > value2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders by ZhangFu, again counting null and suspended rows as 0. Unlike price, 0 falls
     * between losers and gainers, so an ascending list can read -1.2, 0 for a suspended row, then
     * 0.8.
     */
    public static class ComparatorChgAsce implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData r1, DzhStk.StkData.RepDataStkData r2) {
            float value1 = 0, value2 = 0;
            if (null != r1 && r1.getShiFouTingPai() == 0) {
                value1 = r1.getZhangFu();
            }
            if (null != r2 && r2.getShiFouTingPai() == 0) {
                value2 = r2.getZhangFu();
            }
            if (value1 > value2) {
                return 1;
            } else if (value1 < value2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * The reverse of ComparatorChgAsce: largest ZhangFu first, with the rows counted as 0 placed
     * between gainers and losers.
     */
    public static class ComparatorChgDesc implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData r1, DzhStk.StkData.RepDataStkData r2) {
            float value1 = 0, value2 = 0;
            if (null != r1 && r1.getShiFouTingPai() == 0) {
                value1 = r1.getZhangFu();
            }
            if (null != r2 && r2.getShiFouTingPai() == 0) {
                value2 = r2.getZhangFu();
            }
            if (value1 < value2) {
                return 1;
            } else if (value1 > value2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Row for the non-sector types: name, latest price and change. The four TextViews are found
     * once in createView and filled for each row in showData.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tvName;
        TextView tvCode;
        TextView tvZuixinjia;
        TextView tvZhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            // Inflated without a parent, so layout params on the item's root are not applied from
            // a container.
            View convertView = layoutInflater.inflate(R.layout.om_item_news, null, false);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvCode = (TextView) convertView.findViewById(R.id.CARDImageView);
            tvZuixinjia = (TextView) convertView.findViewById(R.id.ll_sub);
            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_code);
            return convertView;
        }

        @Override
        public void showData(View view, int i, DzhStk.StkData.RepDataStkData repDataStkData) {
            // Rows with an empty Obj are skipped, and none of their views are set.
            if (!TextUtils.isEmpty(repDataStkData.getObj())) {
                tvName.setText(repDataStkData.getZhongWenJianCheng());
                // The two Hong Kong list types pass 3 as an extra argument to both StockUtil
                // formatters; every other type uses the shorter calls.
                if (type == R.id.tv_quote_cn_gn_5min || type == R.id.tv_quote_hk) {
                    StockUtil.setZuiXinJiaText(tvZuixinjia, repDataStkData.getZuiXinJia(), repDataStkData.getZhangDie(), repDataStkData.getShiFouTingPai(), "-", 3);
                    StockUtil.setBgZhangfuText(tvZhangfu, repDataStkData.getZhangFu(), repDataStkData.getShiFouTingPai(), 3);
                } else {
                    StockUtil.setZuiXinJiaText(tvZuixinjia, repDataStkData.getZuiXinJia(), repDataStkData.getZhangDie(), repDataStkData.getShiFouTingPai(), "-");
                    StockUtil.setBgZhangfuText(tvZhangfu, repDataStkData.getZhangFu(), repDataStkData.getShiFouTingPai());
                }
            }
        }
    }

    /**
     * Row for the four sector types: the sector's name, price and change, plus the name, price and
     * change of its LingZhangGu entry.
     */
    public class OtherListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        TextView tv_longtou;
        TextView tv_longtou_zhangfu;
        TextView tv_longtou_zuixinjia;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_item_quote_fz, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            tv_longtou = (TextView) view.findViewById(R.id.iv_icon);
            tv_longtou_zuixinjia = (TextView) view.findViewById(R.id.tv_longtou);
            tv_longtou_zhangfu = (TextView) view.findViewById(R.id.tv_longtou_zuixinjia);
            return view;
        }

        @Override
        public void showData(View view, int i, DzhStk.StkData.RepDataStkData repDataStkData) {
            if (!TextUtils.isEmpty(repDataStkData.getObj())) {
                tv_name.setText(repDataStkData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, repDataStkData.getZuiXinJia(), repDataStkData.getZhangDie(), repDataStkData.getShiFouTingPai(), "-");
                StockUtil.setZhangfuText(tv_zhangfu, repDataStkData.getZhangFu(), repDataStkData.getShiFouTingPai());
                // LingZhangGu may be null, and then its three views are not touched. Its price and
                // change are formatted with the sector row's own ShiFouTingPai value.
                DzhStk.StkData.RepDataStkData.LingZhangGu lingZhangGu = repDataStkData.getLingZhangGu();
                if (null != lingZhangGu) {
                    tv_longtou.setText(lingZhangGu.getZhongWenJianCheng());
                    StockUtil.setZuiXinJiaText(tv_longtou_zuixinjia, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(), repDataStkData.getShiFouTingPai(), "-");
                    StockUtil.setZhangfuText(tv_longtou_zhangfu, lingZhangGu.getZhangFu(), repDataStkData.getShiFouTingPai());
                }
            }
        }
    }

    /**
     * Row layout that adds the 5-minute change, written by setColorText with a percent suffix,
     * next to the name, price and change.
     */
    public class ListFzHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        TextView tv_fz;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_actionbar_progress, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_fz = (TextView) view.findViewById(R.id.divider2);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            return view;
        }

        @Override
        public void showData(View view, int i, DzhStk.StkData.RepDataStkData repDataStkData) {
            // As in the other holders, nothing is set when Obj is empty.
            if (!TextUtils.isEmpty(repDataStkData.getObj())) {
                tv_name.setText(repDataStkData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, repDataStkData.getZuiXinJia(), repDataStkData.getZhangDie(), repDataStkData.getShiFouTingPai(), "-");
                StockUtil.setZhangfuText(tv_zhangfu, repDataStkData.getZhangFu(), repDataStkData.getShiFouTingPai());
                StockUtil.setColorText(tv_fz, repDataStkData.getFenZhongZhangFu5(), repDataStkData.getShiFouTingPai(), "%");
            }
        }
    }
}
