/*
 * Shows four lists of hot stock codes, one per tab, in a pull-to-refresh list whose rows fill in
 * live quotes and news markers as they arrive. doRequest loads the lists into hotList, copies the
 * selected tab's list into the adapter, re-subscribes websocket quotes for every code and, once
 * that completes, fetches news markers into mapNewsdl. Quote frames land in onReceiveMessage, are
 * stored in eventMap under its lock and are read back by each row through getQuote when the
 * adapter redraws. Tabs after the first are covered by fragmentVipNew unless the stored user is a
 * valid VIP. A long press opens a popup that starts the trade screen for that code.
 */
package com.fenneno.module.userstock;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.OnWebSocketListener;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.Store;
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.bean.NewsdlBean;
import com.fenneno.app.bean.UserInfo;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;
import com.fenneno.module.vip.VipNewFragment;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;

/**
 * Implements OnWebSocketListener so quote frames reach onReceiveMessage and the base class can
 * drive onStartMessage and onCancelMessage.
 */
public class HotStockFragment extends BaseFragment implements OnWebSocketListener {

    /**
     * Also seeds qidHelper, so the subscription id used for quotes is tied to this class name.
     */
    public static final String TAG = HotStockFragment.class.getSimpleName();
    private TabLayout tabs;
    private ProgressLayout progressLayout;
    private PtrClassicFrameLayout mPtrFrame;
    private ListView listView;
    /**
     * Holds plain stock code strings; all quote, name and marker data is looked up per row at bind
     * time rather than stored in the list.
     */
    ListAdapter<String> mAdapter = new ListAdapter<String>(() -> {
        return new ObjHolderView();
    });

    /**
     * Binds one code to a row by reading the outer eventMap and mapNewsdl, so any redraw through
     * notifyDataSetChanged is how new quotes and markers become visible.
     */
    public class ObjHolderView extends ListAdapter.ViewHolderBase<String> {
        FrameLayout flMarkRong;
        TextView tvName;
        TextView tvCode;
        FrameLayout flMarkDl;
        TextView tvZuixinjia;
        TextView tvZhangfu;
        View itemView;

        @Override
        public View createView(LayoutInflater inflater) {
            // Inflated with no parent; the views found below are cached on this holder and reused
            // whenever the row is rebound.
            View convertView = inflater.inflate(R.layout.item_list_user_stock, null);
            itemView = convertView;
            // 融
            flMarkRong = (FrameLayout) convertView.findViewById(R.id.fl_mark_rong);
            // 名
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // 代码
            tvCode = (TextView) convertView.findViewById(R.id.tv_code);
            // 雷
            flMarkDl = (FrameLayout) convertView.findViewById(R.id.fl_mark_dl);
            // 最新价
            tvZuixinjia = (TextView) convertView.findViewById(R.id.tv_zuixinjia);
            // 涨跌幅
            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, String obj) {
            // The code text is set before the quote lookup, so it shows even when no quote has
            // been received for this code.
            StockUtil.setCodeText(tvCode, obj);
            // Until the first quote for this code arrives, only the code text is set and the other fields are cleared.
            StkDataResp.StkData.RepDataStkData item = getQuote(obj);
            if (item != null) {
                tvName.setText(item.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tvZuixinjia, item.getZuiXinJia(), item.getZhangFu(), item.getShiFouTingPai(),
                        "-");
                // Applied after setZuiXinJiaText, so text_1 is the price colour the row ends with,
                // whatever colour that call may have set.
                tvZuixinjia.setTextColor(ContextCompat.getColor(getContext(), R.color.text_1));
                StockUtil.setFlip(tvZhangfu, item.getZhangFu(), item.getShiFouTingPai());

                // 融
                flMarkRong.setVisibility(View.INVISIBLE);
                // 雷
                flMarkDl.setVisibility(View.INVISIBLE);
                //融资融券
                if (item != null && item.getRongZiRongQuanBiaoJi() == 1) {
                    // Both markers are reset to INVISIBLE first so a recycled row does not keep
                    // markers from its previous code; the margin-trading marker comes back only
                    // when the flag equals 1.
                    flMarkRong.setVisibility(View.VISIBLE);
                }

                //新闻雷
                List<NewsdlBean> list = mapNewsdl.get(item.getObj());
                // News lists are keyed by the quote's own code; a missing or empty list leaves the
                // marker hidden.
                if (null != list && !list.isEmpty()) {
                    flMarkDl.setVisibility(View.VISIBLE);
                    flMarkDl.setOnClickListener(v -> {
                        // Copied into a new ArrayList because DialogNewsdl.newInstance takes an
                        // ArrayList, while the map holds a List.
                        ArrayList<NewsdlBean> tmpList = new ArrayList<>();
                        tmpList.addAll(list);
                        DialogNewsdl.newInstance(tmpList, item.getZhongWenJianCheng(), item.getObj())
                                .show(getChildFragmentManager(), "DialogNewsdl");
                    });
                }

            } else {
                // No quote yet: a reused row would otherwise keep the name, price and change of
                // the code it showed before.
                tvName.setText("");
                tvZuixinjia.setText("");
                tvZhangfu.setText("");
                flMarkRong.setVisibility(View.INVISIBLE);
                flMarkDl.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Filled only by initNewsdl, which replaces the whole content on each fetch; read by showData
     * on the main thread.
     */
    final Map<String, List<NewsdlBean>> mapNewsdl = new HashMap<>();
    /**
     * Created once; initView attaches it hidden, and onTabSelected toggles it as the cover for
     * VIP-only tabs.
     */
    VipNewFragment fragmentVipNew = VipNewFragment.Companion.newInstance();

    @Override
    public int getContainerViewId() {
        return R.layout.om_fragment_hot_stock;
    }

    /**
     * Sends the codes currently in the adapter, formatted by StockUtil, so markers are fetched for
     * the tab shown when the call is made. The network call runs on the io scheduler and the map
     * swap plus redraw run on the main thread; failures are only logged.
     */
    void initNewsdl() {
        StockApi.delegateApi(getApplication()).newsdl(StockUtil.formatCodeStringList(mAdapter.getDataList()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {
                    // Unchecked cast: the subscriber receives a plain object and trusts it to be a
                    // map from code to news list.
                    Map<String, List<NewsdlBean>> stringListMap = (Map<String, List<NewsdlBean>>) o;
                    mapNewsdl.clear();
                    mapNewsdl.putAll(stringListMap);
                    mAdapter.notifyDataSetChanged();
                }, Trace::e);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        tabs = (TabLayout) findViewById(R.id.tabs);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        listView = (ListView) findViewById(R.id.list_view);

        // Returning true consumes the long press, so the item click below does not also open a
        // stock screen.
        listView.setOnItemLongClickListener((parent, view1, position, id) -> {
            editOptions(parent, view1, position, id);
            return true;
        });

        listView.setAdapter(mAdapter);
        // A tap does nothing until a quote for the code has arrived, because the screen title
        // comes from the quote's name. The code is upper-cased, then routed in order: domestic
        // futures, theme blocks, mainland stocks versus mainland indexes or bonds, and anything
        // else to the Hong Kong and US screen.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            String obj = mAdapter.getItem(position);
            if (!TextUtils.isEmpty(obj)) {
                StkDataResp.StkData.RepDataStkData item = getQuote(obj);
                if (null != item) {
                    String name = item.getZhongWenJianCheng();
                    obj = obj.toUpperCase();

                    //是否国内期货
                    if (StockUtil.isGuzhiQihuo(obj)) {
                        StockActivity.startQihuo(getActivity(), name, obj);
                    } else if (StockUtil.isTheme(obj)) {
                        StockActivity.startBlock(getActivity(), name, obj);

                    } else if (StockUtil.isCN(obj)) {
                        // 是否是A股、基金
                        if (StockUtil.isStock(obj)) {
                            StockActivity.start(getActivity(), name, obj);
                        } else {
                            // 指数 // 债券
                            StockActivity.startZhishu(getActivity(), name, obj);
                        }

                    } else {
                        // 港美股
                        StockActivity.startComm(getActivity(), name, obj);
                    }
                }
            }
        });

        // Looks up the same view already assigned above; the handler set below is what makes
        // pull-down call doRequest.
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Keeps horizontal swipes, such as tab gestures, from being taken as a pull to refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // 下拉刷新， make a net request here
                doRequest();
            }

            // Refresh is allowed only when the list is scrolled to its top, so a pull in mid-list
            // scrolls instead.
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 默认实现，根据实际情况做改动
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // The progress view stays up until doRequest's first success or error replaces it; the
        // first load is posted 200 ms later on the refresh frame.
        progressLayout.showProgress();
        // 首次加载数据
        mPtrFrame.postDelayed(this::doRequest, 200);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is open to everyone; any other tab needs a stored user that is both valid
                // and VIP, otherwise the VIP fragment is shown over the list. The size guard means
                // lists are switched only after a load has filled hotList, and the tab position
                // indexes it directly.
                UserInfo userInfo = Store.getStore().getUserInfo(getBaseActivity());
                if (tabs.getSelectedTabPosition() == 0 ||
                        (userInfo != null && userInfo.isValid() && userInfo.isVip())) {
                    getChildFragmentManager().beginTransaction().hide(fragmentVipNew).commit();

                    if (hotList.size() >= 4) {
                        int pos = tab.getPosition();
                        mAdapter.getDataList().clear();
                        mAdapter.getDataList().addAll(hotList.get(pos));
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    getChildFragmentManager().beginTransaction().show(fragmentVipNew).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Added to the container and hidden in one transaction, so later hide and show calls act
        // on a fragment that is already attached.
        getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentVipNew).hide(fragmentVipNew).commit();

    }

    /**
     * Built lazily on the first long press and reused after that; its click listeners are rebound
     * on every press so they capture the code of the row pressed.
     */
    PopupWindow popMenu;

    /**
     * 编辑我的自选
     */
    void editOptions(AdapterView<?> parent, View view1, int position, long id) {

        if (null == popMenu) {
            View popView = View.inflate(getBaseActivity(), R.layout.pop_edit_hot_stock, null);
            popMenu = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popMenu.setTouchable(true);
            popMenu.setFocusable(true);
            popMenu.setOutsideTouchable(true);
            // A background drawable, even an empty one, is what lets outside touches dismiss the
            // popup on older Android versions.
            popMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }

        View popView = popMenu.getContentView();
        TextView tvBuy = (TextView) popView.findViewById(R.id.tv_buy);
        TextView tvSell = (TextView) popView.findViewById(R.id.tv_sell);
        TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancel);

        String obj = mAdapter.getItem(position);

        // Each popup button maps to a trade mode passed to MainActivity.startTrade: buy 1, sell 2,
        // cancel 3. The popup is dismissed after any click.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.tv_cancel: {
                    MainActivity.startTrade(getBaseActivity(), obj, 3);
                    break;
                }
                case R.id.tv_buy: {
                    MainActivity.startTrade(getBaseActivity(), obj, 1);
                    break;
                }
                case R.id.tv_sell: {
                    MainActivity.startTrade(getBaseActivity(), obj, 2);
                    break;
                }
            }
            popMenu.dismiss();
        };
        tvBuy.setOnClickListener(onClickListener);
        tvSell.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);


        // The popup is anchored to the row's price view. With TOP gravity and a y offset of the
        // view's window top minus its height, a price view at y 800 and 60 px tall puts the popup
        // at 740, one view-height above it.
        View zxj = view1.findViewById(R.id.tv_zuixinjia);
        int[] location = new int[2];
        zxj.getLocationInWindow(location); //获取在当前窗口内的绝对坐标，含虚拟按键的偏移量。
        int x = location[0];
        int y = location[1];


        popMenu.showAtLocation(zxj, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                y - zxj.getMeasuredHeight());
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Written on the websocket callback thread and read on the main thread, so every access is
     * under this map's lock. Entries are keyed by code and are replaced as new frames arrive.
     */
    final HashMap<String, StkDataResp.StkData.RepDataStkData> eventMap = new HashMap<>();
    /**
     * Its "list" qid names the one quote subscription that onStartMessage opens, onCancelMessage
     * closes and onReceiveMessage filters on.
     */
    QidHelper qidHelper = new QidHelper(TAG);

    private StkDataResp.StkData.RepDataStkData getQuote(String obj) {
        synchronized (eventMap) {
            return eventMap.get(obj);
        }
    }

    @Override
    public void doRequest() {
        super.doRequest();
        // On success the old lists are dropped only when the response is OK, then the selected tab
        // is shown and the quote subscription under the shared qid is cancelled before a new one
        // covering all four lists is sent. News markers are fetched in the completion callback,
        // which RxJava does not call after an error.
        StockApi.delegateApi(getApplication()).hotStocks()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(mapOmResp -> {
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                            if (mapOmResp.isOk()) {
                                hotList.clear();
                                Map<String, List<String>> listMap = mapOmResp.getData();
                                // The add order fixes which list each tab index shows: 0 jzrg, 1
                                // gnrg, 2 zxrg, 3 dxrg.
                                hotList.add(listMap.get("jzrg"));
                                hotList.add(listMap.get("gnrg"));
                                hotList.add(listMap.get("zxrg"));
                                hotList.add(listMap.get("dxrg"));
                            }
                            if (hotList.size() >= 4) {
                                int pos = tabs.getSelectedTabPosition();
                                mAdapter.getDataList().clear();
                                mAdapter.getDataList().addAll(hotList.get(pos));
                                mAdapter.notifyDataSetChanged();
                            }

                            // 取消订阅
                            onCancelMessage();
                            // 订阅热门股票
                            onStartMessage();
                        }
                        , throwable -> {
                            // On failure the spinner stops and the error view shows, but hotList
                            // and the adapter keep whatever they held before.
                            progressLayout.showErrorText();
                            mPtrFrame.refreshComplete();
                        }
                        , () -> {
                            initNewsdl();
                        }
                );

    }


    @Override
    public void onStartMessage() {

        // All lists are flattened into one subscription, so quotes also arrive for tabs not on
        // screen and a tab switch can show prices at once. For example, lists [a, b] and [c] are
        // joined as "a,b,c"; codes that appear in two lists are sent twice.
        ArrayList<String> list = new ArrayList<>();
        for (List<String> tmpList : hotList) {
            list.addAll(tmpList);
        }

        String code = TextUtils.join(",", list);
        DzhConsts.dzh_stkdata(code, 0, 1, qidHelper.getQid("list"));
    }

    @Override
    public void onCancelMessage() {
        // Cancels by qid alone, so it closes whatever code set onStartMessage last subscribed
        // under "list".
        DzhConsts.dzh_cancel(qidHelper.getQid("list"));
    }


    @Override
    public void onReceiveMessage(final WebSocketEvent event) {
        try {
            // Frames with a non-zero error or another qid are ignored. Any exception, including a
            // parse failure or a frame with no data, is logged and dropped so one bad frame does
            // not break the listener.
            StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
            if (stkData.Err == 0 && stkData.Qid.equals(qidHelper.getQid("list"))) {
                synchronized (eventMap) {
                    for (StkDataResp.StkData.RepDataStkData item : stkData.getData().getRepDataStkData()) {
                        eventMap.put(item.getObj(), item);
                    }
                }
                // The map is updated on the callback thread, but the redraw must run on the UI
                // thread, hence uiThread.
                uiThread(() -> {
                            mAdapter.notifyDataSetChanged();
                        }
                );
            }
        } catch (Exception e) {
            Trace.e(TAG, "", e);
        }

    }

    /**
     * Filled by doRequest with four lists in the fixed tab order; onStartMessage reads all of them
     * and onTabSelected reads one by tab position.
     */
    final List<List<String>> hotList = new ArrayList<>();

}
