/*
 * Shows the stock codes returned by userStocks as a list that can be sorted, fed with live quotes
 * pushed over a websocket subscription, above a bottom bar for three fixed index codes. doRequest
 * loads the codes into defaultList, copies them into the adapter, then restarts the push
 * subscription and loads per-code items into mapNewsdl. Pushed quotes land in eventMap on the main
 * thread; each row copies its quote into its Stock in showData, and applyQuotes does this for
 * every stock before a sort or a hand-off. defaultList keeps the loaded order: sorting reorders
 * only the adapter list, while pinning and deleting rebuild the adapter from defaultList and send
 * the new order to the server.
 */
package com.fenneno.app.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.EditStockActivity;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.activity.SearchActivity;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.bean.NewsdlBean;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.DzhStk;
import service.dzh.model.QidHelper;
import service.dzh.model.Stock;

public class UserStockFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = UserStockFragment.class.getSimpleName();
    PtrClassicFrameLayout mPtrFrame;
    ListView listView;
    ListAdapter<Stock> mAdapter;
    private Toolbar toolbar;
    private TextView tvSortPrice, tvLeft, tvExt;
    private ImageView ivRight, ivAdd;
    PopupWindow popMenu;
    /**
     * Every subscribe, cancel and incoming-message check uses the id it returns for "list", so all
     * three must keep using the same key.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    /**
     * Sort state of the two header buttons: 0 means load order, 1 ascending, 2 descending. At most
     * one is non-zero, because clicking one header resets the other.
     */
    int flagPrice = 0, flagChg = 0;

    /**
     * Stocks in load order, and the source the adapter is refilled from whenever sorting is
     * undone, a stock is pinned or deleted, or a load finishes. doRequest replaces the whole list
     * object instead of clearing it.
     */
    private List<Stock> defaultList = new ArrayList<>();
    /**
     * Items per stock code from initNewsdl; a row shows its marker only when its code maps to a
     * non-empty list.
     */
    final Map<String, List<NewsdlBean>> mapNewsdl = new HashMap<>();
    /**
     * Latest pushed quote per code. Entries are overwritten by each push and never removed, so a
     * code keeps its last quote after it leaves the list.
     */
    final HashMap<String, DzhStk.StkData.RepDataStkData> eventMap = new HashMap<>();

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_trade;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        toolbar = (Toolbar) getParentFragment().getView().findViewById(R.id.toolbar);
        tvLeft = (TextView) toolbar.findViewById(R.id.toolbar_title2);
        ivRight = (ImageView) toolbar.findViewById(R.id.publish);
        tvSortPrice = (TextView) view.findViewById(R.id.toolbar_title1);
        tvExt = (TextView) view.findViewById(R.id.tv_sort_price);
        ivAdd = (ImageView) view.findViewById(R.id.bar2);
        listView = (ListView) view.findViewById(R.id.list_view);

        tvLeft.setText("管理");
        ivRight.setImageResource(R.drawable.om_ic_search_0);
        ivRight.setVisibility(View.VISIBLE);
        // Quotes are copied into every stock first, so the edit screen receives current values
        // along with the quote map itself.
        tvLeft.setOnClickListener(view12 -> {
            applyQuotes();
            ArrayList<Stock> tmpList = new ArrayList<>(mAdapter.getDataList());
            EditStockActivity.start(getActivity(), tmpList, eventMap);
        });
        ivRight.setOnClickListener(v -> SearchActivity.start(getBaseActivity(), 0));
        ivAdd.setOnClickListener(view1 -> SearchActivity.start(getBaseActivity(), 0));
        // The three icons mark the sort states: drawableDefault for load order, drawableAsc after
        // the first click, drawableDsc after the second.
        Drawable drawableDsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_asc);
        drawableDsc.setBounds(0, 0, drawableDsc.getMinimumWidth(), drawableDsc.getMinimumHeight());
        Drawable drawableAsc = getContext().getResources().getDrawable(R.drawable.om_ic_share_news_0);
        drawableAsc.setBounds(0, 0, drawableAsc.getMinimumWidth(), drawableAsc.getMinimumHeight());
        Drawable drawableDefault = getContext().getResources().getDrawable(R.drawable.ic_start);
        drawableDefault.setBounds(0, 0, drawableDefault.getMinimumWidth(), drawableDefault.getMinimumHeight());
        tvSortPrice.setCompoundDrawables(null, null, drawableDefault, null);
        tvExt.setCompoundDrawables(null, null, drawableDefault, null);

        // Each click advances flagPrice through 0, 1, 2 and back to 0. The third click restores
        // load order by refilling from defaultList, which holds the same Stock objects, so copied
        // quotes are kept.
        tvSortPrice.setOnClickListener(view12 -> {
            tvExt.setCompoundDrawables(null, null, drawableDefault, null);
            flagChg = 0;
            // Rows copy their quote only when they are drawn, so stocks scrolled out of view could
            // hold old values; this brings all of them up to date before comparing.
            applyQuotes();
            switch (flagPrice) {
                case 0:
                    Collections.sort(mAdapter.getDataList(), Stock.ComparatorPriceAsce);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 1;
                    tvSortPrice.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                case 1:
                    Collections.sort(mAdapter.getDataList(), Stock.ComparatorPriceDesc);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 2;
                    tvSortPrice.setCompoundDrawables(null, null, drawableDsc, null);
                    break;
                case 2:
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 0;
                    tvSortPrice.setCompoundDrawables(null, null, drawableDefault, null);
                    break;
            }
        });
        // Same cycle as the price header, driven by flagChg and the two change comparators.
        tvExt.setOnClickListener(view13 -> {
            tvSortPrice.setCompoundDrawables(null, null, drawableDefault, null);
            flagPrice = 0;
            applyQuotes();
            switch (flagChg) {
                case 0:
                    Collections.sort(mAdapter.getDataList(), Stock.ComparatorChgAsce);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 1;
                    tvExt.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                case 1:
                    Collections.sort(mAdapter.getDataList(), Stock.ComparatorChgDesc);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 2;
                    tvExt.setCompoundDrawables(null, null, drawableDsc, null);
                    break;
                case 2:
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 0;
                    tvExt.setCompoundDrawables(null, null, drawableDefault, null);
                    break;
            }
        });


        mAdapter = new ListAdapter<>(() -> new HolderView());
        listView.setAdapter(mAdapter);

        // The routing below chooses the detail screen from the code: checked futures first, then
        // theme codes, then CN codes split into stocks and indices, and anything else goes to the
        // general screen. Rows with an empty code do nothing.
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            ArrayList<Stock> stocks = new ArrayList<>();
            stocks.addAll(mAdapter.getDataList());
            Stock stock = stocks.get(i);
            String name = stock.getName();
            String obj = stock.getObj();
            if (!TextUtils.isEmpty(obj)) {
                // Only the first two branches pass this upper-cased code; the CN and general
                // branches pass getObj() as stored.
                obj = obj.toUpperCase();
                if (StockUtil.isGuzhiQihuo(obj)) {
                    StockActivity.startQihuo(getActivity(), name, obj);
                } else if (StockUtil.isTheme(obj)) {
                    StockActivity.startBlock(getActivity(), name, obj);
                } else if (StockUtil.isCN(obj)) {
                    if (StockUtil.isStock(obj)) {
                        StockActivity.start(getActivity(), stock.getName(), stock.getObj());
                    } else {
                        StockActivity.startZhishu(getActivity(), stock.getName(), stock.getObj());
                    }
                } else {
                    StockActivity.startComm(getActivity(), stock.getName(), stock.getObj());
                }
            }
        });
        // Returning true consumes the long press, so it does not also fire as an item click.
        listView.setOnItemLongClickListener((adapterView, view1, i, l) -> {
            editOptions(adapterView, view1, i, l);
            return true;
        });

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull starts a fresh load; pulling is allowed only when the list can be pulled down,
        // that is, when it is scrolled to its top.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                doRequest();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        // The first load is posted 200 ms later instead of being run inside initView.
        mPtrFrame.postDelayed(() -> doRequest(), 200);

        // The bar's children at indices 0, 2 and 4 show the three indices that onStartMessage
        // always subscribes; before any quote arrives only their labels are set.
        LinearLayout llBottom = (LinearLayout) findViewById(R.id.bar3);
        updateDefault(llBottom.getChildAt(0), "SH000001", "沪");
        updateDefault(llBottom.getChildAt(2), "SZ399001", "深");
        updateDefault(llBottom.getChildAt(4), "SZ399006", "创");
    }

    /**
     * Writes the latest pushed quote into every stock in the adapter list; stocks with no quote
     * yet stay as they are.
     */
    private void applyQuotes() {
        for (Stock stock : mAdapter.getDataList()) {
            applyQuote(stock);
        }
    }

    /**
     * Copies the stock's latest pushed quote into it, and returns that quote (null while none came).
     */
    private DzhStk.StkData.RepDataStkData applyQuote(Stock stock) {
        DzhStk.StkData.RepDataStkData item = eventMap.get(stock.getObj());
        if (item != null) {
            stock.setName(item.getZhongWenJianCheng());
            stock.setZuiXinJia(item.getZuiXinJia());
            stock.setZhangFu(item.getZhangFu());
            stock.setShiFouTingPai(item.getShiFouTingPai());
        }
        return item;
    }

    private void doDelete(int position) {
        // position is a display position, so the stock shown there is removed from defaultList.
        // The adapter is then rebuilt from defaultList, so any active sort order is dropped.
        defaultList.remove(mAdapter.getItem(position));

        mAdapter.getDataList().clear();
        mAdapter.getDataList().addAll(defaultList);
        mAdapter.notifyDataSetChanged();

        // The server receives the whole remaining list in defaultList order. On failure only a
        // toast is shown, and the local list keeps the deletion.
        List<String> stocks = new ArrayList<>();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            stocks.add(mAdapter.getDataList().get(i).getObj());
        }

        StockApi.defaultService(getApplication()).userStocks(stocks)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(payload -> {
                    if (!payload.isOk()) showToast("删除失败");
                }, e -> {
                    Trace.e(TAG, "", e);
                    showToast("删除失败");
                });
    }

    /**
     * Pins the stock at this position to the top of defaultList and saves the new order. position
     * indexes defaultList directly, which matches the displayed row only when the list is
     * unsorted; editOptions enables pinning only in that state.
     */
    private void doStick(int position) {
        Stock stock = defaultList.remove(position);
        stock.stick = true;
        defaultList.add(0, stock);

        mAdapter.getDataList().clear();
        mAdapter.getDataList().addAll(defaultList);
        mAdapter.notifyDataSetChanged();

        List<String> stocks = new ArrayList<>();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            stocks.add(mAdapter.getDataList().get(i).getObj());
        }

        StockApi.defaultService(getApplication()).userStocks(stocks)
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(payload -> {
                    if (!payload.isOk()) showToast("保存失败");
                }, e -> {
                    Trace.e(TAG, "", e);
                    showToast("保存失败");
                });
    }


    /**
     * Shows the long-press menu for row i. The popup is built once and reused, but its listeners
     * are bound again on every call so they capture this row's index and stock.
     */
    void editOptions(AdapterView<?> adapterView, View view, int i, long l) {
        if (popMenu == null) {
            View popView = View.inflate(getBaseActivity(), R.layout.om_stock_info, null);
            popMenu = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popMenu.setTouchable(true);// 设置PopupWindow可触摸
            popMenu.setFocusable(true);
            popMenu.setOutsideTouchable(true);
            popMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }

        View popView = popMenu.getContentView();
        TextView tvBuy = (TextView) popView.findViewById(R.id.passCancel);
        TextView tvSell = (TextView) popView.findViewById(R.id.tv_buy);
        TextView tvCancel = (TextView) popView.findViewById(R.id.cjl);
        TextView tvDel = (TextView) popView.findViewById(R.id.tv_del);
        TextView tvStick = (TextView) popView.findViewById(R.id.tv_stick);
        Stock stock = mAdapter.getItem(i);

        // Every button dismisses the menu after its action. The trade buttons pass the same code
        // with 1, 2 or 3 depending on which one was tapped.
        View.OnClickListener onClickListener = view1 -> {
            switch (view1.getId()) {
                case R.id.tv_stick:
                    doStick(i);
                    break;
                case R.id.tv_del:
                    doDelete(i);
                    break;
                case R.id.cjl:
                    MainActivity.startTrade(getBaseActivity(), stock.getObj(), 3);
                    break;
                case R.id.passCancel:
                    MainActivity.startTrade(getBaseActivity(), stock.getObj(), 1);
                    break;
                case R.id.tv_buy:
                    MainActivity.startTrade(getBaseActivity(), stock.getObj(), 2);
                    break;
            }
            popMenu.dismiss();
        };

        tvBuy.setOnClickListener(onClickListener);
        tvSell.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);
        tvStick.setOnClickListener(onClickListener);
        tvDel.setOnClickListener(onClickListener);
        // Pinning needs display positions to match defaultList positions, so it is offered only
        // while both sort flags are 0.
        if (flagChg == 0 && flagPrice == 0) {
            tvStick.setEnabled(true);
        } else {
            tvStick.setEnabled(false);
        }

        // The two trade buttons are enabled only for codes that StockUtil.isStock accepts, such as
        // ordinary stocks and not indices.
        if (StockUtil.isStock(stock.getObj())) {
            tvBuy.setEnabled(true);
            tvSell.setEnabled(true);
        } else {
            tvBuy.setEnabled(false);
            tvSell.setEnabled(false);
        }

        // The popup is placed from the window position of the row's ll_sub view: with that view's
        // top at y = 600 and a measured height of 80, the popup's top edge sits at 520, one view
        // height above it, centred horizontally.
        View zxj = view.findViewById(R.id.ll_sub);
        int[] location = new int[2];
        zxj.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // 显示在与父控件相对顶部 偏移
        popMenu.showAtLocation(zxj, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y - zxj.getMeasuredHeight());
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Each time the fragment returns to the foreground, both sort headers are reset to load order
     * before reloading, matching the unsorted list that doRequest puts in the adapter.
     */
    @Override
    public void onResume() {
        super.onResume();
        Store.getStore().checkLogin(getBaseActivity());

        flagChg = 0;
        flagPrice = 0;
        Drawable drawableDefault = getContext().getResources().getDrawable(R.drawable.ic_start);
        drawableDefault.setBounds(0, 0, drawableDefault.getMinimumWidth(), drawableDefault.getMinimumHeight());
        tvSortPrice.setCompoundDrawables(null, null, drawableDefault, null);
        tvExt.setCompoundDrawables(null, null, drawableDefault, null);

        doRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Loads the code list. The success callback only rebuilds defaultList; the adapter is refilled
     * and the subscription restarted in the completion callback, which Rx calls after the success
     * callback.
     */
    @Override
    public void doRequest() {
        StockApi.delegateApi(getApplication()).userStocks()
                .doOnError(ApiErrorHandler.DEFAULT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(resp -> {
                    if (resp != null && resp.isOk()) {
                        // Each code becomes a Stock with an empty name; the name is filled in by
                        // applyQuote once a quote for that code is pushed.
                        defaultList = new ArrayList<>();
                        List<String> dataList = (List<String>) resp.getData();
                        Stock stock;
                        for (String code : dataList) {
                            stock = new Stock(code, "");
                            defaultList.add(stock);
                        }
                    } else {
                        // When the response is not OK, defaultList keeps its previous contents and
                        // the completion step shows those.
                        Trace.e(TAG, resp.getMessage());
                        useLocal();
                    }
                }, e -> {
                    // Rx calls the error callback instead of completion, so this path refreshes
                    // the list without restarting the subscription or reloading mapNewsdl.
                    Trace.e(TAG, e.getMessage());
                    useLocal();
                    mPtrFrame.refreshComplete();
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    ivAdd.setVisibility(mAdapter.getDataList().size() > 0 ? View.GONE : View.VISIBLE);
                }, () -> {
                    // The refresh spinner is stopped, the adapter is refilled, and the add button
                    // is shown only while the list is empty.
                    mPtrFrame.refreshComplete();
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    ivAdd.setVisibility(mAdapter.getDataList().size() > 0 ? View.GONE : View.VISIBLE);
                    // The old subscription is cancelled before the new one starts, so the push
                    // stream follows the newly loaded code set under the same id.
                    onCancelMessage();
                    onStartMessage();
                    initNewsdl();
                });
    }

    /**
     * Asks for items keyed by the codes now in the adapter and replaces mapNewsdl with the result.
     * On error the map keeps its previous contents.
     */
    void initNewsdl() {
        StockApi.delegateApi(getApplication()).newsdl(StockUtil.formatCode(mAdapter.getDataList()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(stringListMap -> {
                    mapNewsdl.clear();
                    mapNewsdl.putAll(stringListMap);
                    mAdapter.notifyDataSetChanged();
                }, e -> {
                    Trace.e(e);
                });
    }

    private void useLocal() {
        List<String> stocks = new ArrayList<>();
        stocks.addAll(Store.getStore().getUserStocks(getBaseActivity()));
    }

    /**
     * Subscribes to quotes for the three fixed indices plus every listed stock under one id, so
     * one stream feeds both the bottom bar and the rows.
     */
    @Override
    public void onStartMessage() {
        ArrayList<Stock> stocks = new ArrayList<>();
        stocks.add(new Stock("SH000001", "上证指数"));
        stocks.add(new Stock("SZ399001", "深证成指"));
        stocks.add(new Stock("SZ399006", "创业版指"));
        stocks.addAll(mAdapter.getDataList());
        DzhConsts.dzh_stkdata(StockUtil.formatCode(stocks), 0, 1, qidHelper.getQid("list"));
    }

    @Override
    public void onCancelMessage() {
        // Must use the same id as onStartMessage so that the matching subscription is the one
        // cancelled.
        DzhConsts.dzh_cancel(qidHelper.getQid("list"));
    }

    /**
     * Parses a pushed quote message and accepts it only when it reports no error and carries this
     * fragment's list id; other subscriptions sharing the socket are ignored.
     */
    @Override
    public void onReceiveMessage(WebSocketEvent event) {
        try {
            final DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
            if (stkData.Err == 0 && stkData.Qid.equals(qidHelper.getQid("list"))) {
                // eventMap is written only here on the UI thread, and read by rows and the bottom
                // bar on that same thread, so the map needs no locking.
                uiThread(() -> {
                    for (DzhStk.StkData.RepDataStkData item : stkData.getData().getRepDataStkData()) {
                        eventMap.put(item.getObj(), item);
                    }
                    mAdapter.notifyDataSetChanged();
                    LinearLayout llBottom = (LinearLayout) findViewById(R.id.bar3);
                    updateDefault(llBottom.getChildAt(0), "SH000001", "沪");
                    updateDefault(llBottom.getChildAt(2), "SZ399001", "深");
                    updateDefault(llBottom.getChildAt(4), "SZ399006", "创");
                });
            }
        } catch (Exception e) {
            // Parse failures and other runtime errors are logged and the message is dropped, so a
            // malformed push leaves the displayed quotes unchanged.
            Trace.e(TAG, "", e);
        }
    }

    /**
     * Fills one bottom-bar cell from eventMap. The label is always set, but price, change and the
     * click-through to the index screen appear only once a quote for obj has arrived.
     */
    private void updateDefault(View view, String obj, String name) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_form);
        TextView tvChg = (TextView) view.findViewById(R.id.iv_pdf);
        tvName.setText(name);
        DzhStk.StkData.RepDataStkData item = eventMap.get(obj);
        if (item != null) {
            StockUtil.setZuiXinJiaText(tvPrice, item.getZuiXinJia(), item.getZhangFu(), item.getShiFouTingPai(), "-");
            StockUtil.setZhangfuText(tvChg, item.getZhangFu(), item.getShiFouTingPai());
            view.setOnClickListener(view1 -> StockActivity.startZhishu(getBaseActivity(), item.getZhongWenJianCheng(), obj));
        }
    }

    /**
     * 自定义ViewHolder的内部类
     */
    public class HolderView extends ListAdapter.ViewHolderBase<Stock> {
        /**
         * Views of the row currently being bound; createView fills them once for each inflated
         * row.
         */
        View itemView;
        TextView tvName, tvCode, tvZuixinjia, tvZhangfu;
        FrameLayout flMarkDl, flMarkRong;

        HolderView() {
        }

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View convertView = layoutInflater.inflate(R.layout.item_f10_xianshoujiejin_header, null);
            itemView = convertView;
            flMarkRong = (FrameLayout) convertView.findViewById(R.id.tv_zzgf);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvCode = (TextView) convertView.findViewById(R.id.CARDImageView);
            flMarkDl = (FrameLayout) convertView.findViewById(R.id.tab_header_xianshoujiejin);
            tvZuixinjia = (TextView) convertView.findViewById(R.id.ll_sub);
            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_code);
            return convertView;
        }

        /**
         * Binds one stock. applyQuote writes the pushed values into the Stock itself, so drawing a
         * row also updates the model that sorting and editing read.
         */
        @Override
        public void showData(View view, int i, Stock stock) {
            DzhStk.StkData.RepDataStkData item = applyQuote(stock);

            tvName.setText(stock.getName());
            StockUtil.setCodeText(tvCode, stock.getObj());
            StockUtil.setZuiXinJiaText(tvZuixinjia, stock.getZuiXinJia(), stock.getZhangFu(), stock.getShiFouTingPai(), "-");
            // The colour is set after the helper call, so this fixed colour is the one shown.
            tvZuixinjia.setTextColor(ContextCompat.getColor(UserStockFragment.this.getContext(), R.color.textColorYellowDeep));

            StockUtil.setFlip(tvZhangfu, stock.getZhangFu(), stock.getShiFouTingPai());

            // Rows are reused, so both markers are hidden first and shown again only when this
            // stock qualifies; otherwise a reused row would keep the previous stock's markers.
            flMarkRong.setVisibility(View.INVISIBLE);
            flMarkDl.setVisibility(View.INVISIBLE);
            // The first marker needs a pushed quote whose getRongZiRongQuanBiaoJi() returns 1; a
            // stock with no quote yet never shows it.
            if (item != null && item.getRongZiRongQuanBiaoJi() == 1) {
                flMarkRong.setVisibility(View.VISIBLE);
            }
            List<NewsdlBean> list = mapNewsdl.get(stock.getObj());
            if (list != null && list.size() > 0) {
                flMarkDl.setVisibility(View.VISIBLE);
                // The dialog gets a copy of the list, so later changes to mapNewsdl from
                // initNewsdl do not alter what an open dialog holds.
                flMarkDl.setOnClickListener(view1 -> {
                    ArrayList<NewsdlBean> tmpList = new ArrayList<>();
                    tmpList.addAll(list);
                    DialogNewsdl.newInstance(tmpList, stock.getName(), stock.getObj())
                            .show(getChildFragmentManager(), "DialogNewsdl");
                });
            }
        }
    }
}
