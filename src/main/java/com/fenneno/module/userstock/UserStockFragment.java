/*
 * Shows the user's watch list of stock codes in a pull-to-refresh list, with three fixed index
 * summaries in a bottom bar. doRequest fetches the code list into defaultList, and showList copies
 * it into the adapter, restarts the quote subscription and reloads the per-code news markers.
 * Pushed quotes arrive in onReceiveMessage and are stored in eventMap keyed by code. applyQuote
 * copies them into each Stock when a row is drawn and before sorting or editing. The price and
 * change headers cycle the list through ascending, descending and server order, while stick and
 * delete edit defaultList and send the whole resulting list back to the server.
 */
package com.fenneno.module.userstock;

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
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.activity.SearchActivity;
import com.fenneno.app.bean.NewsdlBean;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.GenericResponse;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;
import service.dzh.model.Stock;

public class UserStockFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = UserStockFragment.class.getSimpleName();

    private TextView tvLeft;
    private ImageView ivRight;
    private TextView tvSortPrice;
    private TextView tvExt;
    private ImageView ivAdd;

    /**
     * Supplies the subscription id under the key "list". onStartMessage, onCancelMessage and
     * onReceiveMessage all use that same key, so a push is only accepted for the subscription this
     * fragment started.
     */
    QidHelper qidHelper = new QidHelper(UserStockFragment.TAG);

    ListView listView;
    /**
     * Holds the displayed order, which a header click may sort. defaultList keeps the server order
     * used to restore it.
     */
    ListAdapter<Stock> mAdapter;
    PtrClassicFrameLayout mPtrFrame;

    PopupWindow popMenu;

    /**
     * Sort state of the price header: 0 is server order, 1 ascending, 2 descending. Each click
     * moves one step and 2 returns to 0. Clicking either header resets the other flag to 0, so at
     * most one of the two flags is nonzero.
     */
    int flagPrice = 0;
    int flagChg = 0;

    /**
     * Server order of the watch list. doRequest replaces it with a new list on each successful
     * fetch, and the adapter only ever receives copies of its contents, never the list itself.
     */
    private List<Stock> defaultList = new ArrayList<>();
    private Toolbar toolbar;

    /**
     * News items per code, filled by initNewsdl. A row shows its marker only when its entry exists
     * and is non-empty.
     */
    final Map<String, List<NewsdlBean>> mapNewsdl = new HashMap<>();
    /**
     * Latest pushed quote per code. Entries are only added or replaced, never removed here, so a
     * code deleted from the list keeps its last quote.
     */
    final HashMap<String, StkDataResp.StkData.RepDataStkData> eventMap = new HashMap<>();

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_user_stock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The toolbar is looked up in the parent fragment's view, so that view must already exist
        // when initView runs.
        toolbar = (Toolbar) getParentFragment().getView().findViewById(service.dzh.R.id.toolbar);
        tvLeft = (TextView) toolbar.findViewById(R.id.tv_left);
        ivRight = (ImageView) toolbar.findViewById(R.id.iv_right);
        tvSortPrice = (TextView) view.findViewById(R.id.tv_sort_price);
        tvExt = (TextView) view.findViewById(R.id.tv_ext);
        ivAdd = (ImageView) view.findViewById(R.id.iv_add);
        listView = (ListView) view.findViewById(R.id.list_view);

        tvLeft.setText("管理");
        ivRight.setImageResource(R.drawable.om_ic_search_1);
        ivRight.setVisibility(View.VISIBLE);

        // Quotes are applied first so the list passed to the edit screen carries current names and
        // prices. The list passed is new, but the Stock objects in it are the same ones the
        // adapter holds.
        tvLeft.setOnClickListener(v -> {
            applyQuotes();
            ArrayList<Stock> tmpList = new ArrayList<>(mAdapter.getDataList());
            EditStockActivity.start(getActivity(), tmpList, eventMap);
        });
        ivRight.setOnClickListener(v -> {
            SearchActivity.start(getBaseActivity(), 0);
        });
        ivAdd.setOnClickListener(v -> {
            SearchActivity.start(getBaseActivity(), 0);
        });


        // Bounds are set by hand because setCompoundDrawables, unlike its WithIntrinsicBounds
        // variant, uses the drawable's existing bounds.
        final Drawable drawableDsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_desc);
        drawableDsc.setBounds(0, 0, drawableDsc.getMinimumWidth(), drawableDsc.getMinimumHeight());
        final Drawable drawableAsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_asc);
        drawableAsc.setBounds(0, 0, drawableAsc.getMinimumWidth(), drawableAsc.getMinimumHeight());
        final Drawable drawable0 = getContext().getResources().getDrawable(R.drawable.ic_sort);
        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
        tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
        tvExt.setCompoundDrawables(null, null, drawable0, null);
        // Resets the change header to unsorted, then advances this header. From 0 it sorts
        // ascending and moves to 1, from 1 it sorts descending and moves to 2, and from 2 it
        // restores defaultList and returns to 0. applyQuotes runs first so every Stock, not only
        // the rows drawn so far, holds its latest pushed price before sorting.
        tvSortPrice.setOnClickListener(v -> {
            tvExt.setCompoundDrawables(null, null, drawable0, null);
            flagChg = 0;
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
                    tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
                    break;
            }
        });
        // Same three-step cycle as the price header, applied to the change column, with the price
        // header reset to unsorted first.
        tvExt.setOnClickListener(v -> {
            tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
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
                    tvExt.setCompoundDrawables(null, null, drawable0, null);
                    break;
            }
        });


        mAdapter = new ListAdapter<>(() -> new HolderView());
        listView.setAdapter(mAdapter);
        // Rows with an empty code do nothing. Otherwise the upper-cased code is checked in a fixed
        // order: isGuzhiQihuo, then isTheme, then isCN (split by isStock into the stock or index
        // screen), and any other code opens startComm. The isCN branches and startComm pass
        // stock.getObj() as stored, not the upper-cased copy.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            ArrayList<Stock> stocks = new ArrayList<>();
            stocks.addAll(mAdapter.getDataList());
            Stock stock = stocks.get(position);
            String name = stock.getName();
            String obj = stock.getObj();
            if (!TextUtils.isEmpty(obj)) {
                obj = obj.toUpperCase();
                if (StockUtil.isGuzhiQihuo(obj)) {
                    StockActivity.startQihuo(getActivity(), name, obj);

                } else if (StockUtil.isTheme(obj)) {
                    StockActivity.startBlock(getActivity(), name, obj);

                } else if (StockUtil.isCN(obj)) {
                    if (StockUtil.isStock(obj))
                        StockActivity.start(getActivity(), stock.getName(), stock.getObj());
                    else
                        StockActivity.startZhishu(getActivity(), stock.getName(), stock.getObj());

                } else {
                    StockActivity.startComm(getActivity(), stock.getName(), stock.getObj());
                }
            }
        });
        // Returning true consumes the long press, so the item click listener does not also fire.
        listView.setOnItemLongClickListener((parent, view1, position, id) -> {
            editOptions(parent, view1, position, id);
            return true;
        });

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // 使PullToRefresh下拉刷新时仅在手指水平移动垂直滑动距离较小的时候触发
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull starts doRequest. The pull is only allowed when the library's default check finds
        // the list cannot scroll further up.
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
        // The first load is posted 200 ms after setup. onResume also calls doRequest.
        mPtrFrame.postDelayed(() -> {
            doRequest();
        }, 200);

        // The code uses children 0, 2 and 4 of the bottom bar for the three indexes. Before any
        // push eventMap is empty, so only the short names are set here.
        LinearLayout llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        updateDefault(llBottom.getChildAt(0), "SH000001", "沪");
        updateDefault(llBottom.getChildAt(2), "SZ399001", "深");
        updateDefault(llBottom.getChildAt(4), "SZ399006", "创");

    }

    /**
     * Copies pushed quotes into every listed Stock, including rows that showData has not yet
     * drawn.
     */
    private void applyQuotes() {
        for (Stock stock : mAdapter.getDataList()) {
            applyQuote(stock);
        }
    }

    /**
     * Copies the stock's latest pushed quote into it, and returns that quote (null while none came).
     */
    private StkDataResp.StkData.RepDataStkData applyQuote(Stock stock) {
        StkDataResp.StkData.RepDataStkData item = eventMap.get(stock.getObj());
        // Without a pushed quote the Stock keeps what it had; a Stock built by doRequest starts
        // with an empty name.
        if (item != null) {
            stock.setName(item.getZhongWenJianCheng());
            stock.setZuiXinJia(item.getZuiXinJia());
            stock.setZhangFu(item.getZhangFu());
            stock.setShiFouTingPai(item.getShiFouTingPai());
        }
        return item;
    }

    /**
     * Position indexes the adapter list; that stock is removed from defaultList. The whole
     * remaining list is then sent to the server, not just the removed code. On failure only a
     * toast is shown; the local removal stays.
     */
    private void doDelete(int position) {
        // The item is taken from the adapter, which may be sorted, and removed from defaultList
        // with List.remove(Object), which matches by equals. Rebuilding the adapter from
        // defaultList then shows server order.
        defaultList.remove(mAdapter.getItem(position));
        mAdapter.getDataList().clear();
        mAdapter.getDataList().addAll(defaultList);
        mAdapter.notifyDataSetChanged();

        // The codes sent are read back from the rebuilt adapter, so the server receives
        // defaultList's order.
        List<String> stocks = new ArrayList<>();
        int count = mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            stocks.add(mAdapter.getDataList().get(i).getObj());
        }
        // subscribeOn runs the call on the io scheduler, and observeOn delivers the result on the
        // main thread, where the toast is shown.
        StockApi.defaultService(getApplication()).userStocks(stocks).doOnError(ApiErrorHandler.DEFAULT).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())//
                .subscribe(payload -> {
                    if (!payload.isOk()) {
                        showToast("删除失败");
                    }
                }, e -> {
                    Trace.e(TAG, "", e);
                    showToast("删除失败");
                });
    }

    private void doStick(int position) {
        // Position is used directly as a defaultList index. That matches the adapter row only in
        // server order, which is why editOptions enables this action only when both sort flags are
        // 0. For example, with A, B, C and position 2, the list becomes C, A, B, and that order is
        // sent to the server.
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
        StockApi.defaultService(getApplication()).userStocks(stocks).doOnError(ApiErrorHandler.DEFAULT).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())//
                .subscribe(payload -> {
                    if (!payload.isOk()) {
                        showToast("保存失败");
                    }
                }, e -> {
                    Trace.e(TAG, "", e);
                    showToast("保存失败");
                });
    }

    void editOptions(AdapterView<?> parent, View view1, int position, long id) {
        // The popup is built once and reused. Each call below rebinds the listeners so they
        // capture this row's position and stock.
        if (popMenu == null) {
            View popView = View.inflate(getBaseActivity(), R.layout.pop_edit_user_stock, null);
            popMenu = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            popMenu.setTouchable(true);
            popMenu.setFocusable(true);
            popMenu.setOutsideTouchable(true);
            // Giving the popup a background lets the outside-touch setting dismiss it on older
            // Android versions.
            popMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }
        View popView = popMenu.getContentView();
        TextView tvBuy = (TextView) popView.findViewById(R.id.tv_buy);
        TextView tvSell = (TextView) popView.findViewById(R.id.tv_sell);
        TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancel);

        TextView tvDel = (TextView) popView.findViewById(R.id.tv_del);
        TextView tvStick = (TextView) popView.findViewById(R.id.tv_stick);

        Stock stock = mAdapter.getItem(position);

        // The trade entries call MainActivity.startTrade with 1 for tv_buy, 2 for tv_sell and 3
        // for tv_cancel. Every choice, including stick and delete, dismisses the popup afterwards.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.tv_stick:
                    doStick(position);
                    break;
                case R.id.tv_del:
                    doDelete(position);
                    break;
                case R.id.tv_cancel:
                    MainActivity.startTrade(getBaseActivity(), stock.getObj(), 3);
                    break;
                case R.id.tv_buy:
                    MainActivity.startTrade(getBaseActivity(), stock.getObj(), 1);
                    break;
                case R.id.tv_sell:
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

        // 仅默认排序(flag都为0的时候)支持移动
        if (flagChg == 0 && flagPrice == 0) {
            tvStick.setEnabled(true);
        } else {
            tvStick.setEnabled(false);
        }

        // 无交易
        if (StockUtil.isStock(stock.getObj())) {
            tvBuy.setEnabled(true);
            tvSell.setEnabled(true);
        } else {
            tvBuy.setEnabled(false);
            tvSell.setEnabled(false);
        }

        // The popup is anchored to the row's price view: centred horizontally, with its top one
        // view-height above that view's window y. For example, a price view at y 500 and 40 high
        // gives a popup top of 460.
        View zxj = view1.findViewById(R.id.tv_zuixinjia);
        int[] location = new int[2];
        // 获取控件在窗口中的位置
        zxj.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];

        popMenu.showAtLocation(zxj, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y - zxj.getMeasuredHeight());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        // Each resume resets both sort states and icons and fetches the list again, so returning
        // to this screen shows server order.
        super.onResume();
        Store.getStore().checkLogin(getBaseActivity());
        flagChg = 0;
        flagPrice = 0;
        Drawable drawable0 = getContext().getResources().getDrawable(R.drawable.ic_sort);
        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
        tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
        tvExt.setCompoundDrawables(null, null, drawable0, null);
        doRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void doRequest() {
        Observable<GenericResponse<List<String>>> observable;
        observable = StockApi.delegateApi(getApplication()).userStocks();
        observable.doOnError(ApiErrorHandler.DEFAULT).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())//
                .subscribe(resp -> {
                    if (resp != null && resp.isOk()) {
                        defaultList = new ArrayList<>();
                        List<String> dataList = resp.getData();
                        for (String code : dataList) {
                            Stock stock = new Stock(code, "");
                            defaultList.add(stock);
                        }
                    } else {
                        Trace.e(TAG, resp.getMessage());
                        useLocal();
                    }
                }, e -> {
                    Trace.e(TAG, e.getMessage());
                    useLocal();
                    showList();
                }, () -> {
                    showList();
                });
    }

    /**
     * Ends the refresh animation, resets sorting and replaces the adapter contents with
     * defaultList. The add button is visible only when the list is empty. The old quote
     * subscription is cancelled before a new one starts for the current codes, then news markers
     * are reloaded for them.
     */
    private void showList() {
        mPtrFrame.refreshComplete();
        flagChg = 0;
        flagPrice = 0;
        Drawable drawable0 = tvSortPrice.getResources().getDrawable(R.drawable.ic_sort);
        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());
        tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
        tvExt.setCompoundDrawables(null, null, drawable0, null);
        mAdapter.getDataList().clear();
        mAdapter.getDataList().addAll(defaultList);
        mAdapter.notifyDataSetChanged();
        ivAdd.setVisibility(mAdapter.getDataList().size() > 0 ? View.GONE : View.VISIBLE);
        onCancelMessage();
        onStartMessage();
        initNewsdl();
    }

    /**
     * On success the whole map is cleared and refilled, so codes missing from the answer lose
     * their marker. On failure the old map stays and only a log entry is written.
     */
    void initNewsdl() {
        StockApi.delegateApi(getApplication()).newsdl(StockUtil.formatCode(mAdapter.getDataList())).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())//
                .subscribe(stringListMap -> {
                    mapNewsdl.clear();
                    mapNewsdl.putAll(stringListMap);
                    mAdapter.notifyDataSetChanged();
                }, (throwable -> {
                    Trace.e(throwable);
                }));
    }

    private void useLocal() {
        List<String> stocks = new ArrayList<>();
        stocks.addAll(Store.getStore().getUserStocks(getBaseActivity()));
    }

    /**
     * One holder per row view. createView finds the child views once, and showData refills them
     * for each Stock bound to that row.
     */
    public class HolderView extends ListAdapter.ViewHolderBase<Stock> {

        View itemView;
        FrameLayout flMarkRong;
        TextView tvName;
        TextView tvCode;

        FrameLayout flMarkDl;
        TextView tvZuixinjia;
        TextView tvZhangfu;

        HolderView() {
        }

        @Override
        public View createView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.item_list_user_stock, null);
            itemView = convertView;
            flMarkRong = (FrameLayout) convertView.findViewById(R.id.fl_mark_rong);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvCode = (TextView) convertView.findViewById(R.id.tv_code);

            flMarkDl = (FrameLayout) convertView.findViewById(R.id.fl_mark_dl);
            tvZuixinjia = (TextView) convertView.findViewById(R.id.tv_zuixinjia);
            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, Stock stock) {
            // applyQuote updates the Stock and also returns the quote, which is kept for the flag
            // check below.
            StkDataResp.StkData.RepDataStkData item = applyQuote(stock);
            tvName.setText(stock.getName());
            StockUtil.setCodeText(tvCode, stock.getObj());

            StockUtil.setZuiXinJiaText(tvZuixinjia, stock.getZuiXinJia(), stock.getZhangFu(), stock.getShiFouTingPai(), "-");
            tvZuixinjia.setTextColor(ContextCompat.getColor(UserStockFragment.this.getContext(), R.color.text_1));
            StockUtil.setFlip(tvZhangfu, stock.getZhangFu(), stock.getShiFouTingPai());
            // 融资融券
            flMarkRong.setVisibility(View.INVISIBLE);
            flMarkDl.setVisibility(View.INVISIBLE);
            if (item != null) {
                int rong = item.getRongZiRongQuanBiaoJi();
                // Only a flag value of 1 shows the marker; a missing quote leaves it hidden.
                if (rong == 1) {
                    flMarkRong.setVisibility(View.VISIBLE);
                }
            }

            final List<NewsdlBean> list = mapNewsdl.get(stock.getObj());
            if (list != null && !list.isEmpty()) {
                flMarkDl.setVisibility(View.VISIBLE);
                // Tapping the marker opens a dialog with this code's news items, name and code.
                flMarkDl.setOnClickListener(v -> {
                    ArrayList<NewsdlBean> tmpList = new ArrayList<>();
                    tmpList.addAll(list);
                    DialogNewsdl.newInstance(tmpList, stock.getName(), stock.getObj()).show(getChildFragmentManager(), "DialogNewsdl");
                });
            }

        }
    }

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
        // Uses the same "list" id as onStartMessage, so it cancels the subscription that showList
        // started last.
        DzhConsts.dzh_cancel(qidHelper.getQid("list"));
    }

    @Override
    public void onReceiveMessage(WebSocketEvent event) {
        try {
            StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
            if (stkData.Err == 0 && stkData.Qid.equals(qidHelper.getQid("list"))) {
                final HashMap<String, StkDataResp.StkData.RepDataStkData> received = new HashMap<>();
                // If one push carries the same code twice, the later entry replaces the earlier
                // one.
                for (StkDataResp.StkData.RepDataStkData item : stkData.getData().getRepDataStkData()) {
                    received.put(item.getObj(), item);
                }
                // Quotes are collected on the receiving thread; eventMap is filled and the views
                // refreshed on the UI thread.
                uiThread(() -> {
                    eventMap.putAll(received);
                    mAdapter.notifyDataSetChanged();
                    LinearLayout llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
                    UserStockFragment.this.updateDefault(llBottom.getChildAt(0), "SH000001", "沪");
                    UserStockFragment.this.updateDefault(llBottom.getChildAt(2), "SZ399001", "深");
                    UserStockFragment.this.updateDefault(llBottom.getChildAt(4), "SZ399006", "创");
                });

            }
        } catch (Exception e) {
            Trace.e(TAG, "", e);
        }
    }

    /**
     * Always sets the short name. Price, change and the click that opens the index screen are set
     * only once eventMap holds a quote for the code. Each later push rebinds the click, so it uses
     * the newest quote's name.
     */
    private void updateDefault(View view, String obj, String name) {
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        TextView tvChg = (TextView) view.findViewById(R.id.tv_chg);
        tvName.setText(name);
        final StkDataResp.StkData.RepDataStkData item = eventMap.get(obj);
        if (item != null) {
            StockUtil.setZuiXinJiaText(tvPrice, item.getZuiXinJia(), item.getZhangFu(), item.getShiFouTingPai(), "-");
            StockUtil.setZhangfuText(tvChg, item.getZhangFu(), item.getShiFouTingPai());
            view.setOnClickListener(v -> {
                StockActivity.startZhishu(getBaseActivity(), item.getZhongWenJianCheng(), obj);
            });
        }
    }
}
