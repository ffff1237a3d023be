/*
 * Shows one tab of market quote rows in a pull-to-refresh list, and the tab is picked by the view
 * id passed in as type. doRequest sends the tab's request over the quote socket, and the HK and US
 * tabs first fetch a code list over HTTP. onReceiveMessage matches each reply to a request by its
 * qid, merges the rows into defaultList in server order, and then copies them into the adapter
 * with the user's chosen sort applied. The price and change headers each cycle through ascending,
 * descending and server order. onCancelMessage must run before a new doRequest so that the old
 * subscription and socket request are dropped.
 */
package com.fenneno.module.quote;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;
import com.fenneno.module.stock.StockBlockFragment;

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

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.DzhUtil;
import service.dzh.model.QidHelper;
import service.dzh.model.Sort;
import service.dzh.model.StkDataResp;
import service.dzh.model.Stock;

public class QuoteListFragment extends BaseFragment {
    private static final String TAG = QuoteListFragment.class.getSimpleName();
    /**
     * Builds the qid strings for this fragment's requests. The same key, such as "gnzf", is passed
     * both when sending or cancelling a request and when matching its reply, so the two must stay
     * in step.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    ListView mListView;
    ListAdapter<StkDataResp.StkData.RepDataStkData> mAdapter;
    /**
     * A layout view id, such as R.id.tv_quote_hk, that picks the row holder, the request, the qid
     * key and the market argument used on item click.
     */
    int type;
    String title;
    PtrClassicFrameLayout mPtrFrame;

    private TextView tvSortPrice;
    private TextView tvExt;
    /**
     * Holds the rows in the order the server sent them. The adapter list holds references to these
     * same objects, so the in-place merge in onReceiveMessage also updates the rows on screen.
     * Clicking a header a third time copies this list back to restore server order.
     */
    private List<StkDataResp.StkData.RepDataStkData> defaultList = new ArrayList<>();
    /**
     * Only the header click handlers write these flags, and each click zeroes the other flag, so
     * at most one of them is nonzero when applySort reads them.
     */
    int flagPrice = 0;//0:默认, 1:最新价正序 2:最新价倒序
    int flagChg = 0;//0:默认, 1:涨幅正序 2:涨幅倒序

    ProgressLayout progressLayout;
    /**
     * Code lists from the HTTP quote call, keyed by group ("HSI", "AH", "CN", "TECH", "DJ").
     * putAll merges each reply in, so a later reply replaces only the keys it carries and keeps
     * the rest.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();
    /**
     * Only the newest HTTP fetch is kept here. It is unsubscribed in onCancelMessage and onDestroy
     * so that a late reply cannot send a socket request for a list that is no longer wanted.
     */
    Subscription quoteSubscription;

    /**
     * Passes type and title through the arguments Bundle so that onCreate can read them back after
     * the fragment is recreated.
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
        return R.layout.fragment_quote_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the argument is missing, type falls back to the concept tab id, so the fragment
        // always has a known tab.
        type = getArguments().getInt("type", R.id.tv_quote_cn_gn);
        title = getArguments().getString("title");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting the refresh calls the PtrHandler's onRefreshBegin, which cancels and re-sends
        // the request. This relies on initView having assigned mPtrFrame before onResume runs.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onDestroy() {
        // Stops any HTTP fetch still running so that its callback cannot touch the views of a
        // destroyed fragment.
        if (quoteSubscription != null) {
            quoteSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onStartMessage() {
        super.onStartMessage();
        // Cancelling first keeps a second request from running alongside the old one under the
        // same qid.
        onCancelMessage();
        doRequest();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mListView = (ListView) findViewById(R.id.lv_list);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        // Picks the row layout for the tab. Concept and industry rows show a leading stock, the
        // 5-minute tab shows an extra column, and the rest share ListHolder. Any other id leaves
        // mAdapter null.
        switch (type) {
            case R.id.tv_quote_cn_gn:
            case R.id.tv_quote_cn_hy:
                mAdapter = new ListAdapter<StkDataResp.StkData.RepDataStkData>(()->new OtherListHolder());
                break;
            case R.id.tv_quote_cn_zdf:
                mAdapter = new ListAdapter<StkDataResp.StkData.RepDataStkData>(()->new ListHolder());
                break;
            case R.id.tv_quote_cn_zf5min:
                mAdapter = new ListAdapter<StkDataResp.StkData.RepDataStkData>(()->new ListFzHolder());
                // The 5-minute column header is shown only on this tab, to match the extra column
                // in ListFzHolder.
                findViewById(R.id.tv_sort_fz).setVisibility(View.VISIBLE);
                break;
            case R.id.tv_quote_hk:
            case R.id.tv_quote_hk_ah:
                mAdapter = new ListAdapter<StkDataResp.StkData.RepDataStkData>(()->new ListHolder());
                break;
            case R.id.tv_quote_us_zhonggai:
            case R.id.tv_quote_us_tech:
            case R.id.tv_quote_us_daozhi:
                mAdapter = new ListAdapter<StkDataResp.StkData.RepDataStkData>(()->new ListHolder());
                break;
            default:
                break;
        }

        tvSortPrice = (TextView) view.findViewById(R.id.tv_sort_price);
        tvExt = (TextView) view.findViewById(R.id.tv_sort_zf);

        final Drawable drawableDsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_desc);
        // setCompoundDrawables draws using the drawable's current bounds, and unlike the
        // WithIntrinsicBounds variant it does not set them. Without these setBounds calls the
        // icons would be drawn with empty bounds.
        drawableDsc.setBounds(0, 0, drawableDsc.getMinimumWidth(), drawableDsc.getMinimumHeight()); //设置边界
        final Drawable drawableAsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_asc);
        drawableAsc.setBounds(0, 0, drawableAsc.getMinimumWidth(), drawableAsc.getMinimumHeight()); //设置边界
        final Drawable drawableSort = getContext().getResources().getDrawable(R.drawable.ic_sort);
        drawableSort.setBounds(0, 0, drawableSort.getMinimumWidth(), drawableSort.getMinimumHeight()); //设置边界
        // Both headers start with the neutral sort icon, which matches flagPrice and flagChg both
        // being 0.
        tvSortPrice.setCompoundDrawables(null, null, drawableSort, null);
        tvExt.setCompoundDrawables(null, null, drawableSort, null);

        //最新价排序
        tvSortPrice.setOnClickListener(v -> {
            // Choosing price sorting resets the change header's icon and flag, so only one sort is
            // active at a time.
            tvExt.setCompoundDrawables(null, null, drawableSort, null);
            flagChg = 0;
            // Each click moves flagPrice one step. For example, clicks on a list of prices 5, 3, 9
            // give 3, 5, 9, then 9, 5, 3, and then the server order again from defaultList.
            switch (flagPrice) {
                case 0://正向排
                    StockBlockFragment.ComparatorPriceAsce priceAsce = new StockBlockFragment.ComparatorPriceAsce();
                    Collections.sort(mAdapter.getDataList(), priceAsce);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 1;
                    tvSortPrice.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                case 1://倒序排
                    StockBlockFragment.ComparatorPriceDesc priceDesc = new StockBlockFragment.ComparatorPriceDesc();
                    Collections.sort(mAdapter.getDataList(), priceDesc);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 2;
                    tvSortPrice.setCompoundDrawables(null, null, drawableDsc, null);
                    break;
                case 2://恢复死数据排
                    // The sorted adapter list is rebuilt from defaultList instead of being
                    // re-sorted, because the server order cannot be derived from the row fields.
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 0;
                    tvSortPrice.setCompoundDrawables(null, null, drawableSort, null);
                    break;
                default:
                    break;
            }
        });
        //涨幅排序
        tvExt.setOnClickListener(v -> {
            // Mirrors the price handler: it resets the price header and then cycles flagChg
            // through ascending, descending and server order using the change comparators in this
            // class.
            tvSortPrice.setCompoundDrawables(null, null, drawableSort, null);
            flagPrice = 0;
            switch (flagChg) {
                case 0://正向排
                    ComparatorChgAsce chgAsce = new ComparatorChgAsce();
                    Collections.sort(mAdapter.getDataList(), chgAsce);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 1;
                    tvExt.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                case 1://倒序排
                    ComparatorChgDesc chgDesc = new ComparatorChgDesc();
                    Collections.sort(mAdapter.getDataList(), chgDesc);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 2;
                    tvExt.setCompoundDrawables(null, null, drawableDsc, null);
                    break;
                case 2://恢复死数据排
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 0;
                    tvExt.setCompoundDrawables(null, null, drawableSort, null);
                    break;
                default:
                    break;
            }
        });

        mListView.setAdapter(mAdapter);
        // position indexes the adapter list, which may be sorted, so the click opens the row as it
        // is shown and not the row at that place in server order.
        mListView.setOnItemClickListener((AdapterView<?> parent, View view1, int position, long id) -> {
            switch (type) {
                case R.id.tv_quote_cn_gn:
                case R.id.tv_quote_cn_hy:
                    // Concept and industry rows open the block screen and not the single-stock
                    // screen.
                    StockActivity.startBlock(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj());
                    break;
                case R.id.tv_quote_cn_zdf:
                case R.id.tv_quote_cn_zf5min:
                    // The last argument selects the market group of the tab: cn tabs pass 0, hk
                    // tabs pass 1 and us tabs pass 2.
                    StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj(), 0);
                    break;
                case R.id.tv_quote_hk:
                case R.id.tv_quote_hk_ah:
                    StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj(), 1);
                    break;
                case R.id.tv_quote_us_zhonggai:
                case R.id.tv_quote_us_tech:
                case R.id.tv_quote_us_daozhi:
                    StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj(), 2);
                    break;
                default:
                    break;
            }
        });
        // The pull-to-refresh frame is found after the list is set up. onRefreshBegin follows the
        // same cancel-then-request order as onStartMessage.
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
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
                // A pull starts a refresh only when PtrDefaultHandler finds that mListView is
                // scrolled to its top, so a drag inside the list scrolls it instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }
        });
    }

    @Override
    public void onCancelMessage() {
        // Drops the pending HTTP fetch and then cancels the socket request for the qid key that
        // carries this tab's list rows. Each tab maps to exactly one key here.
        if (quoteSubscription != null) {
            quoteSubscription.unsubscribe();
        }
        switch (type) {
            case R.id.tv_quote_cn_gn:
                DzhConsts.dzh_cancel(qidHelper.getQid("gnzf"));
                break;
            case R.id.tv_quote_cn_hy:
                DzhConsts.dzh_cancel(qidHelper.getQid("hyzf"));
                break;
            case R.id.tv_quote_cn_zdf:
                DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie"));
                break;
            case R.id.tv_quote_cn_zf5min:
                DzhConsts.dzh_cancel(qidHelper.getQid("fengzhong5"));
                break;
            case R.id.tv_quote_hk:
                DzhConsts.dzh_cancel(qidHelper.getQid("HSI"));
                break;
            case R.id.tv_quote_hk_ah:
                DzhConsts.dzh_cancel(qidHelper.getQid("AH"));
                break;
            case R.id.tv_quote_us_zhonggai:
                DzhConsts.dzh_cancel(qidHelper.getQid("CN"));
                break;
            case R.id.tv_quote_us_tech:
                DzhConsts.dzh_cancel(qidHelper.getQid("TECH"));
                break;
            case R.id.tv_quote_us_daozhi:
                DzhConsts.dzh_cancel(qidHelper.getQid("DJ"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceiveMessage(WebSocketEvent event) {
        super.onReceiveMessage(event);
        try {
            // The reply is first parsed as BaseResp only to read Err and Qid. The full model type
            // is chosen after the qid is known, and replies with a nonzero Err are ignored.
            BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
            if (dzh.Err == 0) {
                // This is step one for the concept and industry tabs: the sorted block list comes
                // back, and its codes are sent on as a second request ordered by ZhangFu.
                if (dzh.Qid.equals(qidHelper.getQid("hygn"))) {//板块数据返回
                    Sort sort = JsonUtil.fromJson(event.getData(), Sort.class);
                    if (type == R.id.tv_quote_cn_gn) {
                        // The concept tab passes two B$ codes to DzhUtil.formatCode and the
                        // industry tab passes one. The second request goes out under gnzf or hyzf,
                        // which the next branch matches.
                        DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), -1, "B$993", "B$994"), "ZhangFu", true, 0, 1, qidHelper.getQid("gnzf"));
                    } else {
                        DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), -1, "B$991"), "ZhangFu", true, 0, 1, qidHelper.getQid("hyzf"));
                    }
                } else if (dzh.Qid.equals(qidHelper.getQid("hyzf"))
                        || dzh.Qid.equals(qidHelper.getQid("gnzf"))) {//板块数据排序结果返回
                    StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                    // The rows are copied on the socket thread before the merge is handed to
                    // uiThread, so the closure works on its own list.
                    List<StkDataResp.StkData.RepDataStkData> rows = new ArrayList<>(stkData.getData().getRepDataStkData());
                    uiThread(() -> {
                    int index = 0;
                    for (StkDataResp.StkData.RepDataStkData data : rows) {
                        // Rows are merged by position: existing objects get their fields
                        // overwritten in place and only surplus rows are appended. Rows past
                        // the end of the reply are removed after the loop.
                        if (defaultList.size() > index) {
                            defaultList.get(index).setObj(data.getObj());
                            defaultList.get(index).setShiFouTingPai(data.getShiFouTingPai());
                            defaultList.get(index).setZhangFu(data.getZhangFu());
                            defaultList.get(index).setZuiXinJia(data.getZuiXinJia());
                            defaultList.get(index).setZhangDie(data.getZhangDie());
                            defaultList.get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
                            defaultList.get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                            defaultList.get(index).setLingZhangGu(data.getLingZhangGu());
                        } else {
                            defaultList.add(data);
                        }
                        index++;
                    }
                    // This trims the rows left over from a longer earlier reply. With 5 old rows
                    // and a 3-row reply, rows 0 to 2 are overwritten and subList(3, 5) is cleared.
                    // With a 7-row reply, 5 rows are overwritten, 2 are appended and subList(7, 7)
                    // clears nothing.
                    defaultList.subList(index, defaultList.size()).clear();
                    // Each reply rebuilds the adapter list in defaultList order, which is server
                    // order, and then reapplies the sort selected by flagPrice/flagChg.
                        mAdapter.getDataList().clear();
                        mAdapter.getDataList().addAll(defaultList);
                        applySort(mAdapter.getDataList(), flagPrice, flagChg);
                    });
                } else if (dzh.Qid.equals(qidHelper.getQid("fengzhong5"))
                        || dzh.Qid.equals(qidHelper.getQid("zhangdie"))
                        || dzh.Qid.equals(qidHelper.getQid("HSI"))
                        || dzh.Qid.equals(qidHelper.getQid("AH"))
                        || dzh.Qid.equals(qidHelper.getQid("CN"))
                        || dzh.Qid.equals(qidHelper.getQid("TECH"))
                        || dzh.Qid.equals(qidHelper.getQid("DJ"))
                        ) {
                    // Covers every tab whose rows come back from a single orderby or gql request,
                    // which is all tabs except concept and industry.
                    StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                    List<StkDataResp.StkData.RepDataStkData> rows = new ArrayList<>(stkData.getData().getRepDataStkData());
                    uiThread(() -> {
                    int index = 0;
                    for (StkDataResp.StkData.RepDataStkData data : rows) {
                        // Uses the same merge by position as the block branch, but LingZhangGu is
                        // not copied. The holders for these tabs do not read it.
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
                    // Afterwards defaultList has exactly as many rows as the reply, and the
                    // adapter list is rebuilt from it with the current header sort applied.
                    defaultList.subList(index, defaultList.size()).clear();
                        mAdapter.getDataList().clear();
                        mAdapter.getDataList().addAll(defaultList);
                        applySort(mAdapter.getDataList(), flagPrice, flagChg);
                    });
                }
            }

        } catch (Exception e) {
            // A parse failure or any other exception is logged and the message is dropped. The
            // block below still runs.
            Trace.e(TAG, "", e);
        }
        // Runs for every message, including errors, other qids and step-one block replies. It
        // refreshes the list and ends the loading and refresh states whether or not new rows
        // arrived.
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
            case R.id.tv_quote_cn_gn:
            case R.id.tv_quote_cn_hy:
                // The concept and industry tabs share the first request. Their different second
                // requests are sent from onReceiveMessage according to type.
                DzhConsts.dzh_sort("B$", true, 0, 0, qidHelper.getQid("hygn"));
                break;
            case R.id.tv_quote_cn_zdf:
                // This tab and the 5-minute tab need no code list: the socket request orders
                // stocks directly by ZhangFu or FenZhongZhangFu5.
                DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0, 0, 1, qidHelper.getQid("zhangdie"));
                break;
            case R.id.tv_quote_cn_zf5min:
                DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", true, 0, 0, 1, qidHelper.getQid("fengzhong5"));
                break;
            case R.id.tv_quote_hk:
                // The HK and US tabs first fetch the code list, then order it by ZhangFu over the
                // socket. The callback is observed on the main thread, and a failed fetch is logged
                // and ends the refresh, so no socket request is sent.
                quoteSubscription = StockApi.defaultService(getApplication()).quote("hk").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(d -> {
                                    // A null reply leaves quote unchanged, so the request below
                                    // uses whatever list an earlier fetch stored under the key.
                                    if (d != null) {
                                        quote.putAll(d);
                                    }
                                    // The HSI code list from quote is formatted by StockUtil and
                                    // sent ordered by ZhangFu, and the reply is matched by the HSI
                                    // qid in onReceiveMessage.
                                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("HSI")), "ZhangFu", true, 0, 0, qidHelper.getQid("HSI"));
                                }
                                , e -> {
                                    Trace.e(e);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }
                        );

                break;
            case R.id.tv_quote_hk_ah:
                // Uses the same "hk" fetch as the HSI tab, but sends the codes stored under AH
                // with the AH qid.
                quoteSubscription = StockApi.defaultService(getApplication()).quote("hk").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(d -> {
                                    if (d != null) {
                                        quote.putAll(d);
                                    }
                                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("AH")), "ZhangFu", true, 0, 0, qidHelper.getQid("AH"));
                                }
                                , e -> {
                                    Trace.e(e);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }
                        );
                break;
            case R.id.tv_quote_us_zhonggai:
                // The three US tabs fetch "us" and differ only in the key and qid they use (CN,
                // TECH or DJ). Unlike the HK requests, they pass 1 as the fifth orderby argument.
                quoteSubscription = StockApi.defaultService(getApplication()).quote("us").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(d -> {
                                    if (d != null) {
                                        quote.putAll(d);
                                    }
                                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("CN")), "ZhangFu", true, 0, 1, qidHelper.getQid("CN"));
                                }
                                , e -> {
                                    Trace.e(e);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }
                        );
                break;
            case R.id.tv_quote_us_tech:
                quoteSubscription = StockApi.defaultService(getApplication()).quote("us").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(d -> {
                                    if (d != null) {
                                        quote.putAll(d);
                                    }
                                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("TECH")), "ZhangFu", true, 0, 1, qidHelper.getQid("TECH"));
                                }
                                , e -> {
                                    Trace.e(e);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }
                        );
                break;
            case R.id.tv_quote_us_daozhi:
                quoteSubscription = StockApi.defaultService(getApplication()).quote("us").subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(d -> {
                                    if (d != null) {
                                        quote.putAll(d);
                                    }
                                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("DJ")), "ZhangFu", true, 0, 1, qidHelper.getQid("DJ"));
                                }
                                , e -> {
                                    Trace.e(e);
                                    progressLayout.showContent();
                                    mPtrFrame.refreshComplete();
                                }
                        );
                break;
            default:
                break;
        }
    }

    /** Sorts the rows as the price and change headers' flags say; with both at 0 they keep their order. */
    static void applySort(List<StkDataResp.StkData.RepDataStkData> rows, int flagPrice, int flagChg) {
        // Price is checked first, but because of the header handlers at most one flag is nonzero.
        // Collections.sort is stable, so rows that compare equal keep their server order.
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

    /**
     * Sorts by ZhangFu from low to high. A null row or a row with nonzero ShiFouTingPai counts as
     * 0. For example, changes 2.5, -1.0 and one row with ShiFouTingPai set sort as -1.0, the 0
     * row, then 2.5.
     */
    public static class ComparatorChgAsce implements Comparator<StkDataResp.StkData.RepDataStkData> {
        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
            float chg1 = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0) {
                chg1 = lhs.getZhangFu();
            }
            float chg2 = 0;
            if (rhs != null && rhs.getShiFouTingPai() == 0) {
                chg2 = rhs.getZhangFu();
            }
            // The value is compared with explicit tests and not by subtraction, so the result is
            // always -1, 0 or 1.
            return chg1 > chg2 ? 1 : (chg1 < chg2 ? -1 : 0);
        }
    }

    /**
     * The reverse of ComparatorChgAsce, with the same rule that null rows and rows with nonzero
     * ShiFouTingPai count as 0. Changes 2.5, -1.0 and such a 0 row sort as 2.5, 0, -1.0.
     */
    public static class ComparatorChgDesc implements Comparator<StkDataResp.StkData.RepDataStkData> {
        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
            float chg1 = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0) {
                chg1 = lhs.getZhangFu();
            }
            float chg2 = 0;
            if (rhs != null && rhs.getShiFouTingPai() == 0) {
                chg2 = rhs.getZhangFu();
            }
            return chg1 < chg2 ? 1 : (chg1 > chg2 ? -1 : 0);
        }
    }

    /**
     * Sorts by ZuiXinJia from low to high, with null rows and rows whose ShiFouTingPai is nonzero
     * counted as price 0, so those rows go before every positive price.
     */
    public static class ComparatorPriceAsce implements Comparator<StkDataResp.StkData.RepDataStkData> {
        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
            float price1 = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0) {
                price1 = lhs.getZuiXinJia();
            }
            float price2 = 0;
            if (rhs != null && rhs.getShiFouTingPai() == 0) {
                price2 = rhs.getZuiXinJia();
            }
            return price1 > price2 ? 1 : (price1 < price2 ? -1 : 0);
        }
    }

    /**
     * The descending form of ComparatorPriceAsce. Rows counted as price 0 go after every positive
     * price.
     */
    public static class ComparatorPriceDesc implements Comparator<StkDataResp.StkData.RepDataStkData> {

        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
            float price1 = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0) {
                price1 = lhs.getZuiXinJia();
            }
            float price2 = 0;
            if (rhs != null && rhs.getShiFouTingPai() == 0) {
                price2 = rhs.getZuiXinJia();
            }
            return price1 < price2 ? 1 : (price1 > price2 ? -1 : 0);
        }
    }

    /**
     * Row view for the change-ranking, HK and US tabs: name, latest price and change. It is an
     * inner class so that showData can read the fragment's type.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {

        TextView tvName, tvCode, tvZuixinjia, tvZhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View convertView = layoutInflater.inflate(R.layout.om_item_quote_template, null, false);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            tvZuixinjia = (TextView) convertView.findViewById(R.id.tv_zuixinjia);
            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);

            return convertView;
        }

        @Override
        public void showData(View view, int position, StkDataResp.StkData.RepDataStkData itemData) {
            // A row with an empty Obj gets no text set at all.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tvName.setText(itemData.getZhongWenJianCheng());
                // HK tabs call the formatting overloads that take an extra argument of 3. All
                // other tabs use the shorter overloads.
                if (type != R.id.tv_quote_hk && type != R.id.tv_quote_hk_ah) {
                    StockUtil.setZuiXinJiaText(tvZuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), itemData.getShiFouTingPai(), "-");
                    StockUtil.setBgZhangfuText(tvZhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
                } else {
                    StockUtil.setZuiXinJiaText(tvZuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), itemData.getShiFouTingPai(), "-", 3);
                    StockUtil.setBgZhangfuText(tvZhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 3);
                }
            }
        }
    }

    /**
     * Row view for the 5-minute tab. It adds FenZhongZhangFu5 with a "%" suffix in the column
     * shown by the tv_sort_fz header.
     */
    public class ListFzHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {

        TextView tv_name, tv_zuixinjia, tv_fz, tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_item_quote_fz, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_fz = (TextView) view.findViewById(R.id.tv_fz);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            return view;
        }

        @Override
        public void showData(View view, int i, StkDataResp.StkData.RepDataStkData itemData) {
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), itemData.getShiFouTingPai(), "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
                // Coloured using the row's own ShiFouTingPai, like the price and change cells.
                StockUtil.setColorText(tv_fz, itemData.getFenZhongZhangFu5(), itemData.getShiFouTingPai(), "%");
            }
        }
    }

    /**
     * Row view for the concept and industry tabs. It shows the block's change and, when present,
     * its LingZhangGu with that stock's name, price and change.
     */
    public class OtherListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {
        TextView tv_name, tv_zhangfu, tv_longtou, tv_longtou_zuixinjia, tv_longtou_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_item_quote_template_other, null, false);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            tv_longtou = (TextView) view.findViewById(R.id.tv_longtou);
            tv_longtou_zuixinjia = (TextView) view.findViewById(R.id.tv_longtou_zuixinjia);
            tv_longtou_zhangfu = (TextView) view.findViewById(R.id.tv_longtou_zhangfu);

            return view;
        }

        @Override
        public void showData(View view, int i, StkDataResp.StkData.RepDataStkData repDataStkData) {
            if (!TextUtils.isEmpty(repDataStkData.getObj())) {
                tv_name.setText(repDataStkData.getZhongWenJianCheng());
                StockUtil.setZhangfuText(tv_zhangfu, repDataStkData.getZhangFu(), repDataStkData.getShiFouTingPai());

                // LingZhangGu is copied only in the block branch of onReceiveMessage. When it is
                // null, the three leading-stock views are left as they were.
                StkDataResp.StkData.RepDataStkData.LingZhangGu lingZhangGu = repDataStkData.getLingZhangGu();
                if (lingZhangGu != null) {
                    tv_longtou.setText(lingZhangGu.getZhongWenJianCheng());
                    StockUtil.setZuiXinJiaText(tv_longtou_zuixinjia, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(), repDataStkData.getShiFouTingPai(), "-");
                    StockUtil.setZhangfuText(tv_longtou_zhangfu, lingZhangGu.getZhangFu(), repDataStkData.getShiFouTingPai());
                }
            }
        }
    }
}
