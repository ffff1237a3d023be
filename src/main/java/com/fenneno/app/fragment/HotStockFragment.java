/*
 * Shows a pull-to-refresh list of stock codes split across four tabs and keeps each row's quote
 * live. doRequest fetches the four code lists into hotList, shows the selected tab's list in
 * mAdapter, then restarts one websocket subscription covering every code. onReceiveMessage stores
 * each pushed quote in eventMap by code, and ObjHolderView reads eventMap and mapNewsdl when it
 * draws a row. After a successful load, initNewsdl fetches extra per-code news data that adds a
 * tappable marker to rows. Tapping a row opens a stock screen chosen by the code's type, and a
 * long press opens a popup with three trade actions.
 */
package com.fenneno.app.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabItem;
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
import com.fenneno.app.activity.MainActivity;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.bean.NewsdlBean;
import com.fenneno.app.net.OmResp;
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;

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
import service.dzh.model.DzhStk;
import service.dzh.model.DzhStk.StkData.RepDataStkData;
import service.dzh.model.QidHelper;

public class HotStockFragment extends BaseFragment implements OnWebSocketListener {
    public static final String TAG = HotStockFragment.class.getSimpleName();
    private TabLayout tabs;
    private TabItem tab0;
    private TabItem tab1;
    private TabItem tab2;
    private TabItem tab3;
    private ProgressLayout progressLayout;

    private PtrClassicFrameLayout mPtrFrame;
    private ListView listView;

    /**
     * Rows are plain code strings, and each visible row is drawn by an ObjHolderView.
     */
    ListAdapter<String> mAdapter = new ListAdapter<>(() -> new ObjHolderView());
    /**
     * Holds news entries keyed by code; each reply replaces the whole map rather than merging into
     * it.
     */
    final Map<String, List<NewsdlBean>> mapNewsdl = new HashMap<>();

    @Override
    public int getContainerViewId() {
        return R.layout.om_f10_child_item_2;
    }

    /**
     * Sends only the codes on screen at call time, that is, the selected tab. Switching tabs does
     * not repeat the request, so other tabs' rows show no news marker until the next load. Errors
     * are only logged.
     */
    void initNewsdl() {
        StockApi.delegateApi(getApplication()).newsdl(StockUtil.formatCodeStringList(mAdapter.getDataList()))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(o -> {
                            Map<String, List<NewsdlBean>> stringListMap = (Map<String, List<NewsdlBean>>) o;
                            mapNewsdl.clear();
                            mapNewsdl.putAll(stringListMap);
                            mAdapter.notifyDataSetChanged();
                        }
                        , o -> Trace.e((Throwable) o));
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        tabs = (TabLayout) findViewById(R.id.chart5);
        tab0 = (TabItem) findViewById(R.id.tv_title2);
        tab1 = (TabItem) findViewById(R.id.tab0);
        tab2 = (TabItem) findViewById(R.id.tab1);
        tab3 = (TabItem) findViewById(R.id.tab2);
        progressLayout = (ProgressLayout) findViewById(R.id.progressLayout);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        listView = (ListView) findViewById(R.id.list_view);
        // Returning true consumes the long press so it is not also handled as a click.
        listView.setOnItemLongClickListener((parent, view1, position, id) -> {
            editOptions(parent, view1, position, id);
            return true;
        });
        listView.setAdapter(mAdapter);
        // The click does nothing until a quote for the code has arrived in eventMap, because the
        // screen title comes from that quote.
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            String obj = mAdapter.getItem(position);
            if (!TextUtils.isEmpty(obj)) {
                RepDataStkData item = eventMap.get(obj);
                if (item != null) {
                    String name = item.getZhongWenJianCheng();
                    // The code is upper-cased before it is classified and passed on. The checks
                    // run in order and the first match wins: a code matching isGuzhiQihuo never
                    // reaches the isCN branch. CN codes are split into stocks and others, and
                    // anything left over goes to startComm.
                    obj = obj.toUpperCase();
                    if (StockUtil.isGuzhiQihuo(obj)) {
                        StockActivity.startQihuo(getActivity(), name, obj);
                    } else if (StockUtil.isTheme(obj)) {
                        StockActivity.startBlock(getActivity(), name, obj);
                    } else if (StockUtil.isCN(obj)) {
                        if (StockUtil.isStock(obj)) {
                            StockActivity.start(getActivity(), name, obj);
                        } else {
                            StockActivity.startZhishu(getActivity(), name, obj);
                        }
                    } else {
                        StockActivity.startComm(getActivity(), name, obj);
                    }
                }
            }
        });
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pull-down is allowed only when the list is scrolled to its top; a pull there runs the
        // same doRequest as the first load.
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
        progressLayout.showProgress();
        // The progress view stays up while the first request runs 200 ms later; doRequest's
        // callbacks replace it with content or an error text.
        mPtrFrame.postDelayed(() -> {
            doRequest();
        }, 200);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Before the first successful load hotList is empty, so a tab switch changes
                // nothing. After that, the tab position (0 to 3) picks the matching list, in the
                // order doRequest filled it.
                if (hotList.size() >= 4) {
                    int pos = tab.getPosition();
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(hotList.get(pos));
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Created on the first long press and reused for every later one.
     */
    PopupWindow popMenu;

    void editOptions(AdapterView<?> parent, View view1, int position, long id) {
        if (popMenu == null) {
            View popView = View.inflate(getBaseActivity(), R.layout.om_item_user_stock_edit, null);
            popMenu = new PopupWindow(popView, ViewGroup.LayoutParams
                    .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popMenu.setTouchable(true);
            popMenu.setFocusable(true);
            popMenu.setOutsideTouchable(true);
            // A non-null background drawable lets outside touches dismiss the popup.
            popMenu.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }
        View popView = popMenu.getContentView();

        TextView tvBuy = (TextView) popView.findViewById(R.id.passCancel);
        TextView tvSell = (TextView) popView.findViewById(R.id.tv_buy);
        TextView tvCancel = (TextView) popView.findViewById(R.id.cjl);
        final String obj = mAdapter.getItem(position);
        // Listeners are rebound on every long press so they capture this row's code rather than
        // the code from the popup's first use. Each of the three views passes its own number to
        // startTrade, and any tap closes the popup.
        View.OnClickListener onClickListener = v -> {
            switch (v.getId()) {
                case R.id.passCancel:
                    MainActivity.startTrade(getBaseActivity(), obj, 1);
                    break;
                case R.id.tv_buy:
                    MainActivity.startTrade(getBaseActivity(), obj, 2);
                    break;
                case R.id.cjl:
                    MainActivity.startTrade(getBaseActivity(), obj, 3);
                    break;
            }
            popMenu.dismiss();
        };
        tvBuy.setOnClickListener(onClickListener);
        tvSell.setOnClickListener(onClickListener);
        tvCancel.setOnClickListener(onClickListener);

        View zxj = view1.findViewById(R.id.ll_sub);

        int[] location = new int[2];
        zxj.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // The popup is centred horizontally in the window, and its top is set one anchor height
        // above the anchor's top. For example, an anchor at window y 500 with height 60 places the
        // popup top at 440.
        popMenu.showAtLocation(zxj, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, y - zxj.getMeasuredHeight());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void doRequest() {
        super.doRequest();
        // In RxJava 1 the completion callback runs only after a successful stream, so initNewsdl
        // follows a good load and is skipped after an error.
        StockApi.delegateApi(getApplication()).hotStocks()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(o -> {
                            OmResp<Map<String, List<String>>> mapOmResp = (OmResp<Map<String, List<String>>>) o;
                            progressLayout.showContent();
                            mPtrFrame.refreshComplete();
                            // If the reply is not ok, hotList keeps the previous lists. The size
                            // check below then redraws the selected tab from the old data, and the
                            // subscription is restarted anyway.
                            if (mapOmResp.isOk()) {
                                hotList.clear();
                                Map<String, List<String>> listMap = mapOmResp.getData();
                                // The insert order fixes which list each tab position shows.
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
                            // Cancelling first keeps only one live subscription under the "list"
                            // qid when refreshes repeat.
                            onCancelMessage();
                            onStartMessage();
                        }
                        , throwable -> {
                            progressLayout.showErrorText();
                            mPtrFrame.refreshComplete();
                        }, () -> {
                            initNewsdl();
                        });
    }

    // One code list per tab, indexed by tab position.
    final List<List<String>> hotList = new ArrayList<>();

    QidHelper qidHelper = new QidHelper(TAG);

    @Override
    public void onStartMessage() {
        // Codes from all four tabs are joined, so quotes reach eventMap even for tabs not on
        // screen and a tab switch can show prices at once. For example, lists [A, B] and [C] give
        // "A,B,C". Codes that appear in more than one list are sent once per list.
        ArrayList<String> stocks = new ArrayList<>();
        for (List<String> tmpList : hotList) {
            stocks.addAll(tmpList);
        }
        String code = TextUtils.join(",", stocks);
        DzhConsts.dzh_stkdata(code, 0, 1, qidHelper.getQid("list"));
    }

    @Override
    public void onCancelMessage() {
        DzhConsts.dzh_cancel(qidHelper.getQid("list"));
    }

    final HashMap<String, RepDataStkData> eventMap = new HashMap<>();

    @Override
    public void onReceiveMessage(WebSocketEvent event) {
        try {
            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
            // Replies with a non-zero Err, or tagged with a different qid, are ignored. Entries in
            // eventMap are overwritten per code and never removed.
            if (stkData.Err == 0 && stkData.Qid.equals(qidHelper.getQid("list"))) {
                // eventMap and the adapter are only touched on the UI thread.
                uiThread(() -> {
                    for (RepDataStkData item : stkData.getData().getRepDataStkData()) {
                        eventMap.put(item.getObj(), item);
                    }
                    mAdapter.notifyDataSetChanged();
                });
            }
        } catch (Exception e) {
            // A parse failure or a missing field in a message is logged and dropped, so one bad
            // frame does not stop later updates.
            Trace.e(TAG, "", e);
        }
    }

    /**
     * Binds one code string to a row view. Its cached child views are reused as the list recycles
     * rows.
     */
    public class ObjHolderView extends ListAdapter.ViewHolderBase<String> {
        FrameLayout flMarkRong;
        TextView tvName;
        TextView tvCode;
        FrameLayout flMarkDl;
        TextView tvZuixinjia;
        TextView tvZhangfu;
        View itemView;

        ObjHolderView() {
        }

        @Override
        public View createView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.item_f10_xianshoujiejin_header, null);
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
         * The code text is set on every bind, while the name, price and markers depend on whether
         * eventMap has a quote for the code yet.
         */
        @Override
        public void showData(View convertView, int position, String obj) {
            StockUtil.setCodeText(tvCode, obj);
            final RepDataStkData item = eventMap.get(obj);
            if (item != null) {
                tvName.setText(item.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tvZuixinjia, item.getZuiXinJia(), item.getZhangFu(), item.getShiFouTingPai(), "-");
                tvZuixinjia.setTextColor(ContextCompat.getColor(HotStockFragment.this.getContext(), R.color.textColorYellowDeep));
                StockUtil.setFlip(tvZhangfu, item.getZhangFu(), item.getShiFouTingPai());
                // Both markers are hidden first because row views are recycled; otherwise a marker
                // shown for an earlier code would stay on this row.
                flMarkRong.setVisibility(View.INVISIBLE);
                flMarkDl.setVisibility(View.INVISIBLE);
                // Only a flag value of exactly 1 shows this marker.
                if (item != null && item.getRongZiRongQuanBiaoJi() == 1) {
                    flMarkRong.setVisibility(View.VISIBLE);
                }
                final List<NewsdlBean> list = mapNewsdl.get(item.getObj());
                if (list != null && !list.isEmpty()) {
                    flMarkDl.setVisibility(View.VISIBLE);
                    flMarkDl.setOnClickListener(v -> {
                        // The cached list is copied into a new ArrayList before it goes to the
                        // dialog.
                        ArrayList<NewsdlBean> tmpList = new ArrayList<NewsdlBean>();
                        tmpList.addAll(list);
                        DialogNewsdl.newInstance(tmpList, item.getZhongWenJianCheng(), item.getObj())
                                .show(getChildFragmentManager(), "DialogNewsdl");
                    });
                }
            } else {
                // Without a quote the row shows the code, an empty name and "-" placeholders until
                // the first push for that code arrives.
                tvName.setText("");
                tvZuixinjia.setText("-");
                tvZhangfu.setText("-");
                flMarkRong.setVisibility(View.INVISIBLE);
                flMarkDl.setVisibility(View.INVISIBLE);
            }
        }
    }
}
