/*
 * Shows a live quote page for one instrument, identified by the code in obj. The page has a
 * coloured header with the latest price and change, six detail values, a chart fragment and, when
 * flag is 0, a lower content fragment and a "more" panel that the header toggles. Between onResume
 * and onPause the activity is registered on the event bus. REFRESH resets a request counter, posts
 * START and sends a detail request keyed by the qid "quote". A matching WebSocket reply of state
 * 102 posts FINISH, fills the header and is rebroadcast, and the pull-to-refresh stops once the
 * counter falls to zero. Creating the options menu loads the user's list, which shows the
 * add/remove button and its icon.
 */
package com.fenneno.module.stock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.base.ToolbarActivity;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.fenneno.app.R;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.events.RefreshEvent;
import com.fenneno.app.net.ApiErrorHandler;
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
import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataDetail;
import service.dzh.model.Stock;

public class StockActivity extends ToolbarActivity {

    public static final  int TYPE_STOCK      = 0;
    public static final  int TYPE_BLOCK      = 1;
    public static final  int TYPE_ZHISHU     = 2;
    public static final  int TYPE_QIHUO      = 3;
    private static final String TAG          = StockActivity.class.getSimpleName();
    /**
     * Static, so it is shared by every instance of this activity; each pull handler requires it to
     * be true before a pull-down refresh can start.
     */
    public static        boolean     canDoRefresh = true;
    /**
     * The header starts in GRAY. onEvent switches it to RED for a positive change and GREEN for a
     * negative one, and leaves a zero change in whatever colour it already has.
     */
    public static final  int         GRAY     = Color.parseColor("#d2d2d2");
    public static final  int         RED      = Color.parseColor("#e7343a");
    public static final int   GREEN    = Color.parseColor("#1ba523");
    public              String      obj  = "";
    public               String           name = "--";
    /**
     * Selects the detail layout: 0 uses the name1 labels and fills the fields in name1 order, any
     * other value uses name2. onCreate forces it to 0 for the "cn" extra, for SH/SZ codes and for
     * blocks.
     */
    public               int              flag = -1;
    /**
     * Defaults to TYPE_STOCK or TYPE_ZHISHU from the code, and an explicit "type" extra overrides
     * it.
     */
    public               int              type = TYPE_STOCK;
    /**
     * The same instance is handed to StockMoreFragment. onEvent updates it in place with setData,
     * so the fragment reads the newest detail through this shared object.
     */
    public               StkDataDetail    stkData = new StkDataDetail();
    private               TextView      code_title;
    /**
     * Row labels for the six detail slots when flag is 0. Slot i matches the field onEvent writes
     * into tv_values[i], so changing the order here means changing onEvent too.
     */
    String[] name1 = {"最高", "最低", "今开", "昨收", "换手率", "流通市值"};
    /**
     * Row labels used when flag is not 0, in the order onEvent fills that branch.
     */
    String[] name2 = {"最高", "今开", "均价", "最低", "昨收", "振幅"};
    /**
     * Parallel to valuesRes and to name1 and name2; all of them must keep six entries because
     * initView loops over a fixed count of 6.
     */
    int[]    nameRes = {R.id.tv_name1, R.id.tv_name2, R.id.tv_name3, R.id.tv_name4, R.id.tv_name5, R.id.tv_name6};
    int[]    valuesRes = {R.id.tv_value1, R.id.tv_value2, R.id.tv_value3, R.id.tv_value4, R.id.tv_value5, R.id.tv_value6};
    TextView[] tv_values = new TextView[6];
    TextView[] tv_names  = new  TextView[6];

    LinearLayout         ll_add_stock;
    ImageView            iv_action;
    Menu                 mOptionsMenu;
    CustomScrollView     scrollView;
    PtrClassicFrameLayout mPtrFrame;
    LinearLayout          root;
    View stockPan;

    boolean isMyTheme;
    boolean isMyStock;
    TextView tv_zuixinjia;
    TextView tv_zhangdie;
    TextView tv_zhangfu;
    TextView tv_menu;

    QidHelper qidHelper;

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Opens the page with an explicit flag; start(context, name, obj) instead sets "cn", which
     * forces flag to 0.
     */
    public static void start(Activity context, String name, String obj, int flag) {
        Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }
    /**
     * Sends no flag, type or "cn" extra, so onCreate infers the type from the code and flag stays
     * -1 unless the code has an SH/SZ prefix.
     */
    public static void startComm(Activity context, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        context.startActivity(intent);
    }

    public static void start(Activity context, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("cn", true);
        context.startActivity(intent);
    }
    /**
     * Passes TYPE_QIHUO. With flag 0, that type gets the "more" panel but no content fragment in
     * fl_content.
     */
    public static void startQihuo(Activity context, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("type", TYPE_QIHUO);
        context.startActivity(intent);
    }
    /**
     * TYPE_BLOCK also forces flag to 0 in onCreate, so a block always gets the expandable panel
     * and StockBlockFragment.
     */
    public static void startBlock(Activity context, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("type", TYPE_BLOCK);
        context.startActivity(intent);

    }
    public static void startZhishu(Activity context, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(context, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("type", TYPE_ZHISHU);
        context.startActivity(intent);
    }

    /**
     * Must run after flag is set, because the labels chosen here depend on it; onCreate sets flag
     * first for this reason.
     */
    public void initView(View root) {
        scrollView = (CustomScrollView) root.findViewById(R.id.customObservableScroll);
        stockPan = root.findViewById(R.id.stock_plane);
        for (int i = 0; i < 6; i++) {
            tv_names[i] = ((TextView) root.findViewById(nameRes[i]));
            tv_values[i] = (TextView) root.findViewById(valuesRes[i]);
            if (flag == 0) {
                tv_names[i].setText(name1[i]);
            } else {
                tv_names[i].setText(name2[i]);
            }

        }
        tv_zuixinjia = (TextView) root.findViewById(R.id.tv_zuixinjia);
        tv_zhangdie = (TextView) root.findViewById(R.id.tv_zhangdie);
        tv_zhangfu = (TextView) root.findViewById(R.id.tv_zhangfu);
        mPtrFrame = (PtrClassicFrameLayout) root.findViewById(R.id.ptr_frame);

        // Ties the last-refresh time of the pull header to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull does not request data itself. It posts REFRESH, and onRefreshEvent then
                // resets the counter and sends the quote request.
                BusProvider.getInstance().post(RefreshEvent.REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull is allowed only while the scroll view is at its top and the static
                // canDoRefresh switch is on.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, StockActivity.this.scrollView, header) && canDoRefresh;
            }
        });
        // Keeps sideways swipes, such as dragging a chart, from starting a pull.
        mPtrFrame.disableWhenHorizontalMove(true);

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
    public void onConfigurationChanged(final Configuration newConfig) {
        View fl_content  = this.findViewById(R.id.fl_content);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                    boolean isStock = StockUtil.isStock(obj);
                    findViewById(R.id.ll_trade).setVisibility(isStock ? View.VISIBLE : View.GONE);
                getToolbar().setVisibility(View.VISIBLE);
                stockPan.setVisibility(View.VISIBLE);
                fl_content.setVisibility(View.VISIBLE);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                findViewById(R.id.ll_trade).setVisibility(View.GONE);
                getToolbar().setVisibility(View.GONE);
                stockPan.setVisibility(View.GONE);
                fl_content.setVisibility(View.GONE);
                break;
            default:
                break;
        }


        // The handler is replaced so it captures newConfig; the extra orientation test blocks
        // pull-to-refresh while in landscape.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BusProvider.getInstance().post(RefreshEvent.REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && PtrDefaultHandler.checkContentCanBePulledDown(frame, StockActivity.this.scrollView, header) && canDoRefresh;
            }
        });


        super.onConfigurationChanged(newConfig);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The qid helper is seeded with toString(), and the key "quote" from it is used both to
        // request data and to recognise replies meant for this page.
        qidHelper = new QidHelper(toString());
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        // The inferred type is only a default; the next line lets an explicit "type" extra win.
        // For example, startBlock yields type 1 even if the code would be inferred as a stock.
        type = StockUtil.isStock(obj) ? TYPE_STOCK : TYPE_ZHISHU;
        type = getIntent().getIntExtra("type", type);
        flag = getIntent().getIntExtra("flag", -1);
        boolean cn = getIntent().getBooleanExtra("cn",false);
        if(cn) {
            flag = 0;
        }

        // Case-insensitive prefix test. For example, "sz000001" becomes "SZ000001", which matches,
        // so flag is set to 0.
        if (!TextUtils.isEmpty(obj) && (obj.toUpperCase().startsWith("SH")
                || obj.toUpperCase().startsWith("SZ"))) {
            flag = 0;
        }


        if(type==TYPE_BLOCK){
            flag = 0;
        }
        setContentView(R.layout.om_activity_stock);
        root = (LinearLayout) this.findViewById(R.id.root);
        initView(root);
        // The title stays "--" until the first matching quote reply sets the name.
        setTitle("--");

        code_title = (TextView) this.findViewById(R.id.toolbar_title2);
        code_title.setText(StockUtil.noPrefixCode(obj));

        ll_add_stock = (LinearLayout) this.findViewById(R.id.ll_add_stock);
        iv_action = (ImageView) this.findViewById(R.id.iv_action);
        tv_menu = (TextView) this.findViewById(R.id.tv_menu);

        // Stays hidden until loadUserStock gets a successful reply, so the button is never shown
        // before its add/remove state is known.
        ll_add_stock.setVisibility(View.GONE);
        ll_add_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Themes ignore the click, so actionStock is only reached for non-theme codes and
                // only ever changes isMyStock.
                if (!StockUtil.isTheme(obj)) {
                    actionStock();
                }
            }
        });

        // Neutral colour until a quote with a non-zero change arrives.
        setStatusColor(GRAY);
        getToolbar().setBackgroundColor(GRAY);
        stockPan.setBackgroundColor(GRAY);

        FrameLayout fl_stock_more = (FrameLayout) this.findViewById(R.id.fl_stock_more);
        final ImageView iv_more = (ImageView) this.findViewById(R.id.iv_more);

        fl_stock_more.setVisibility(View.GONE);
        iv_more.setVisibility(View.GONE);

        if(flag==0) {
            iv_more.setVisibility(View.VISIBLE);
            // Tapping the header panel toggles the "more" panel and swaps the arrow icon to match.
            stockPan.setOnClickListener(v -> {
                if (fl_stock_more.getVisibility()==View.VISIBLE){
                    iv_more.setImageResource(R.drawable.oh_arrow_dropdown);
                    fl_stock_more.setVisibility(View.GONE);
                }else{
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
            // Futures get no lower content. The fragment chosen above for that type is not
            // attached.
            if (type != TYPE_QIHUO) { //期货不显示下方内容
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fl_content, fragment)
                        .commit();
            }
            // Added with add rather than replace, and it shares stkData with this activity.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_stock_more, StockMoreFragment.newInstance(qidHelper, stkData))
                    .commit();

        }

        // The chart is attached for every type and flag.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_charts,ChartFragmentN.Companion.newInstance(name,obj))
                .commit();
    }

    /**
     * With a theme code it only hides the spinner. Otherwise it fetches the user's list on the io
     * scheduler and handles the reply on the main thread. A reply that is not ok is only logged
     * and leaves the button hidden, and both the error and completion paths hide the spinner.
     */
    public void loadUserStock() {
        if (StockUtil.isTheme(obj)) {
            showActionProgress(false);
        } else {
            showActionProgress(true);
            StockApi.defaultService(getAppContext())
                    .userStocks()
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(resp -> {
                        if (resp.isOk()) {
                            ll_add_stock.setVisibility(View.VISIBLE);
                            // The icon and the isMyStock state come from whether obj appears in
                            // the returned list.
                            setIvAction(StockUtil.isMyStock(obj, resp.getData()));
                        } else {
                            Trace.e(TAG, resp.getMessage());
                        }
                    }, e -> {
                        Trace.e(e);
                        showActionProgress(false);
                    }, () -> showActionProgress(false));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuId(), menu);
        // Stored before loadUserStock runs, so showActionProgress can find the progress item.
        mOptionsMenu = menu;
        loadUserStock();
        return true;
    }

    /**
     * Does nothing before the menu exists or when the menu has no progress item. While refreshing,
     * the item is shown with a progress layout as its action view; otherwise it is hidden and the
     * view is cleared.
     */
    public void showActionProgress(boolean refreshing) {
        if (mOptionsMenu != null) {
            MenuItem refreshItem = mOptionsMenu.findItem(R.id.action_progress);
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
     * Writes the flag that matches the code kind: isMyTheme for themes, isMyStock otherwise. Both
     * use the same delete/add icons.
     */
    public void setIvAction(boolean b) {
        if (StockUtil.isTheme(obj)) {
            isMyTheme = b;
            if (isMyTheme) {
                iv_action.setImageResource(R.drawable.oh_menu_del);
            } else {
                iv_action.setImageResource(R.drawable.om_menu_add);
            }
        } else {
            isMyStock = b;
            if (isMyStock) {
                iv_action.setImageResource(R.drawable.oh_menu_del);
            } else {
                iv_action.setImageResource(R.drawable.om_menu_add);
            }
        }
    }

    /**
     * Removes the instrument when isMyStock is true and adds it otherwise, sending a one-element
     * list built from obj and name. Only a successful reply flips the state, and errors only show
     * a toast.
     */
    public void actionStock() {
        if (isMyStock) {
            List<Stock> ids = new ArrayList<>();
            ids.add(new Stock(obj, name));
            StockApi.defaultService(getAppContext())
                    .userStockDel(ids)
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(listOmResp -> {
                        if (listOmResp.isOk()) {
                            showToast("删除成功!");
                            // Inverts the state after a confirmed delete, so the icon switches
                            // back to add.
                            setIvAction(!isMyStock);
                        } else {
                            showToast("删除失败!");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showToast("删除失败!");
                        }
                    });
        } else {
            List<Stock> stocks = new ArrayList<>();
            stocks.add(new Stock(obj, name));

            StockApi.defaultService(getAppContext())
                    .userStockAdd(stocks)
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(listOmResp -> {
                        if (listOmResp.isOk()) {
                            showToast("添加成功!");
                            setIvAction(!isMyStock);
                        } else {
                            showToast("添加失败!");
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showToast("添加失败!");
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers before posting REFRESH so that this activity receives its own event and starts
        // the quote request.
        BusProvider.getInstance().register(this);
        // Any failure while finding the trade views is logged, and the rest of onResume is
        // skipped.
        try {
            BusProvider.getInstance().post(RefreshEvent.REFRESH);
            findViewById(service.dzh.R.id.toolbar);

            View llTrade = findViewById(R.id.ll_trade);
            // Only stocks show the buy/sell/cancel bar.
            llTrade.setVisibility(StockUtil.isStock(obj) ? View.VISIBLE : View.GONE);

            findViewById(R.id.ll_buy)
                    .setOnClickListener(v -> {
                        // Buy, sell and cancel pass 1, 2 and 3 to MainActivity.startTrade, then
                        // close this page.
                        MainActivity.startTrade(this, obj, 1);
                        finish();
                    });
            findViewById(R.id.ll_sell)
                    .setOnClickListener(v -> {
                        MainActivity.startTrade(this, obj, 2);
                        finish();
                    });
            findViewById(R.id.ll_cancel)
                    .setOnClickListener(v -> {
                        MainActivity.startTrade(this, obj, 3);
                        finish();
                    });
        } catch (Exception e) {
            Trace.e(TAG, "", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // Stops the quote subscription for this page's qid once the activity is no longer in the
        // foreground, matching the unregister above.
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
    }

    /**
     * When flag is 0, the previous subscription on the same qid is cancelled before the new
     * request is sent with argument 1. Other flags send argument 0 with no cancel.
     */
    public void requestData() {
        if (flag != 0) {
            DzhConsts.dzh_stkdata_detail(obj, 0, qidHelper.getQid("quote"));
        } else {
            DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
            DzhConsts.dzh_stkdata_detail(obj, 1, qidHelper.getQid("quote"));
        }
    }

    /**
     * Counts outstanding requests. Every handler runs on the main thread.
     */
    volatile int numReq = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        switch (event) {
            case REFRESH: //发送请求
                // Example: REFRESH sets the count to 0, the START posted here raises it to 1, and
                // the FINISH from the reply brings it back to 0, which ends the pull animation. If
                // another START arrives first, the count is 2 and the first FINISH leaves 1.
                numReq = 0;
                BusProvider.getInstance().post(RefreshEvent.START);
                requestData();
                break;
            case START:
                numReq++;
                break;
            case FINISH:
                numReq--;
                // Uses <= so an extra FINISH that drives the count negative still completes the
                // refresh.
                if (numReq <= 0) {
                    mPtrFrame.refreshComplete();
                }
                break;
        }
    }

    /**
     * A null value shows "-"; otherwise it is formatted. For example, 3.456 with "%.2f" gives
     * "3.46", and 1.2 with "%.2f%%" gives "1.20%".
     */
    void setPrice(TextView tv, Object price, String format) {
        if (price == null) {
            tv.setText("-");
        } else {
            tv.setText(String.format(format, price));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onEvent(WebSocketEvent event) {
        // State 101 re-sends the request. State 102 carries a JSON reply, and any other state is
        // ignored.
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102: {
                try {
                    // The reply is parsed twice: first as BaseResp, to check the error code and
                    // the qid, then as the full detail. Replies for other qids are dropped.
                    BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("quote"))) {
                            // FINISH is posted as soon as a matching reply arrives, before the
                            // detail is parsed, so the pull animation ends even if the parsing
                            // below throws.
                            BusProvider.getInstance().post(RefreshEvent.FINISH);
                            StkDataDetail data = JsonUtil.fromJson(event.getData(), StkDataDetail.class);
                            // Only the first record is used. An empty list throws here, and the
                            // catch below logs it.
                            StkDataDetail.Data.RepDataStkData repDataStkData = data.getData().getRepDataStkData().get(0);
                            // Rebroadcasts the record on the bus before the null check.
                            BusProvider.getInstance().post(repDataStkData);
                            if (repDataStkData != null) {
                                this.stkData.setData(data.getData());
                                name = repDataStkData.getZhongWenJianCheng();
                                setTitle(repDataStkData.getZhongWenJianCheng());
                                setPrice(tv_zuixinjia, repDataStkData.getZuiXinJia(), "%.2f");
                                setPrice(tv_zhangdie, repDataStkData.getZhangDie(), "%.2f");
                                setPrice(tv_zhangfu, repDataStkData.getZhangFu(), "%.2f%%");

                                if (repDataStkData.getZhangDie() > 0) {
                                    setStatusColor(RED);
                                    getToolbar().setBackgroundColor(RED);
                                    stockPan.setBackgroundColor(RED);
                                } else if (repDataStkData.getZhangDie() < 0) {
                                    setStatusColor(GREEN);
                                    getToolbar().setBackgroundColor(GREEN);
                                    stockPan.setBackgroundColor(GREEN);
                                }

                                // For a halted instrument, the price just written is replaced with
                                // a halt label.
                                if (repDataStkData.getShiFouTingPai() == 1) {
                                    tv_zuixinjia.setText("停牌");
                                }

                                if (flag == 0) {
                                    setPrice(tv_values[0], repDataStkData.getZuiGaoJia(), "%.2f");
                                    setPrice(tv_values[1], repDataStkData.getZuiDiJia(), "%.2f");
                                    setPrice(tv_values[2], repDataStkData.getKaiPanJia(), "%.2f");
                                    setPrice(tv_values[3], repDataStkData.getZuoShou(), "%.2f");
                                    setPrice(tv_values[4], repDataStkData.getHuanShou(), "%s%%");
                                    // The market value is multiplied by 10000L before formatting.
                                    // For example, 5 is passed as 50000.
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
                    }
                } catch (Exception e) {
                    // Parsing or display failures are logged and leave the previous values on
                    // screen.
                    Trace.e(TAG, "", e);
                }
            }
            break;
            default:
                break;

        }
    }


}
