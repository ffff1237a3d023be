/*
 * Shows a quote page for one security code (obj): a top price pane, a chart child fragment, and,
 * for flag 0, a type-specific content fragment plus a collapsible extra pane. Quote data flows
 * through the event bus. requestData sends a detail request tagged with qidHelper's "quote" id,
 * and onEvent takes the WebSocket reply, checks that id, fills the pane and recolors the toolbar.
 * Pull-to-refresh posts REFRESH, and onRefreshEvent counts START and FINISH events in numReq to
 * decide when to stop the spinner. The fragment registers on the bus in onResume and when it
 * matches the activity's current obj, and unregisters and cancels its request in onPause.
 */
package com.fenneno.module.stock;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.base.ToolbarFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.fenneno.app.R;
import com.fenneno.app.events.RefreshEvent;
import com.fenneno.app.events.StockPageEvent;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.GenericResponse;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.app.widget.CustomScrollView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataDetail;
import service.dzh.model.Stock;

public class StockPageFragment extends ToolbarFragment {
    public static final String TAG = StockPageFragment.class.getSimpleName();
    /**
     * Page kinds. onCreate chooses TYPE_STOCK or TYPE_ZHISHU from StockUtil.isStock(obj);
     * TYPE_BLOCK comes only from an explicit "type" argument. initView picks the child content
     * fragment by this value.
     */
    public static final int TYPE_STOCK = 0;
    public static final int TYPE_BLOCK = 1;
    public static final int TYPE_ZHISHU = 2;

    /**
     * Static, so one value gates pull-to-refresh for every instance; both PtrHandlers require it
     * to be true.
     */
    public static boolean canDoRefresh = true;
    public static final int GRAY = Color.parseColor("#d2d2d2");
    public static final int RED = Color.parseColor("#e7343a");
    public static final int GREEN = Color.parseColor("#1ba523");

    /**
     * Replaced by the name in each quote reply, so the title and later actionStock calls use the
     * latest one.
     */
    public String name = "--";
    public String obj = "";
    public int type = TYPE_STOCK;
    /**
     * flag 0 selects the name1 labels, request mode 1 and the child fragments. Any other value
     * selects name2, mode 0 and no content or extra pane.
     */
    public int flag, index, size;

    /**
     * Filled by onEvent from each matching reply through setData, and passed to StockMoreFragment
     * in initView.
     */
    public StkDataDetail stkData = new StkDataDetail();
    LinearLayout root;
    //股价面板
    CustomScrollView scrollView;
    PtrClassicFrameLayout mPtrFrame;
    View stockPan;

    String[] name1 = {"最高", "最低", "今开", "昨收", "换手率", "流通市值"};
    String[] name2 = {"最高", "今开", "均价", "最低", "昨收", "振幅"};
    /**
     * Parallel arrays: entry i of nameRes and valuesRes holds the label and value view ids of cell
     * i. Both must keep the length of tv_names and tv_values (6), which the loop in initStockPan
     * relies on.
     */
    int[] nameRes = {R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4, R.id.tv_name5, R.id.tv_name6};
    int[] valuesRes = {R.id.tv_value1, R.id.tv_value2, R.id.tv_value3, R.id.tv_value4, R.id.tv_value5, R.id.tv_value6};

    TextView[] tv_values = new TextView[6];
    TextView[] tv_names = new TextView[6];

    TextView tv_zuixinjia;
    TextView tv_zhangdie;
    TextView tv_zhangfu;
    //end股价面板


    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public int getTitleId() {
        return 0;
    }

    @Override
    public int getMenuId() {
        return R.menu.menu_progress;
    }

    /**
     * Launches StockActivity with name, obj and flag extras. startBlock and startZhishu pass a
     * type extra instead of flag.
     */
    public static void start(final Context context, final String name, final String obj, final int flag) {
        final Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    public static void startBlock(final Context context, final String name, final String obj) {
        final Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("type", TYPE_BLOCK);
        context.startActivity(intent);
    }

    public static void startZhishu(final Context context, final String name, final String obj) {
        final Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("type", TYPE_ZHISHU);
        context.startActivity(intent);
    }

    /**
     * These arguments are read back in onCreate. type and flag are not set here, so onCreate falls
     * back to the obj-based type and flag 0.
     */
    public static StockPageFragment newInstance(String name, String obj, int index, int size) {
        StockPageFragment stf = new StockPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("name", name);
        bundle.putString("obj", obj);
        bundle.putInt("index", index);
        bundle.putInt("size", size);
        stf.setArguments(bundle);
        return stf;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.om_fragment_stock;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
        obj = getArguments().getString("obj");
        index = getArguments().getInt("index");
        // Default type comes from obj; an explicit "type" argument on the next line overrides it.
        // For example, a block is only shown as TYPE_BLOCK if the caller passed that type.
        type = StockUtil.isStock(obj) ? TYPE_STOCK : TYPE_ZHISHU;
        type = getArguments().getInt("type", type);
        flag = getArguments().getInt("flag", 0);
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Landscape hides the toolbar, price pane and content container, and portrait shows them
        // again. Any other orientation changes none of them.
        View fl_content = findViewById(R.id.fl_content);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getToolbar().setVisibility(View.VISIBLE);
                stockPan.setVisibility(View.VISIBLE);
                fl_content.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getToolbar().setVisibility(View.GONE);
                stockPan.setVisibility(View.GONE);
                fl_content.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // The handler is replaced so its check captures the new orientation, which blocks
        // pull-to-refresh in landscape. mPtrFrame must already have been bound by initStockPan.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                BusProvider.getInstance().post(RefreshEvent.REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(final PtrFrameLayout frame, final View content, final View header) {
                return (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE)
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header) && canDoRefresh;
            }
        });
        super.onConfigurationChanged(newConfig);
    }

    //### 股价面板
    public void initStockPan(final View view) {

        // Must run before onConfigurationChanged, onEvent and onRefreshEvent, which all
        // dereference the views and mPtrFrame bound here.
        scrollView = (CustomScrollView) view.findViewById(R.id.customObservableScroll);
        stockPan = view.findViewById(R.id.stock_plane);

        //初始化 6个单元
        for (int i = 0; i < 6; i++) {
            tv_names[i] = (TextView) view.findViewById(nameRes[i]);
            tv_values[i] = (TextView) view.findViewById(valuesRes[i]);
            // The labels depend on flag and match the two value orders that onEvent writes.
            if (flag == 0) {
                tv_names[i].setText(name1[i]);
            } else {
                tv_names[i].setText(name2[i]);
            }
        }

        tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
        tv_zhangdie = (TextView) view.findViewById(R.id.tv_zhangdie);
        tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);

        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame);
        // The refresh fires on release rather than during the pull, and horizontal swipes do not
        // start it.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull is allowed only when the scroll view can be pulled down and the static
        // canDoRefresh is true. Starting a refresh posts REFRESH, which this fragment handles in
        // onRefreshEvent.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BusProvider.getInstance().post(RefreshEvent.REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header) && canDoRefresh;
            }
        });
    }

    //fragment  显示
    @Override
    public void initView(View convertView, Bundle savedInstanceState) {
        setTitle("--");

        initStockPan(convertView);
        root = (LinearLayout) findViewById(R.id.root);
        code_title = (TextView) findViewById(R.id.toolbar_title2);
        code_title.setText(StockUtil.noPrefixCode(obj));
        ll_add_stock = (LinearLayout) findViewById(R.id.ll_add_stock);
        iv_action = (ImageView) findViewById(R.id.iv_action);
        tv_menu = (TextView) findViewById(R.id.tv_menu);
        // The add/delete button starts hidden; onCreateOptionsMenu shows it once the user's list
        // loads.
        ll_add_stock.setVisibility(View.GONE);

        ll_add_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Theme codes are excluded here, so only non-theme codes reach actionStock.
                if (!StockUtil.isTheme(obj)) {
                    actionStock();
                }
            }
        });

        final View fl_stock_more = findViewById(R.id.fl_stock_more);
        final ImageView iv_more = (ImageView) findViewById(R.id.iv_more);
        fl_stock_more.setVisibility(View.GONE);
        iv_more.setVisibility(View.GONE);

        // Only flag 0 gets the expandable pane and content fragment; the chart fragment below is
        // added for every flag.
        if (flag == 0) {
            iv_more.setVisibility(View.VISIBLE);
            // Tapping the price pane toggles the extra pane and switches the arrow icon between
            // the drop-down and up images.
            stockPan.setOnClickListener((View v) -> {
                if (fl_stock_more.getVisibility() == View.VISIBLE) {
                    iv_more.setImageResource(R.drawable.oh_arrow_dropdown);
                    fl_stock_more.setVisibility(View.GONE);
                } else {
                    iv_more.setImageResource(R.drawable.oh_arrow_up);
                    fl_stock_more.setVisibility(View.VISIBLE);
                }

            });
            Fragment fragment;
            if (type == TYPE_BLOCK) {
                fragment = StockBlockFragment.newInstance(name, obj);
            } else if (type == TYPE_ZHISHU) {
                fragment = StockTop10Fragment.newInstance(name, obj);
            } else {
                fragment = StockTabFragment.newInstance(name, obj);
            }
            getChildFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
            // StockMoreFragment receives this fragment's qidHelper and stkData objects; onEvent
            // later updates stkData through setData.
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fl_stock_more, StockMoreFragment.newInstance(qidHelper, stkData)).commit();
        }

        ChartFragmentN overviewFragment = ChartFragmentN.Companion.newInstance(name, obj);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_charts, overviewFragment).commit();

    }

    //选择自选股
    Menu mOptionsMenu;

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Only stock codes get the superclass menu setup and the user-list request; other codes
        // skip this method's body.
        if (StockUtil.isStock(obj)) {
            super.onCreateOptionsMenu(menu, inflater);
            mOptionsMenu = menu;
            showActionProgress(true);
            // subscribeOn(io) runs the request off the main thread, and observeOn(main) delivers
            // the result where views may be touched.
            StockApi.defaultService(getApplication())
                    .userStocks()
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe((resp) -> {
                        if (resp.isOk()) {
                            showActionProgress(false);
                            ll_add_stock.setVisibility(StockUtil.isStock(obj) ? View.VISIBLE : View.GONE);
                            // The icon reflects whether obj is in the returned list, and
                            // setIvAction stores that state for actionStock.
                            setIvAction(StockUtil.isMyStock(obj, resp.getData()));
                        } else {
                            Trace.e(TAG, resp.getMessage());
                        }

                    }, throwable -> {
                        Trace.e(throwable);
                    });
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the menu, or if the menu has no
     * action_progress item. true shows the item with a progress layout; false hides it and clears
     * its action view.
     */
    public void showActionProgress(boolean refreshing) {
        if (mOptionsMenu != null) {
            final MenuItem refreshItem = mOptionsMenu.findItem(R.id.action_progress);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setVisible(true);
                    MenuItemCompat.setActionView(refreshItem, R.layout.layout_actionbar_progress);
                } else {
                    refreshItem.setVisible(false);
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }

    /**
     * isMyStock decides whether actionStock deletes or adds; isMyTheme is only written, by
     * setIvAction.
     */
    boolean isMyStock, isMyTheme;
    ImageView iv_action;
    TextView tv_menu;
    LinearLayout ll_add_stock;
    private TextView code_title;

    public void setIvAction(boolean isMyStock) {
        // Theme codes store the state in isMyTheme and others in isMyStock. Either way, true shows
        // the delete icon and false the add icon.
        if (StockUtil.isTheme(obj)) {
            this.isMyTheme = isMyStock;
            if (this.isMyTheme) {
                iv_action.setImageResource(R.drawable.oh_menu_del);
            } else {
                iv_action.setImageResource(R.drawable.om_menu_add);
            }
        } else {
            this.isMyStock = isMyStock;
            if (this.isMyStock) {
                iv_action.setImageResource(R.drawable.oh_menu_del);
            } else {
                iv_action.setImageResource(R.drawable.om_menu_add);
            }
        }
    }

    /**
     * Deletes obj when isMyStock is true and adds it otherwise, sending a one-element Stock list.
     * On success the flag and icon flip through setIvAction(!isMyStock). On a failed response or
     * an error only a toast appears, and the state stays unchanged.
     */
    public void actionStock() {
        if (isMyStock) {
            List<Stock> ids = new ArrayList<>();
            ids.add(new Stock(obj, name));
            StockApi.defaultService(getApplication()).userStockDel(ids)
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe((listOmResp) -> {
                        if (listOmResp.isOk()) {
                            showToast("删除成功!");
                            setIvAction(!isMyStock);
                        } else {
                            showToast("删除失败!");
                        }
                    }, (throwable) -> {
                        showToast("删除失败!");
                    });
        } else {
            List<Stock> ids = new ArrayList<>();
            ids.add(new Stock(obj, name));
            StockApi.defaultService(getApplication()).userStockAdd(ids)
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe((listOmResp) -> {
                        if (listOmResp.isOk()) {
                            showToast("添加成功!");
                            setIvAction(!isMyStock);
                        } else {
                            showToast("添加失败!");
                        }
                    }, (throwable) -> {
                        showToast("添加失败!");
                    });
        }
    }

    ///end选择自选股
    QidHelper qidHelper = new QidHelper(toString());

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks whether this page is the activity's current one; only a match registers and
        // requests data inside onStockPageEvent.
        onStockPageEvent(new StockPageEvent(getStockActivity().index, getStockActivity().obj));
        BusProvider.getInstance().register(this);
        final View toolbar = findViewById(service.dzh.R.id.toolbar);
        try {
            // Sizes root to the screen height minus the status bar and toolbar, e.g. 1920 − 75 −
            // 168 = 1677 px. If the toolbar is missing or root's params are not LinearLayout
            // params, the exception is caught and root keeps its size.
            final int height = getBaseActivity().getScreenHeight() - getBaseActivity().getStatusBarSize() - toolbar.getHeight();
            LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) root.getLayoutParams();
            lp.height = height;
            root.setLayoutParams(lp);
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops receiving quotes and refresh events, and cancels the pending quote request so no
        // reply is handled while paused.
        BusProvider.getInstance().unregister(this);
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
    }

    public void requestData() {
        // Cancels the previous request under the "quote" id before sending a new one. flag 0
        // requests with mode 1; any other flag uses mode 0.
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        if (flag == 0) {
            DzhConsts.dzh_stkdata_detail(obj, 1, qidHelper.getQid("quote"));
        } else {
            DzhConsts.dzh_stkdata_detail(obj, 0, qidHelper.getQid("quote"));
        }

    }

    /**
     * Count of pending refresh participants: REFRESH resets it, each START increments it and each
     * FINISH decrements it.
     */
    volatile int numReq = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        switch (event) {
            case REFRESH:
                // Example: REFRESH sets 0, the START posted here raises it to 1, and the FINISH
                // that onEvent posts for the reply brings it back to 0, which ends the spinner. If
                // another subscriber also posts START, the count reaches 2 and the spinner waits
                // for two FINISH events.
                numReq = 0;
                BusProvider.getInstance().post(RefreshEvent.START);
                requestData();
                break;
            case START:
                numReq++;
                break;
            case FINISH:
                numReq--;
                // Using <= rather than == also completes the refresh when extra FINISH events push
                // the count below zero.
                if (numReq <= 0) {
                    mPtrFrame.refreshComplete();
                }
                break;
        }
    }

    /**
     * Null shows "-"; otherwise the value is formatted. For example, 12.3456 with "%.2f" gives
     * "12.35", and 1.5 with "%.2f%%" gives "1.50%".
     */
    void setPrice(TextView tv, Object price, String format) {
        if (price == null) {
            tv.setText("-");
        } else {
            tv.setText(String.format(format, price));
        }
    }

    /**
     * Casts the host activity, so this fragment must be hosted by a StockPagerActivity or the cast
     * throws ClassCastException.
     */
    public StockPagerActivity getStockActivity() {
        return (StockPagerActivity) getActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStockPageEvent(final StockPageEvent event) {
        setDisplayHomeAsUpEnabled(true);
        BusProvider.getInstance().unregister(this);
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        if (!TextUtils.isEmpty(obj) && obj.equals(getStockActivity().obj)) {
            BusProvider.getInstance().register(this);
            requestData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(21)
    public void onEvent(final WebSocketEvent event) {
        // State 101 re-sends the quote request, state 102 carries a JSON reply to process, and
        // other states are ignored.
        switch (event.getState()) {
            case 101: {
                requestData();
            }
            break;
            case 102: {
                try {
                    // The reply is first read as BaseResp for Err and Qid. Only replies with Err 0
                    // under this fragment's quote id go on to the full StkDataDetail parse, so
                    // replies for other pages are dropped.
                    final BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    if (dzh.Err == 0 && dzh.Qid.equals(qidHelper.getQid("quote"))) {
                        // FINISH is posted for every matching reply before its data is read, so
                        // the refresh count drops even if the parsing below throws.
                        BusProvider.getInstance().post(RefreshEvent.FINISH);

                        final StkDataDetail data = JsonUtil.fromJson(event.getData(), StkDataDetail.class);
                        // An empty RepDataStkData list throws here; the catch logs it and the pane
                        // keeps its old values.
                        StkDataDetail.Data.RepDataStkData repDataStkData = data.getData().getRepDataStkData().get(0);
                        // The record is also posted on the bus so that other subscribers receive
                        // the same quote.
                        BusProvider.getInstance().post(repDataStkData);
                        if (repDataStkData != null) {
                            stkData.setData(data.getData());
                            name = repDataStkData.getZhongWenJianCheng();
                            setTitle(repDataStkData.getZhongWenJianCheng());
                            setPrice(tv_zuixinjia, repDataStkData.getZuiXinJia(), "%.2f");
                            setPrice(tv_zhangdie, repDataStkData.getZhangDie(), "%.2f");
                            setPrice(tv_zhangfu, repDataStkData.getZhangFu(), "%.2f%%");
                            // A positive ZhangDie paints the status bar, toolbar and pane RED, and
                            // a negative one paints them GREEN. Zero keeps whatever color an
                            // earlier reply set.
                            if (repDataStkData.getZhangDie() > 0) {
                                getBaseActivity().setStatusColor(RED);
                                getToolbar().setBackgroundColor(RED);
                                stockPan.setBackgroundColor(RED);
                            } else if (repDataStkData.getZhangDie() < 0) {
                                getBaseActivity().setStatusColor(GREEN);
                                getToolbar().setBackgroundColor(GREEN);
                                stockPan.setBackgroundColor(GREEN);
                            }
                            // ShiFouTingPai 1 replaces the price text set above with a fixed
                            // label.
                            if (repDataStkData.getShiFouTingPai() == 1) {
                                tv_zuixinjia.setText("停牌");
                            }
                            // The value order matches the labels set in initStockPan for the same
                            // flag.
                            if (flag == 0) {
                                setPrice(tv_values[0], repDataStkData.getZuiGaoJia(), "%.2f");
                                setPrice(tv_values[1], repDataStkData.getZuiDiJia(), "%.2f");
                                setPrice(tv_values[2], repDataStkData.getKaiPanJia(), "%.2f");
                                setPrice(tv_values[3], repDataStkData.getZuoShou(), "%.2f");
                                setPrice(tv_values[4], repDataStkData.getHuanShou(), "%s%%");
                                // The value is multiplied by 10000 as a long before
                                // StockUtil.setTextUnit formats it, so 3 becomes 30000.
                                // ShiFouTingPai is passed along as well.
                                StockUtil.setTextUnit(tv_values[5], repDataStkData.getLiuTongShiZhi() * 10000L, repDataStkData.getShiFouTingPai());
                            } else {
                                setPrice(tv_values[0], repDataStkData.getZuiGaoJia(), "%.2f");
                                setPrice(tv_values[1], repDataStkData.getKaiPanJia(), "%.2f");
                                setPrice(tv_values[2], repDataStkData.getJunJia(), "%.2f");
                                setPrice(tv_values[3], repDataStkData.getZuiDiJia(), "%.2f");
                                setPrice(tv_values[4], repDataStkData.getZuoShou(), "%.2f");
                                setPrice(tv_values[5], repDataStkData.getZhenFu(), "%.2f%%");
                            }
                        }
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
            }
            break;
        }
    }


}
