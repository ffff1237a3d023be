/*
 * Shows a quote detail page for one security: a price header with six labelled stats, a chart
 * child fragment, optional tab and "more" child fragments, and a menu button that adds the
 * security to or removes it from the user's list. onCreate reads the arguments that initView,
 * requestData and onEvent later branch on, so it must run first. requestData issues a detail
 * request tagged with this instance's quote qid, and a matching WebSocketEvent with state 102
 * fills the views. Pull-to-refresh posts RefreshEvent messages on the shared bus, and numReq
 * counts them so the spinner stops when the replies are in. onResume registers on the bus and
 * requests data; onPause unregisters and cancels the request.
 */
package com.fenneno.app.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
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
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.activity.StockPagerActivity;
import com.fenneno.app.events.RefreshEvent;
import com.fenneno.app.events.StockPageEvent;
import com.fenneno.app.net.ApiErrorHandler;
import com.fenneno.app.net.OmResp;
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
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataDetail;
import service.dzh.model.Stock;

/**
 * 个股详情
 */
public class StockPageFragment extends ToolbarFragment {
    public static final String TAG = StockPageFragment.class.getSimpleName();
    /**
     * Static, so one value is shared by every instance; both pull handlers AND it into their
     * check, so setting it false blocks pulling on every page at once.
     */
    public static boolean canDoRefresh = true;
    public static final int GRAY = Color.parseColor("#d2d2d2");
    public static final int RED = Color.parseColor("#e7343a");
    public static final int GREEN = Color.parseColor("#1ba523");
    public String name = "--";
    public String obj = "";

    /**
     * The type value picks which child fragment initView puts in the tab container.
     */
    public static final int TYPE_STOCK = 0;
    public static final int TYPE_BLOCK = 1;
    public static final int TYPE_ZHISHU = 2;
    public int type = TYPE_STOCK;
    /**
     * Zero, the default, selects the first label set, request mode 1, the first value mapping, the
     * "more" panel and the tab child fragments; any other value selects the second label set, mode
     * 0 and the second mapping, and adds none of those panels.
     */
    public int flag;
    /**
     * Puts the name, obj and flag extras and no type extra; startBlock and startZhishu put a type
     * and no flag.
     */
    public static void start(Context context, String name, String obj,int flag) {
        Intent it = new Intent();
        it.setClass(context, StockActivity.class);
        it.putExtra("name", name);
        it.putExtra("obj", obj);
        it.putExtra("flag", flag);
        context.startActivity(it);
    }

    public static void startBlock(Context context, String name, String obj) {
        Intent it = new Intent();
        it.setClass(context, StockActivity.class);
        it.putExtra("name", name);
        it.putExtra("obj", obj);
        it.putExtra("type", TYPE_BLOCK);
        context.startActivity(it);
    }

    public static void startZhishu(Context context, String name, String obj) {
        Intent it = new Intent();
        it.setClass(context, StockActivity.class);
        it.putExtra("name", name);
        it.putExtra("obj", obj);
        it.putExtra("type", TYPE_ZHISHU);
        context.startActivity(it);
    }

    /**
     * Packs the values that onCreate reads back through getArguments, so pages built without this
     * factory have no arguments to read.
     */
    public static StockPageFragment newInstance(String name, String obj, int index, int size){
        StockPageFragment f = new StockPageFragment();
        Bundle b = new Bundle();
        b.putString("name", name);
        b.putString("obj", obj);
        b.putInt("index", index);
        b.putInt("size",size);
        f.setArguments(b);
        return f;
    }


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

    @Override
    public int getContainerViewId() {
        return R.layout.om_fragment_neican;
    }

    public int index;
    public int size;

    /**
     * The type is first guessed from obj (stock code gives TYPE_STOCK, anything else TYPE_ZHISHU),
     * then an explicit "type" argument wins; for example a non-stock obj with type TYPE_BLOCK ends
     * as TYPE_BLOCK.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getArguments().getString("name");
        obj = getArguments().getString("obj");
        index = getArguments().getInt("index");
        type = StockUtil.isStock(obj)?TYPE_STOCK:TYPE_ZHISHU;
        type = getArguments().getInt("type",type);
        flag = getArguments().getInt("flag", 0);
    }

    LinearLayout root;

    /**
     * In landscape the toolbar, price panel and tab container are hidden, leaving the chart;
     * portrait shows them again. This relies on initStockPan having already set stockPan and
     * mPtrFrame.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        View fl_content = findViewById(R.id.tv_tab_lhbd);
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
        }

        // The handler is replaced so its check captures the new orientation: in landscape
        // checkCanDoRefresh always returns false, and in portrait it behaves like the handler from
        // initStockPan.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BusProvider.getInstance().post(RefreshEvent.REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE
                        && PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header)
                        && canDoRefresh;
            }
        });

        super.onConfigurationChanged(newConfig);
    }

    CustomScrollView scrollView;
    View stockPan;
    TextView tv_zuixinjia, tv_zhangdie, tv_zhangfu;

    /**
     * Two label sets of six entries, index-aligned with nameRes and valuesRes; onEvent writes into
     * tv_values[i] the value that belongs to label i of the same set.
     */
    String[] name1 = {"最高", "最低", "今开", "昨收", "换手率", "流通市值"};

    String[] name2 = {"最高", "今开", "均价", "最低", "昨收", "振幅"};
    /**
     * Entry i of nameRes is the label view and entry i of valuesRes its value view; both arrays
     * must keep the same length because the loop below and tv_names/tv_values are sized from
     * nameRes.
     */
    int[] nameRes = {R.id.iv_move, R.id.tv_name1, R.id.tv_name2, R.id.tv_value3, R.id.tv_name4, R.id.tv_name5};
    int[] valuesRes = {R.id.tv_name3, R.id.tv_value1, R.id.tv_value2, R.id.tv_name6, R.id.tv_value4, R.id.tv_value5};
    TextView[] tv_values = new TextView[nameRes.length];
    TextView[] tv_names = new TextView[nameRes.length];
    /**
     * Binds the price panel and sets up pull-to-refresh; initView calls it first, and the later
     * handlers depend on the views it stores.
     */
    public void initStockPan(View rootView) {
        scrollView = (CustomScrollView) rootView.findViewById(R.id.ll_cancel);
        stockPan = rootView.findViewById(R.id.fl_charts);

        for (int i = 0; i < nameRes.length; i++) {

            tv_names[i] = (TextView) rootView.findViewById(nameRes[i]);
            tv_values[i] = (TextView) rootView.findViewById(valuesRes[i]);
            if (flag == 0) {
                tv_names[i].setText(name1[i]);
            } else {
                tv_names[i].setText(name2[i]);
            }
        }
        tv_zuixinjia = (TextView) rootView.findViewById(R.id.ll_sub);
        tv_zhangdie = (TextView) rootView.findViewById(R.id.tv_ad);
        tv_zhangfu = (TextView) rootView.findViewById(R.id.tv_code);

        mPtrFrame = (PtrClassicFrameLayout) rootView.findViewById(R.id.list);
        // With pull-to-refresh off, the refresh starts on release rather than on reaching the
        // trigger offset; horizontal moves do not start a pull, and the last-update time is
        // tracked per this fragment.
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BusProvider.getInstance().post(RefreshEvent.REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The check uses scrollView, not the content argument, so a pull only starts when
                // the inner scroll view is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header)
                        && canDoRefresh;
            }
        });
    }

    private TextView code_title;
    LinearLayout ll_add_stock;
    ImageView iv_action;
    TextView tv_menu;
    /**
     * Fills the header, wires the add/remove button and the panel toggle, and commits the child
     * fragments; obj, flag, type and name must already be set by onCreate.
     */
    @Override
    public void initView(View convertView, Bundle savedInstanceState) {
        // A placeholder until the first matching quote reply, where onEvent sets the title to the
        // security's name.
        setTitle("--");

        initStockPan(convertView);
        root = (LinearLayout) findViewById(R.id.root);

        code_title = (TextView) findViewById(R.id.tab_me);
        code_title.setText(StockUtil.noPrefixCode(obj));

        ll_add_stock = (LinearLayout) findViewById(R.id.btn_clear);
        iv_action = (ImageView) findViewById(R.id.tv_menu);
        tv_menu = (TextView) findViewById(R.id.ll_add_stock);
        // Stays hidden until onCreateOptionsMenu has loaded the user's list and set the right
        // icon, so a tap cannot act on an unknown held state.
        ll_add_stock.setVisibility(View.GONE);
        ll_add_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Themes never reach actionStock, which only reads isMyStock.
                if (!StockUtil.isTheme(obj)) {
                    actionStock();
                }
            }
        });

        View fl_stock_more = findViewById(R.id.stock_plane);
        ImageView iv_more = (ImageView) findViewById(R.id.tv_value6);
        fl_stock_more.setVisibility(View.GONE);
        iv_more.setVisibility(View.GONE);

        // Only the flag-zero page gets the collapsible "more" panel, its arrow icon and the tab
        // fragments.
        if(flag==0) {
            iv_more.setVisibility(View.VISIBLE);
            // Each tap flips the panel between shown and hidden and swaps the arrow drawable to
            // match.
            stockPan.setOnClickListener(v -> {
                if (fl_stock_more.getVisibility() == View.VISIBLE) {
                    iv_more.setImageResource(R.drawable.oh_copyright);
                    fl_stock_more.setVisibility(View.GONE);
                } else {
                    iv_more.setImageResource(R.drawable.oh_favor_news_0);
                    fl_stock_more.setVisibility(View.VISIBLE);
                }
            });

            Fragment f = null;
            // Blocks get StockBlockFragment, indices get StockTop10Fragment, and stocks get
            // StockTabFragment, based on the type settled in onCreate.
            if (type == TYPE_BLOCK) {
                f = StockBlockFragment.newInstance(name, obj);
            } else if(type == TYPE_ZHISHU){
                f = StockTop10Fragment.newInstance(name, obj);
            }else{
                f = StockTabFragment.newInstance(name,obj);
            }


            getChildFragmentManager().beginTransaction().replace(R.id.tv_tab_lhbd, f).commit();
            // StockMoreFragment receives this fragment's own qidHelper and stkData instances;
            // onEvent later fills stkData through setData.
            getChildFragmentManager().beginTransaction().add(R.id.stock_plane, StockMoreFragment.newInstance(qidHelper,stkData)).commit();
        }

        // The chart is added for every flag value.
        Fragment f1 = ChartFragmentN.Companion.newInstance(name,obj);
        getChildFragmentManager().beginTransaction().replace(R.id.header_chart, f1).commit();

    }

    Menu mOptionsMenu;
    /**
     * Menu work runs only when obj is a stock code: a progress spinner shows while the user's list
     * loads on the io scheduler, and the result is handled on the main thread.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (StockUtil.isStock(obj)) {
            super.onCreateOptionsMenu(menu, inflater);
            mOptionsMenu = menu;
            showActionProgress(true);

            StockApi.defaultService(getApplication()).userStocks()
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void call(Object o) {
                            OmResp<List<Stock>> resp = (OmResp<List<Stock>>) o;
                            // On a failed response only the message is logged, so the spinner
                            // keeps spinning and the add/remove button stays hidden.
                            if (resp.isOk()) {
                                showActionProgress(false);
                                ll_add_stock.setVisibility(!StockUtil.isStock(obj) ? View.GONE : View.VISIBLE);
                                setIvAction(StockUtil.isMyStock(obj, resp.getData()));
                            } else {
                                Trace.e(TAG, resp.getMessage());
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            Trace.e((Throwable) o);
                        }
                    });
        }
    }


    /**
     * Does nothing until onCreateOptionsMenu has stored the menu; true shows the action_import
     * item with a progress layout as its action view, and false hides it and clears that view.
     */
    public void showActionProgress(boolean b) {
        if (mOptionsMenu != null) {
            MenuItem refreshItem = mOptionsMenu.findItem(R.id.action_import);
            if (refreshItem != null) {
                if (b) {
                    refreshItem.setVisible(true);
                    MenuItemCompat.setActionView(refreshItem,
                            R.layout.kwlopen_title_bar_refresh);
                } else {
                    refreshItem.setVisible(false);
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }


    /**
     * Held state for the current obj, kept apart for themes and for stocks; setIvAction is the
     * only writer.
     */
    boolean isMyStock;
    boolean isMyTheme;

    /**
     * Records the held state in the matching flag and picks the icon: one drawable when held,
     * another when not, for themes and stocks alike.
     */
    public void setIvAction(boolean isMy) {
        if (StockUtil.isTheme(obj)) {
            isMyTheme = isMy;
            if (isMyTheme) {
                iv_action.setImageResource(R.drawable.oh_menu_del);
            } else {
                iv_action.setImageResource(R.drawable.om_ic_user_pwd);
            }
        } else {
            isMyStock = isMy;
            if (isMyStock) {
                iv_action.setImageResource(R.drawable.oh_menu_del);
            } else {
                iv_action.setImageResource(R.drawable.om_ic_user_pwd);
            }
        }
    }

    /**
     * Removes obj when isMyStock is true and adds it otherwise, sending a one-element list of this
     * security; failures and stream errors both show a toast and leave the state unchanged.
     */
    public void actionStock() {
        if (isMyStock) {
            List<Stock> ids = new ArrayList<>();
            ids.add(new Stock(obj, name));
            StockApi.defaultService(getApplication()).userStockDel(ids).
                    doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void call(Object o) {
                            OmResp<List<Stock>> listOmResp = (OmResp<List<Stock>>) o;
                            if (listOmResp.isOk()) {
                                showToast("删除成功!");
                                // On success the held state flips through setIvAction, so the next
                                // tap does the opposite action.
                                setIvAction(!isMyStock);
                            } else {
                                showToast("删除失败!");
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            showToast("删除失败!");
                        }
                    });

        } else {
            List<Stock> stocks = new ArrayList<>();
            stocks.add(new Stock(obj, name));
            StockApi.defaultService(getApplication()).userStockAdd(stocks).
                    doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void call(Object o) {
                            OmResp<List<Stock>> listOmResp = (OmResp<List<Stock>>) o;
                            if (listOmResp.isOk()) {
                                showToast("添加成功!");
                                setIvAction(!isMyStock);
                            } else {
                                showToast("添加失败!");
                            }
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            showToast("添加失败!");
                        }
                    });
        }
    }

    /**
     * Starts data for this page and sizes the root layout to the remaining screen height.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A direct call, not a bus post: onStockPageEvent cancels any request and requests again
        // only if this page's obj equals the activity's current obj.
        onStockPageEvent(new StockPageEvent(getStockActivity().index, getStockActivity().obj));
        BusProvider.getInstance().register(this);
        View toolbar = findViewById(R.id.toolbar);
        try {
            // Example: a 1920 px screen with a 75 px status bar and a 168 px toolbar gives a root
            // height of 1677 px; any exception here, such as other layout params, leaves the
            // height unchanged.
            int dh = getBaseActivity().getScreenHeight() - getBaseActivity().getStatusBarSize() - toolbar.getHeight();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();
            lp.height = dh;
            root.setLayoutParams(lp);
        } catch (Exception e) {
        }
    }

    /**
     * Unregistering and cancelling the quote qid stop replies and refresh events from reaching a
     * page that is not showing.
     */
    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getInstance().unregister(this);

        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
    }

    /**
     * Built from this instance's toString, so each fragment gets its own qids, and onEvent ignores
     * replies meant for other pages.
     */
    QidHelper qidHelper = new QidHelper(toString());


    /**
     * Always cancels the previous quote request before sending a new one, so at most one request
     * per page stays open; flag zero sends mode 1 and other flags send mode 0.
     */
    public void requestData() {
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        if (flag == 0) {
            DzhConsts.dzh_stkdata_detail(obj, 1, qidHelper.getQid("quote"));
        } else {
            DzhConsts.dzh_stkdata_detail(obj, 0, qidHelper.getQid("quote"));
        }
    }

    /**
     * REFRESH resets the counter, posts START and sends a request; START adds one and FINISH takes
     * one away. Example: one START gives 1, the matching reply's FINISH gives 0, and
     * refreshComplete stops the spinner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        switch (event) {
            case REFRESH:
                numReq = 0;
                BusProvider.getInstance().post(RefreshEvent.START);
                requestData();
                break;
            case START:
                numReq++;
                break;
            case FINISH:
                numReq--;
                if (numReq <= 0) {
                    mPtrFrame.refreshComplete();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts the refresh requests still open; volatile because RefreshEvent posts can come from
     * other threads.
     */
    volatile int numReq = 0;
    PtrClassicFrameLayout mPtrFrame;
    public StkDataDetail stkData = new StkDataDetail();

    /**
     * A null value shows "-"; otherwise the format is applied, for example 12.345 with "%.2f"
     * shows 12.35 and 1.5 with "%.2f%%" shows 1.50%.
     */
    void setPrice(TextView tv, Object v, String format) {
        if (v == null) {
            tv.setText("-");
        } else {
            tv.setText(String.format(format, v));
        }
    }

    public StockPagerActivity getStockActivity() {
        return (StockPagerActivity) getActivity();
    }

    /**
     * Runs on a background thread. Every page first unregisters and cancels its request; only a
     * page whose non-empty obj equals the activity's current obj registers again and requests, so
     * only the visible page stays live.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onStockPageEvent(StockPageEvent event) {
        setDisplayHomeAsUpEnabled(true);
        BusProvider.getInstance().unregister(this);
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        if (TextUtils.isEmpty(obj) || !obj.equals(getStockActivity().obj)) {
            return;
        }
        BusProvider.getInstance().register(this);
        requestData();
    }

    /**
     * State 101 sends the request again; state 102 carries a JSON reply, which is handled only if
     * it has no error and its Qid matches this page's quote qid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102:
                try {
                    DzhResp dzhResp = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    if (dzhResp.Err == 0 && dzhResp.Qid.equals(qidHelper.getQid("quote"))) {
                        // FINISH is posted before the detail is parsed, so the refresh counter
                        // goes down even if a later step throws.
                        BusProvider.getInstance().post(RefreshEvent.FINISH);
                        StkDataDetail resp = JsonUtil.fromJson(event.getData(), StkDataDetail.class);
                        // Only the first record is used; an empty list throws here, and the catch
                        // at the end logs it.
                        StkDataDetail.Data.RepDataStkData item = resp.getData().getRepDataStkData().get(0);
                        BusProvider.getInstance().post(item);
                        if (item != null) {
                            stkData.setData(resp.getData());
                            name = item.getZhongWenJianCheng();
                            setTitle(name);
                            setPrice(tv_zuixinjia, item.getZuiXinJia(), "%.2f");
                            setPrice(tv_zhangdie, item.getZhangDie(), "%.2f");
                            setPrice(tv_zhangfu, item.getZhangFu(), "%.2f%%");
                            // A rise colours the status bar, toolbar and panel red and a fall
                            // colours them green; a change of exactly zero leaves the previous
                            // colours.
                            if (item.getZhangDie() > 0) {
                                getBaseActivity().setStatusColor(RED);
                                getToolbar().setBackgroundColor(RED);
                                stockPan.setBackgroundColor(RED);
                            } else if (item.getZhangDie() < 0) {
                                getBaseActivity().setStatusColor(GREEN);
                                getToolbar().setBackgroundColor(GREEN);
                                stockPan.setBackgroundColor(GREEN);
                            }
                            // For a suspended security the latest-price text is replaced after
                            // setPrice has written it.
                            if (item.getShiFouTingPai() == 1) {
                                tv_zuixinjia.setText("停牌");
                            }

                            // The value order follows the label set chosen in initStockPan: high,
                            // low, open, previous close, turnover, circulating value for flag
                            // zero, and high, open, average, low, previous close, amplitude
                            // otherwise.
                            if (flag == 0) {
                                setPrice(tv_values[0], item.getZuiGaoJia(), "%.2f");
                                setPrice(tv_values[1], item.getZuiDiJia(), "%.2f");
                                setPrice(tv_values[2], item.getKaiPanJia(), "%.2f");
                                setPrice(tv_values[3], item.getZuoShou(), "%.2f");
                                setPrice(tv_values[4], item.getHuanShou(), "%s%%");
                                // The value is multiplied by 10000 before unit formatting, so
                                // 12345 is passed as 123450000.
                                StockUtil.setTextUnit(tv_values[5], item.getLiuTongShiZhi() * 10000l, item.getShiFouTingPai());
                            } else {
                                setPrice(tv_values[0], item.getZuiGaoJia(), "%.2f");
                                setPrice(tv_values[1], item.getKaiPanJia(), "%.2f");
                                setPrice(tv_values[2], item.getJunJia(), "%.2f");
                                setPrice(tv_values[3], item.getZuiDiJia(), "%.2f");
                                setPrice(tv_values[4], item.getZuoShou(), "%.2f");
                                setPrice(tv_values[5], item.getZhenFu(), "%.2f%%");
                            }

                        }
                    }

                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }
}
