/*
 * Shows one block's stock list, fills it from a websocket subscription, and lets the user cycle
 * each of two header columns through ascending, descending and original order. newInstance stores
 * name and obj as arguments, and onCreate reads them back. initView wires the views, the sort
 * headers and the adapter. onStartMessage subscribes, and onReceiveMessage copies each matching
 * reply into both defaultList and the adapter's list. onResume hooks the activity's scroll view,
 * and onScrollChanged then keeps the tab header pinned below the chart header.
 */
package com.fenneno.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.utils.StockUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.DzhStk;
import service.dzh.model.QidHelper;

public class StockBlockFragment extends BaseFragment implements ObservableScrollViewCallbacks {
    public static final String TAG = StockBlockFragment.class.getSimpleName();

    /**
     * Copied from the arguments in onCreate; name is the block passed to the subscription request
     * in onStartMessage.
     */
    public String name;
    public String obj;

    /**
     * Values go into the arguments Bundle under "ext.name" and "ext.obj", the keys onCreate reads,
     * so a fragment built any other way has no arguments there.
     */
    public static StockBlockFragment newInstance(String name, String obj) {
        StockBlockFragment fragment = new StockBlockFragment();
        Bundle args = new Bundle();
        args.putString("ext.name", name);
        args.putString("ext.obj", obj);
        fragment.setArguments(args);
        return fragment;
    }

    private FrameLayout flFull;
    private ListView listView;
    private LinearLayout tabStock;
    /**
     * Same id as tabStock, but looked up again in onResume; this is the view onScrollChanged
     * translates.
     */
    View tab_stock;

    private TextView tvSortPrice;
    private TextView tvExt;
    View header;
    int headerHeight;
    /**
     * Each header cycles through three states: 0 is server order with the neutral icon, 1 is
     * ascending and 2 is descending. A click on one header resets the other to 0, so only one sort
     * is active at a time.
     */
    int flagPrice = 0;
    int flagChg = 0;
    ListAdapter<DzhStk.StkData.RepDataStkData> mAdapter;
    /**
     * Keeps the server order so the third click can restore it, because the adapter's list is
     * sorted in place.
     */
    private List<DzhStk.StkData.RepDataStkData> defaultList = new ArrayList<>();

    /**
     * The "chenf" qid from this helper must be the same for the subscribe, the cancel and the
     * reply check, or replies are dropped or the subscription is left open.
     */
    QidHelper qidHelper = new QidHelper(this.toString());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment came from newInstance, and then this line
        // throws.
        name = getArguments().getString("ext.name");
        obj = getArguments().getString("ext.obj");

    }

    @Override
    public int getContainerViewId() {
        return R.layout.om_fragment_stock_block;
    }

    @Override
    public void initView(View convertView, Bundle savedInstanceState) {
        flFull = (FrameLayout) findViewById(R.id.fl_full);
        listView = (ListView) findViewById(R.id.list_view);
        tabStock = (LinearLayout) findViewById(R.id.tab_stock);
        tvSortPrice = (TextView) findViewById(R.id.tv_sort_price);
        tvExt = (TextView) findViewById(R.id.tv_ext);

        // setCompoundDrawables draws a drawable only within the bounds already set on it, so each
        // icon gets its intrinsic minimum size first.
        Drawable drawableDsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_desc);
        drawableDsc.setBounds(0, 0, drawableDsc.getMinimumWidth(), drawableDsc.getMinimumHeight());

        Drawable drawableAsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_asc);
        drawableAsc.setBounds(0, 0, drawableAsc.getMinimumWidth(), drawableAsc.getMinimumHeight());

        Drawable drawable0 = getContext().getResources().getDrawable(R.drawable.ic_sort);
        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());

        tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
        tvExt.setCompoundDrawables(null, null, drawable0, null);

        // Trace from state 0: the first click sorts ascending by getZuiXinJia, the second sorts
        // descending, and the third copies defaultList back, so state returns to 0.
        tvSortPrice.setOnClickListener(v -> {
            tvExt.setCompoundDrawables(null, null, drawable0, null);
            flagChg = 0;
            switch (flagPrice) {
                case 0:
                    ComparatorPriceAsce priceAsce = new ComparatorPriceAsce();
                    Collections.sort(mAdapter.getDataList(), priceAsce);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 1;
                    tvSortPrice.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                case 1:
                    ComparatorPriceDesc priceDesc = new ComparatorPriceDesc();
                    Collections.sort(mAdapter.getDataList(), priceDesc);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 2;
                    tvSortPrice.setCompoundDrawables(null, null, drawableDsc, null);
                    break;
                case 2:
                    // Clearing first is needed; otherwise addAll would append a second copy of
                    // every row.
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                    flagPrice = 0;
                    tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
                    break;

            }
        });
        // Same three-step cycle as the price header, but keyed on getZhangFu.
        tvExt.setOnClickListener(v -> {
            tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
            flagPrice = 0;
            switch (flagChg) {
                case 0:
                    ComparatorChgAsce chgAsce = new ComparatorChgAsce();
                    Collections.sort(mAdapter.getDataList(), chgAsce);
                    mAdapter.notifyDataSetChanged();
                    flagChg = 1;
                    tvExt.setCompoundDrawables(null, null, drawableAsc, null);
                    break;
                case 1:
                    ComparatorChgDesc chgDesc = new ComparatorChgDesc();
                    Collections.sort(mAdapter.getDataList(), chgDesc);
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
        // The click listeners above read mAdapter only when clicked, so creating it here, after
        // they are set, is enough.
        mAdapter = new ListAdapter<>(() -> new StockHolder());
        listView.setAdapter(mAdapter);


        // position indexes the adapter's current list, so a tap in a sorted view opens the row
        // shown at that place.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj());
        });
    }

    public StockActivity getStockActivity() {
        return (StockActivity) getActivity();
    }


    @Override
    public void onStartMessage() {
        super.onStartMessage();
        // Replies to this request come back through onReceiveMessage and are matched by the same
        // qid.
        DzhConsts.dzh_stkdata_theme_orderby(name, "ZhangFu", true, 0, 0, qidHelper.getQid("chenf"));
    }

    @Override
    public void onCancelMessage() {
        super.onCancelMessage();
        // Cancels with the qid the subscription used.
        DzhConsts.dzh_cancel(qidHelper.getQid("chenf"));
    }

    @Override
    public void onReceiveMessage(WebSocketEvent event) {
        super.onReceiveMessage(event);
        try {
            DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
            // Replies with a nonzero Err or another qid are ignored. The payload is parsed twice:
            // first only for the header fields, then as the full stock data.
            if (dzh.Err == 0 && dzh.Qid.equals(qidHelper.getQid("chenf"))) {
                final DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                // Lists are changed on the UI thread because the ListView reads the adapter's
                // list. Each reply resets the rows to server order, while flagPrice, flagChg and
                // the icons keep their values.
                uiThread(() -> {
                    defaultList.clear();
                    defaultList.addAll(stkData.getData().getRepDataStkData());
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();
                });

            }

        } catch (Exception e) {
            // A parse failure or a null field is logged, and the list is left as it was.
            Trace.e(TAG, "", e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // These views belong to the activity; registering this fragment as the scroll callback is
        // what drives onScrollChanged.
        tab_stock = getView().findViewById(R.id.tab_stock);
        header = getActivity().findViewById(R.id.header_chart);
        ObservableScrollView scrollView = (ObservableScrollView) getActivity().findViewById(R.id.customObservableScroll);
        scrollView.setScrollViewCallbacks(this);

        try {
            View toolbar = getActivity().findViewById(R.id.toolbar);
            // Example: a 1920 screen, a 75 status bar and a 168 toolbar give 1677, so the list can
            // fill the visible area below the toolbar. Any exception here, such as a missing
            // toolbar, is swallowed and the minimum height stays unchanged.
            int mh = getBaseActivity().getScreenHeight() - getBaseActivity().getStatusBarSize() - toolbar.getHeight();
            flFull.setMinimumHeight(mh);
        } catch (Exception e) {

        }
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // With a 600 header, scrollY 450 gives 0, so the tab scrolls normally, and scrollY 800
        // gives 200. The tab is moved down by however far the scroll has passed the header, which
        // keeps it pinned at the top.
        headerHeight = header.getMeasuredHeight();
        int currentHeaderTranslationY = Math.max(scrollY - headerHeight, 0);
        tab_stock.setTranslationY(currentHeaderTranslationY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * createView inflates one row and caches its TextViews in fields, and showData then fills
     * those cached views for each position.
     */
    public class StockHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData> {
        TextView tv_name;
        TextView tv_code;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        View itemView;

        @Override
        public View createView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.item_list_user_stock, null);

            tv_name = (TextView) convertView.findViewById(R.id.tv_name);

            tv_code = (TextView) convertView.findViewById(R.id.tv_code);

            tv_zuixinjia = (TextView) convertView.findViewById(R.id.tv_zuixinjia);

            tv_zhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);

            itemView = convertView;
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData stock) {
            tv_name.setText(stock.getZhongWenJianCheng());

            StockUtil.setCodeText(tv_code, stock.getObj());
            StockUtil.setZuiXinJiaText(tv_zuixinjia, stock.getZuiXinJia(), stock.getZhangFu(), stock.getShiFouTingPai(), "-");
            // Set after the StockUtil call, so this colour is the one shown.
            tv_zuixinjia.setTextColor(ContextCompat.getColor(StockBlockFragment.this.getContext(), R.color.textColorYellowDeep));
            StockUtil.setBgZhangfuText(tv_zhangfu, stock.getZhangFu(), stock.getShiFouTingPai());
        }
    }

    public static class ComparatorChgAsce implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData stock1, DzhStk.StkData.RepDataStkData stock2) {
            // A null row, or a row whose getShiFouTingPai is not 0, counts as 0.0. Example: rows
            // with 2.5 and with 3.0 plus a flag of 1 compare as 2.5 against 0.0, so the 2.5 row
            // sorts after the other one.
            float chg1 = (stock1 == null || stock1.getShiFouTingPai() != 0) ? 0.0f : stock1.getZhangFu();
            float chg2 = (stock2 == null || stock2.getShiFouTingPai() != 0) ? 0.0f : stock2.getZhangFu();
            // Comparisons with NaN are false, so a NaN value compares equal to everything.
            return chg1 > chg2 ? 1 : (chg1 < chg2 ? -1 : 0);
        }
    }

    public static class ComparatorChgDesc implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData stock1, DzhStk.StkData.RepDataStkData stock2) {
            float chg1 = (stock1 == null || stock1.getShiFouTingPai() != 0) ? 0.0f : stock1.getZhangFu();
            float chg2 = (stock2 == null || stock2.getShiFouTingPai() != 0) ? 0.0f : stock2.getZhangFu();
            // Mirror of ComparatorChgAsce: the same zero rule applies, with the result flipped so
            // larger values come first.
            return chg1 < chg2 ? 1 : (chg1 > chg2 ? -1 : 0);
        }
    }

    //stock数据按照当前价排序
    public static class ComparatorPriceAsce implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData stock1, DzhStk.StkData.RepDataStkData stock2) {
            // Same rule as the change comparators, applied to getZuiXinJia: null rows and rows
            // with a nonzero getShiFouTingPai count as 0.0 and sort first in ascending order.
            float price1 = (stock1 == null || stock1.getShiFouTingPai() != 0) ? 0.0f : stock1.getZuiXinJia();
            float price2 = (stock2 == null || stock2.getShiFouTingPai() != 0) ? 0.0f : stock2.getZuiXinJia();
            return price1 > price2 ? 1 : (price1 < price2 ? -1 : 0);
        }
    }

    //stock数据按照当前价排序
    public static class ComparatorPriceDesc implements Comparator<DzhStk.StkData.RepDataStkData> {
        @Override
        public int compare(DzhStk.StkData.RepDataStkData stock1, DzhStk.StkData.RepDataStkData stock2) {
            float price1 = (stock1 == null || stock1.getShiFouTingPai() != 0) ? 0.0f : stock1.getZuiXinJia();
            float price2 = (stock2 == null || stock2.getShiFouTingPai() != 0) ? 0.0f : stock2.getZuiXinJia();
            // Reversed result, so the largest getZuiXinJia comes first and rows counted as 0.0
            // fall to the end.
            return price1 < price2 ? 1 : (price1 > price2 ? -1 : 0);
        }
    }
}
