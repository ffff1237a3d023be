/*
 * Shows a live quote screen for one security code passed in through the launcher extras, together
 * with a chart, optional detail fragments and a button to add or remove the code from the user's
 * list. onCreate reads the extras and works out `type` and `flag`, then wires the views and
 * fragments. `flag` 0 turns on the tab and "more" panels, and it also picks the label set and the
 * request mode. Data moves over the event bus. A pull or onResume posts REFRESH, onRefreshEvent
 * counts START/FINISH and calls requestData, and onEvent takes the matching websocket reply, fills
 * the price views and recolours the header. The activity registers with the bus in onResume, and
 * onPause unregisters it and cancels the quote subscription, so updates only arrive while it is in
 * the foreground.
 */
package com.fenneno.app.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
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
import com.fenneno.app.events.RefreshEvent;
import com.fenneno.app.fragment.ChartFragmentN;
import com.fenneno.app.fragment.StockBlockFragment;
import com.fenneno.app.fragment.StockMoreFragment;
import com.fenneno.app.fragment.StockTabFragment;
import com.fenneno.app.fragment.StockTop10Fragment;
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

public class StockActivity extends ToolbarActivity {
    private static final String TAG = StockActivity.class.getSimpleName();

    @Override
    public boolean getDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    public int getTitleId() {
        // The visible title comes from the setTitle calls in onCreate and onEvent, not from this
        // id.
        return 0;
    }
    @Override
    public int getMenuId() {
        // This menu must contain the action_import item, because showActionProgress turns it into
        // a spinner while the user list loads.
        return R.menu.menu_progress;
    }

    /**
     * The flag passed here is only a starting value: onCreate still forces it to 0 for codes
     * starting with SH or SZ, for block types, or when "cn" is set.
     */
    public static void start(Activity activity, String name, String obj, int flag) {
        Intent intent = new Intent();
        intent.setClass(activity, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    /**
     * No "type" or "flag" extra is set here, so onCreate falls back to flag -1 and to a type
     * picked by StockUtil.isStock(obj).
     */
    public static void startComm(Activity activity, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(activity, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        activity.startActivity(intent);
    }


    /**
     * Setting "cn" to true makes onCreate force flag to 0, whatever the code looks like.
     */
    public static void start(Activity activity, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(activity, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("cn", true);
        activity.startActivity(intent);
    }
    /**
     * The "type" extra overrides these values; without it, onCreate chooses only between
     * TYPE_STOCK and TYPE_ZHISHU.
     */
    public static final int TYPE_STOCK = 0;
    public static final int TYPE_BLOCK = 1;
    public static final int TYPE_ZHISHU = 2;
    public static final int TYPE_QIHUO = 3;
    /**
     * This field is static, so every StockActivity instance shares it; both pull handlers check
     * it, so setting it false blocks pull-to-refresh on all of them.
     */
    public static boolean canDoRefresh = true;
    /**
     * With TYPE_QIHUO no fragment goes into the tab container; if flag ends up 0, the "more" panel
     * is still added.
     */
    public static void startQihuo(Activity activity, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(activity, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("type", TYPE_QIHUO);
        activity.startActivity(intent);
    }

    /**
     * onCreate always forces flag to 0 for TYPE_BLOCK, so this launcher always gets
     * StockBlockFragment and the "more" panel.
     */
    public static void startBlock(Activity activity, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(activity, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("type", TYPE_BLOCK);
        activity.startActivity(intent);
    }

    /**
     * TYPE_ZHISHU shows StockTop10Fragment, but only when flag ends up 0.
     */
    public static void startZhishu(Activity activity, String name, String obj) {
        Intent intent = new Intent();
        intent.setClass(activity, StockActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("obj", obj);
        intent.putExtra("type", TYPE_ZHISHU);
        activity.startActivity(intent);
    }

    /**
     * onCreate replaces this default with the "obj" extra, which is null if the launcher left it
     * out.
     */
    public String obj = "";
    public String name = "--";
    /**
     * flag 0 selects the name1 labels, the extra fragments and request mode 1 in requestData; any
     * other value selects name2 and mode 0.
     */
    public int flag = -1;
    public int type = TYPE_STOCK;
    LinearLayout root;
    public static final int GRAY = Color.parseColor("#d2d2d2");
    public static final int RED = Color.parseColor("#e7343a");
    public static final int GREEN = Color.parseColor("#1ba523");
    /**
     * The same instance is handed to StockMoreFragment in onCreate, and onEvent calls setData on
     * it rather than replacing the field.
     */
    public StkDataDetail stkData = new StkDataDetail();

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // This view is the container that onCreate fills with the tab fragment.
        View fl_content = findViewById(R.id.tv_tab_lhbd);
        // Landscape hides the pull frame, the toolbar, the quote panel and the tab container,
        // leaving the chart container untouched; portrait shows them all again.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                findViewById(R.id.ptr_frame).setVisibility(View.GONE);
                getToolbar().setVisibility(View.GONE);
                stockPan.setVisibility(View.GONE);
                fl_content.setVisibility(View.GONE);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                findViewById(R.id.ptr_frame).setVisibility(View.VISIBLE);
                getToolbar().setVisibility(View.VISIBLE);
                stockPan.setVisibility(View.VISIBLE);
                fl_content.setVisibility(View.VISIBLE);
                break;
        }
        // The handler is replaced so that it captures newConfig and refuses pulls while the screen
        // is landscape.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // The scrollView, not the content argument, decides whether a pull may start, so a
                // pull is only possible when the scroll view is at its top.
                return newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE && PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header) && canDoRefresh;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BusProvider.getInstance().post(RefreshEvent.REFRESH);
            }
        });

        // The superclass is called after the views are adjusted.
        super.onConfigurationChanged(newConfig);
    }

    TextView tv_zhangdie;
    TextView tv_zhangfu;
    TextView tv_zuixinjia;
    CustomScrollView scrollView;
    PtrClassicFrameLayout mPtrFrame;
    View stockPan;

    /**
     * Must run after setContentView and after onCreate has set flag, because flag decides which
     * label set is written into the six label views.
     */
    public void initView(View view) {
        scrollView = (CustomScrollView) view.findViewById(R.id.ll_cancel);
        stockPan = view.findViewById(R.id.fl_charts);
        // Each index pairs nameRes[i] with valuesRes[i], so the label and the value that onEvent
        // writes at the same index belong together.
        for (int i = 0; i < 6; i++) {
            tv_names[i] = (TextView) view.findViewById(nameRes[i]);
            tv_values[i] = (TextView) view.findViewById(valuesRes[i]);
            if (flag == 0) {
                tv_names[i].setText(name1[i]);
            } else {
                tv_names[i].setText(name2[i]);
            }
        }
        tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
        tv_zhangdie = (TextView) view.findViewById(R.id.tv_ad);
        tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
        mPtrFrame = (PtrClassicFrameLayout) view.findViewById(R.id.list);

        mPtrFrame.setLastUpdateTimeRelateObject(this);

        // The pull only posts REFRESH; the actual request and the final refreshComplete happen in
        // onRefreshEvent.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header) && canDoRefresh;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                BusProvider.getInstance().post(RefreshEvent.REFRESH);
            }
        });
        // Horizontal drags do not start a pull.
        mPtrFrame.disableWhenHorizontalMove(true);
    }

    /**
     * Created in onCreate from this activity's toString(); the "quote" key from it tags requests,
     * cancels them, and is compared with the Qid of incoming replies.
     */
    QidHelper qidHelper;


    @Override
    @TargetApi(21)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qidHelper = new QidHelper(this.toString());
        name = getIntent().getStringExtra("name");
        obj = getIntent().getStringExtra("obj");
        // The default type comes from the code itself, and a "type" extra overrides it; for
        // example startBlock always ends with TYPE_BLOCK.
        type = StockUtil.isStock(obj) ? TYPE_STOCK : TYPE_ZHISHU;
        type = getIntent().getIntExtra("type", type);
        // The -1 default means "not set"; the checks below can still force 0.
        flag = getIntent().getIntExtra("flag", -1);
        boolean cn = getIntent().getBooleanExtra("cn", false);
        if (cn) {
            flag = 0;
        }
        // The prefix test ignores case, so "sz000001" becomes "SZ000001" and sets flag to 0.
        if (!TextUtils.isEmpty(obj) && (obj.toUpperCase().startsWith("SH") || obj.toUpperCase().startsWith("SZ"))) {
            flag = 0;
        }
        if (type == TYPE_BLOCK) {
            flag = 0;
        }
        // initView runs after the layout is inflated, because it looks up views inside root.
        setContentView(R.layout.oh_pay_result);
        root = (LinearLayout) findViewById(R.id.root);
        initView(root);
        setTitle("--");
        code_title = (TextView) findViewById(R.id.tab_me);
        code_title.setText(StockUtil.noPrefixCode(obj));


        ll_add_stock = (LinearLayout) findViewById(R.id.btn_clear);
        iv_action = (ImageView) findViewById(R.id.tv_menu);
        tv_menu = (TextView) findViewById(R.id.ll_add_stock);
        // The add/remove button stays hidden until loadUserStock gets a successful response.
        ll_add_stock.setVisibility(View.GONE);

        ll_add_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing for theme codes, so actionStock only ever runs for non-theme
                // codes.
                if (!StockUtil.isTheme(obj)) {
                    actionStock();
                }
            }
        });
        // Gray stays until the first quote with a nonzero getZhangDie sets red or green.
        setStatusColor(GRAY);
        getToolbar().setBackgroundColor(GRAY);
        stockPan.setBackgroundColor(GRAY);

        final FrameLayout fl_stock_more = (FrameLayout) findViewById(R.id.stock_plane);
        final ImageView iv_more = (ImageView) findViewById(R.id.tv_value6);
        fl_stock_more.setVisibility(View.GONE);
        iv_more.setVisibility(View.GONE);
        // Only flag 0 gets the expand arrow, the "more" panel toggle and the type-specific
        // fragments.
        if (flag == 0) {
            iv_more.setVisibility(View.VISIBLE);
            // Tapping the quote panel switches the "more" panel between shown and hidden and
            // changes the arrow image to match.
            stockPan.setOnClickListener(view -> {
                if (fl_stock_more.getVisibility() == View.VISIBLE) {
                    iv_more.setImageResource(R.drawable.oh_copyright);
                    fl_stock_more.setVisibility(View.GONE);
                } else {
                    iv_more.setImageResource(R.drawable.oh_favor_news_0);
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

            if (type != TYPE_QIHUO) {
                getSupportFragmentManager().beginTransaction().replace(R.id.tv_tab_lhbd, fragment).commit();
            }

            getSupportFragmentManager().beginTransaction().add(R.id.stock_plane, StockMoreFragment.newInstance(qidHelper, stkData)).commit();
        }

        // The chart fragment is added in every case, whatever the flag or type.
        getSupportFragmentManager().beginTransaction().replace(R.id.header_chart, ChartFragmentN.Companion.newInstance(name, obj)).commit();
    }

    Menu mOptionsMenu;

    /**
     * Theme codes only hide the spinner. For other codes the spinner stays until the request
     * completes or fails, and a successful reply shows the button and sets its icon from
     * StockUtil.isMyStock.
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
                            setIvAction(StockUtil.isMyStock(obj, resp.getData()));
                        } else {
                            Trace.e(TAG, resp.getMessage());
                        }
                    }, throwable -> {
                        Trace.e(throwable);
                        showActionProgress(false);
                    }, () -> {
                        showActionProgress(false);
                    });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getMenuId(), menu);
        // The menu is stored before loadUserStock runs, because showActionProgress does nothing
        // while mOptionsMenu is null.
        mOptionsMenu = menu;
        loadUserStock();
        return true;

    }

    /**
     * Shows the action_import item with a progress layout as its action view when refreshing is
     * true, and hides it and clears the view otherwise.
     */
    public void showActionProgress(boolean refreshing) {
        if (mOptionsMenu != null) {
            MenuItem refreshItem = mOptionsMenu.findItem(R.id.action_import);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setVisible(true);
                    MenuItemCompat.setActionView(refreshItem, R.layout.kwlopen_title_bar_refresh);
                } else {
                    refreshItem.setVisible(false);
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }

    ImageView iv_action;
    LinearLayout ll_add_stock;
    TextView tv_menu;
    private TextView code_title;
    /**
     * actionStock branches only on isMyStock; theme codes set only isMyTheme, and their clicks
     * never reach actionStock.
     */
    boolean isMyStock;
    boolean isMyTheme;

    /**
     * The theme branch and the stock branch use the same two images; only the flag they store is
     * different.
     */
    public void setIvAction(boolean b) {
        if (StockUtil.isTheme(obj)) {
            isMyTheme = b;
            if (isMyTheme) {
                iv_action.setImageResource(R.drawable.oh_menu_del);
            } else {
                iv_action.setImageResource(R.drawable.om_ic_user_pwd);
            }
        } else {
            isMyStock = b;
            if (isMyStock) {
                iv_action.setImageResource(R.drawable.oh_menu_del);
            } else {
                iv_action.setImageResource(R.drawable.om_ic_user_pwd);
            }
        }
    }

    /**
     * Sends a one-item list to either the delete or the add call, depending on isMyStock. For
     * example, with isMyStock true a successful delete calls setIvAction(false), which clears the
     * flag and shows the add image.
     */
    public void actionStock() {
        if (isMyStock) {

            List<Stock> ids = new ArrayList<Stock>();
            ids.add(new Stock(obj, name));

            StockApi.defaultService(getAppContext())
                    .userStockDel(ids)
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<OmResp>() {
                        @Override
                        public void call(OmResp listOmResp) {
                            if (listOmResp.isOk()) {
                                showToast("删除成功!");
                                // Flipping the flag only after an ok reply keeps the icon in step
                                // with the server list; a failed reply only shows a toast.
                                setIvAction(!isMyStock);
                            } else {
                                showToast("删除失败!");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showToast("删除失败!");
                        }
                    });
        } else {

            List<Stock> stocks = new ArrayList<Stock>();
            stocks.add(new Stock(obj, name));
            StockApi.defaultService(getAppContext())
                    .userStockAdd(stocks)
                    .doOnError(ApiErrorHandler.DEFAULT)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<OmResp>() {
                        @Override
                        public void call(OmResp listOmResp) {
                            if (listOmResp.isOk()) {
                                showToast("添加成功!");
                                setIvAction(!isMyStock);
                            } else {
                                showToast("添加失败!");
                            }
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
        // Registering before the post lets the REFRESH sent next reach onRefreshEvent and start
        // the first quote request.
        BusProvider.getInstance().register(this);
        try {
            BusProvider.getInstance().post(RefreshEvent.REFRESH);
            View toolbar = findViewById(R.id.toolbar);
            View llTrade = findViewById(R.id.ptr_frame);
            // The ptr_frame view is only shown for stock codes, and its bottom-bar height is used
            // below as the root margin.
            llTrade.setVisibility(StockUtil.isStock(obj) ? View.VISIBLE : View.GONE);
            // Each of the three buttons opens MainActivity.startTrade with its own mode number and
            // then closes this screen.
            findViewById(R.id.ll_trade).setOnClickListener(v -> {
                MainActivity.startTrade(this, obj, 1);
                finish();
            });
            findViewById(R.id.ll_buy).setOnClickListener(v -> {
                MainActivity.startTrade(this, obj, 2);
                finish();
            });
            findViewById(R.id.ll_sell).setOnClickListener(v -> {
                MainActivity.startTrade(this, obj, 3);
                finish();
            });

            // Root height is screen minus status bar minus toolbar, for example 1920 - 63 - 168 =
            // 1689. It is measured after the layout pass, when getHeight is known.
            root.post(() -> {
                int mainHeight = getScreenHeight();
                int statusBarSize = getStatusBarSize();
                int toolbarHeight = toolbar.getHeight();
                int height = mainHeight - statusBarSize - toolbarHeight;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) root.getLayoutParams();

                lp.height = height;
                // For stocks, the bottom margin equals that view's measured height, so the root
                // ends above it; for other codes the margin is 0.
                lp.bottomMargin = StockUtil.isStock(obj) ? llTrade.getHeight() : 0;
                root.setLayoutParams(lp);
            });
        } catch (Exception e) {
            // A missing view or a failure during setup is only logged, so the screen still opens.
            Trace.e(TAG, "", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // Cancels the quote subscription so replies stop while the bus is unregistered; onResume
        // starts it again through REFRESH.
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
    }

    /**
     * flag 0 cancels any earlier subscription under the same qid before asking with mode 1; other
     * flags ask with mode 0 and cancel nothing.
     */
    public void requestData() {
        if (flag == 0) {
            DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
            DzhConsts.dzh_stkdata_detail(obj, 1, qidHelper.getQid("quote"));
        } else {
            DzhConsts.dzh_stkdata_detail(obj, 0, qidHelper.getQid("quote"));
        }
    }

    /**
     * Both arrays list six ids in the order of the label sets below; onEvent writes values by the
     * same indexes.
     */
    int[] nameRes = new int[]{R.id.iv_move, R.id.tv_name1, R.id.tv_name2, R.id.tv_value3, R.id.tv_name4, R.id.tv_name5};
    int[] valuesRes = new int[]{R.id.tv_name3, R.id.tv_value1, R.id.tv_value2, R.id.tv_name6, R.id.tv_value4, R.id.tv_value5};
    TextView[] tv_values = new TextView[6];
    TextView[] tv_names = new TextView[6];

    /**
     * name1 is used when flag is 0 and name2 otherwise; the value order in onEvent follows each
     * array.
     */
    String[] name1 = new String[]{"最高", "最低", "今开", "昨收", "换手率", "流通市值"};
    String[] name2 = new String[]{"最高", "今开", "均价", "最低", "昨收", "振幅"};

    /**
     * Counts START events minus FINISH events since the last REFRESH; the pull spinner closes once
     * it drops to 0 or below.
     */
    volatile int numReq = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent event) {
        switch (event) {

            // For example, REFRESH resets the count to 0, START raises it to 1, and the FINISH
            // posted by onEvent brings it back to 0, which ends the pull.
            case REFRESH:
                numReq = 0;
                BusProvider.getInstance().post(RefreshEvent.START);
                requestData();
                break;
            case START:
                ++numReq;
                break;
            case FINISH:
                --numReq;
                // The test uses <= 0 rather than == 0 because onEvent also posts FINISH for
                // websocket-triggered replies, which can push the count below zero.
                if (numReq <= 0) {
                    mPtrFrame.refreshComplete();
                }
                break;
        }
    }

    /**
     * Only a null price prints "-"; otherwise format is applied, so 12.345 with "%.2f" prints
     * "12.35" and 3.1 with "%.2f%%" prints "3.10%".
     */
    void setPrice(TextView tv, Object price, String format) {
        if (price == null) {
            tv.setText("-");
        } else {
            tv.setText(String.format(format, price));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(21)
    public void onEvent(
            WebSocketEvent event) {
        switch (event.getState()) {
            // State 101 only sends the quote request again; state 102 carries a JSON reply in
            // getData().
            case 101:
                requestData();
                break;
            case 102:
                try {
                    // The body is parsed twice: first as DzhResp to check Err and Qid, and then,
                    // only if Err is 0 and the Qid matches this activity's "quote" id, as
                    // StkDataDetail.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    if (dzh.Err == 0 && dzh.Qid.equals(qidHelper.getQid("quote"))) {
                        // FINISH is posted before the detail is parsed, so the pull spinner closes
                        // even if the steps below throw.
                        BusProvider.getInstance().post(RefreshEvent.FINISH);
                        StkDataDetail data = JsonUtil.fromJson(event.getData(), StkDataDetail.class);
                        // Only the first record is used; an empty or missing list throws, and the
                        // catch below logs it.
                        StkDataDetail.Data.RepDataStkData repDataStkData = data.getData().getRepDataStkData().get(0);
                        // The record is posted on the bus for other subscribers before the view
                        // updates below run.
                        BusProvider.getInstance().post(repDataStkData);
                        if (repDataStkData != null) {
                            stkData.setData(data.getData());
                            name = repDataStkData.getZhongWenJianCheng();
                            setTitle(repDataStkData.getZhongWenJianCheng());
                            setPrice(tv_zuixinjia, repDataStkData.getZuiXinJia(), "%.2f");
                            setPrice(tv_zhangdie, repDataStkData.getZhangDie(), "%.2f");
                            setPrice(tv_zhangfu, repDataStkData.getZhangFu(), "%.2f%%");

                            // A positive getZhangDie turns the status bar, toolbar and panel red
                            // and a negative one turns them green; zero keeps whatever color was
                            // set last.
                            if (repDataStkData.getZhangDie() > 0) {
                                setStatusColor(RED);
                                getToolbar().setBackgroundColor(RED);
                                stockPan.setBackgroundColor(RED);
                            } else if (repDataStkData.getZhangDie() < 0) {
                                setStatusColor(GREEN);
                                getToolbar().setBackgroundColor(GREEN);
                                stockPan.setBackgroundColor(GREEN);
                            }

                            // This text is set after setPrice, so a getShiFouTingPai of 1 replaces
                            // the price just written into tv_zuixinjia.
                            if (repDataStkData.getShiFouTingPai() == 1) {
                                tv_zuixinjia.setText("停牌");
                            }

                            if (flag == 0) {
                                setPrice(tv_values[0], repDataStkData.getZuiGaoJia(), "%.2f");
                                setPrice(tv_values[1], repDataStkData.getZuiDiJia(), "%.2f");
                                setPrice(tv_values[2], repDataStkData.getKaiPanJia(), "%.2f");
                                setPrice(tv_values[3], repDataStkData.getZuoShou(), "%.2f");
                                // Here getHuanShou is printed as it is, followed by a percent
                                // sign, because "%s" applies no rounding.
                                setPrice(tv_values[4], repDataStkData.getHuanShou(), "%s%%");
                                // getLiuTongShiZhi is multiplied by 10000 (as a long) before
                                // StockUtil.setTextUnit formats it together with the
                                // getShiFouTingPai value.
                                StockUtil.setTextUnit(tv_values[5], repDataStkData.getLiuTongShiZhi() * 10000L, repDataStkData.getShiFouTingPai());
                            } else {
                                // For other flags the six values follow the name2 order.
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
                    // Any parse or view error is logged, and that reply is dropped.
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }
}
