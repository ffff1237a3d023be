/*
 * Shows a list of RepDataStkData rows fed by a websocket subscription and lets the user re-order
 * them by one of two columns. newInstance stores name and obj in the arguments and onCreate reads
 * them back. onStartMessage subscribes with the name, onCancelMessage cancels with the same qid,
 * and onReceiveMessage copies each matching reply into defaultList and the adapter. The two header
 * TextViews each cycle through unsorted, ascending and descending, sharing defaultList as the
 * order to restore and the two flags as the current choice. onResume hooks the activity's scroll
 * view so the column row slides to stay in view.
 */
package com.fenneno.module.stock;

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
import com.fenneno.app.utils.StockUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;

/**
 * Of the ObservableScrollViewCallbacks methods, only onScrollChanged does any work; the down and
 * up/cancel callbacks are left empty.
 */
public class StockBlockFragment extends BaseFragment implements ObservableScrollViewCallbacks {
    public static final String TAG = StockBlockFragment.class.getSimpleName();

    private TextView tvSortPrice;
    private TextView tvExt;
    private ListView listView;
    private LinearLayout tabStock;
    private FrameLayout flFull;
    /**
     * Sort state of the tvSortPrice column: 0 unsorted, 1 ascending by getZuiXinJia, 2 descending.
     * It is reset to 0 whenever tvExt is clicked, so at most one of the two flags is non-zero.
     */
    int flagPrice = 0;
    /**
     * Same three states for the tvExt column, which sorts by getZhangFu.
     */
    int flagChg = 0;


    /**
     * Rows in the order the latest reply delivered them. The third click of either column copies
     * this back into the adapter to undo a sort, so this list itself must never be sorted.
     */
    private List<StkDataResp.StkData.RepDataStkData> defaultList = new ArrayList<>();
    /**
     * Its data list is sorted in place and is what item clicks index into. It is created in
     * initView, so the click handlers and onReceiveMessage depend on initView having run.
     */
    ListAdapter<StkDataResp.StkData.RepDataStkData> mAdapter;

    public String name;
    public String obj;
    /**
     * Seeded with this fragment's toString(). getQid("stkblock") is called with the same key to
     * subscribe, to cancel and to recognise replies, so all three uses must stay in step.
     */
    QidHelper qidHelper = new QidHelper(this.toString());


    /**
     * These argument keys must match the ones read in onCreate.
     */
    public static StockBlockFragment newInstance(String name, String obj) {
        StockBlockFragment fragment = new StockBlockFragment();
        Bundle args = new Bundle();
        args.putString("ext.name", name);
        args.putString("ext.obj", obj);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Relies on the arguments set by newInstance; getArguments() is null for a fragment
        // created without them, and this line then fails.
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


        // setCompoundDrawables uses each drawable's existing bounds, so the bounds are set to the
        // minimum size first; without this the sort icons would draw at zero size.
        final Drawable drawableDsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_desc);
        drawableDsc.setBounds(0, 0, drawableDsc.getMinimumWidth(), drawableDsc.getMinimumHeight());

        final Drawable drawableAsc = getContext().getResources().getDrawable(R.drawable.om_ic_sort_asc);
        drawableAsc.setBounds(0, 0, drawableAsc.getMinimumWidth(), drawableAsc.getMinimumHeight());

        final Drawable drawable0 = getContext().getResources().getDrawable(R.drawable.ic_sort);
        drawable0.setBounds(0, 0, drawable0.getMinimumWidth(), drawable0.getMinimumHeight());


        // Both columns start in the unsorted state with the neutral icon.
        tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
        tvExt.setCompoundDrawables(null, null, drawable0, null);

        // Each click moves 0 to 1 to 2 to 0: ascending sort, descending sort, then the reply order
        // restored from defaultList. The other column is reset first. For example, clicking price,
        // price, ext, price gives ascending price, descending price, ascending change, then
        // ascending price again, because the ext click set flagPrice back to 0.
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
                    // Clearing and refilling keeps the same list object the adapter holds rather
                    // than handing it a new one.
                    mAdapter.getDataList().clear();
                    mAdapter.getDataList().addAll(defaultList);
                    mAdapter.notifyDataSetChanged();

                    flagPrice = 0;
                    tvSortPrice.setCompoundDrawables(null, null, drawable0, null);
                    break;

            }
        });

        // Mirrors the price handler for getZhangFu, resetting tvSortPrice to unsorted first.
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


        // Each row gets a fresh StockHolder, which inflates and binds its own views.
        mAdapter = new ListAdapter<>(() -> new StockHolder());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes the adapter's current list, so a click opens the row as currently
            // sorted, passing its getZhongWenJianCheng and getObj.
            StockActivity.start(getActivity(), mAdapter.getDataList().get(position).getZhongWenJianCheng(), mAdapter.getDataList().get(position).getObj());
        });

    }


    public StockActivity getStockActivity() {
        // Only valid while the host is a StockActivity; any other host throws ClassCastException.
        return (StockActivity) getActivity();
    }

    @Override
    public void onStartMessage() {
        super.onStartMessage();
        // Subscribes with the name from the arguments, under the qid that onReceiveMessage matches
        // and onCancelMessage cancels.
        DzhConsts.dzh_stkdata_theme_orderby(name, "ZhangFu", true, 0, 0, qidHelper.getQid("stkblock"));
    }

    @Override
    public void onCancelMessage() {
        super.onCancelMessage();
        // Cancels with the same qid that onStartMessage subscribed with.
        DzhConsts.dzh_cancel(qidHelper.getQid("stkblock"));
    }

    @Override
    public void onReceiveMessage(WebSocketEvent event) {
        super.onReceiveMessage(event);
        try {
            // Parsed first as BaseResp only to read Err and Qid. Replies with a non-zero Err or a
            // different qid are dropped before the full StkDataResp parse.
            BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
            if (dzh.Err == 0) {
                if (dzh.Qid.equals(qidHelper.getQid("stkblock"))) {
                    StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);

                    // Each reply replaces both the saved server order and the displayed rows; the
                    // displayed rows are then sorted again by the column currently chosen, if any.
                    uiThread(() -> {
                        defaultList.clear();
                        defaultList.addAll(stkData.getData().getRepDataStkData());

                        mAdapter.getDataList().clear();
                        mAdapter.getDataList().addAll(defaultList);
                        // Only one flag can be non-zero, so at most one branch runs; with both
                        // flags at 0 the rows stay in reply order.
                        if (flagPrice == 1) Collections.sort(mAdapter.getDataList(), new ComparatorPriceAsce());
                        else if (flagPrice == 2) Collections.sort(mAdapter.getDataList(), new ComparatorPriceDesc());
                        else if (flagChg == 1) Collections.sort(mAdapter.getDataList(), new ComparatorChgAsce());
                        else if (flagChg == 2) Collections.sort(mAdapter.getDataList(), new ComparatorChgDesc());
                        mAdapter.notifyDataSetChanged();
                    });
                }
            }

        } catch (Exception e) {
            // A failure before the update is posted is logged and the reply is skipped, so the
            // list keeps its previous rows.
            Trace.e(TAG, "", e);
        }
    }

    /**
     * Looked up in onResume and read by onScrollChanged. header_chart is found in the activity,
     * not in this fragment's view.
     */
    View tab_stock;
    View header;
    int headerHeight;

    @Override
    public void onResume() {
        super.onResume();
        // Views are found again on each resume, and the callbacks are attached to the activity's
        // customObservableScroll. onScrollChanged can therefore only fire after the first
        // onResume.
        tab_stock = getView().findViewById(R.id.tab_stock);
        header = getActivity().findViewById(R.id.header_chart);
        ObservableScrollView scrollView = (ObservableScrollView) getActivity().findViewById(R.id.customObservableScroll);
        scrollView.setScrollViewCallbacks(this);


        try {
            View toolbar = getActivity().findViewById(service.dzh.R.id.toolbar);
            // Minimum height is the screen height minus the status bar and toolbar, e.g. 1920 - 60
            // - 168 = 1692, so the list area fills the space below the toolbar. If any lookup here
            // throws, the height is left as it was.
            int mh = getBaseActivity().getScreenHeight() - getBaseActivity().getStatusBarSize() - toolbar.getHeight();
            flFull.setMinimumHeight(mh);
        } catch (Exception e) {

        }

    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The height is read on every scroll so it follows the header's current measurement.
        // Translation is scrollY minus that height, clamped at 0. With a 300 px header, scrollY
        // 200 gives 0 and scrollY 450 gives 150, holding the tab row at the top once the header
        // has scrolled away.
        headerHeight = header.getMeasuredHeight();
        tab_stock.setTranslationY(Math.max(scrollY - headerHeight, 0));
    }

    @Override
    public void onDownMotionEvent() {


    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    /**
     * Declared as an inner (non-static) class so showData can reach the fragment's context for the
     * text colour.
     */
    public class StockHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {
        TextView tv_name;
        TextView tv_code;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        View itemView;


        @Override
        public View createView(LayoutInflater inflater) {

            // Inflated with a null parent, so the inflater does not apply layout params from the
            // item's root element.
            View convertView = inflater.inflate(R.layout.item_list_user_stock, null);


            tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            tv_code = (TextView) convertView.findViewById(R.id.tv_code);
            tv_zuixinjia = (TextView) convertView.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);

            itemView = convertView;
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, StkDataResp.StkData.RepDataStkData stock) {
            tv_name.setText(stock.getZhongWenJianCheng());

            StockUtil.setCodeText(tv_code, stock.getObj());

            StockUtil.setZuiXinJiaText(tv_zuixinjia, stock.getZuiXinJia(), stock.getZhangFu(), stock.getShiFouTingPai(), "-");

            // Set after the StockUtil call, so this is the colour the cell ends with, whatever
            // that call set.
            tv_zuixinjia.setTextColor(ContextCompat.getColor(StockBlockFragment.this.getContext(), R.color.text_1));

            StockUtil.setBgZhangfuText(tv_zhangfu, stock.getZhangFu(), stock.getShiFouTingPai());

        }
    }

    /**
     * Ascending by getZuiXinJia. A null row, or one whose getShiFouTingPai() is not 0, counts as
     * 0. So 5.2, a flagged row and -1.0 sort as -1.0, the flagged row, 5.2. NaN compares equal to
     * everything. Collections.sort is stable, so equal keys keep their previous relative order.
     */
    public static class ComparatorPriceAsce implements Comparator<StkDataResp.StkData.RepDataStkData> {

        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {

            float flhs = 0;
            float frhs = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0)
                flhs = lhs.getZuiXinJia();

            if (rhs != null && rhs.getShiFouTingPai() == 0)
                frhs = rhs.getZuiXinJia();


            if (flhs > frhs) return 1;
            if (flhs < frhs) return -1;
            return 0;
        }
    }

    /**
     * Same keys as ComparatorPriceAsce with the result reversed: 5.2, the flagged row, -1.0.
     */
    public static class ComparatorPriceDesc implements Comparator<StkDataResp.StkData.RepDataStkData> {


        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
            float flhs = 0;
            float frhs = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0)
                flhs = lhs.getZuiXinJia();

            if (rhs != null && rhs.getShiFouTingPai() == 0)
                frhs = rhs.getZuiXinJia();
            if (flhs < frhs) return 1;
            if (flhs > frhs) return -1;
            return 0;
        }
    }

    /**
     * Ascending by getZhangFu with the same rule for null and flagged rows. For example, 3.1, a
     * flagged row and -2.4 sort as -2.4, the flagged row, 3.1.
     */
    public static class ComparatorChgAsce implements Comparator<StkDataResp.StkData.RepDataStkData> {

        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {

            float flhs = 0, frhs = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0)
                flhs = lhs.getZhangFu();

            if (rhs != null && rhs.getShiFouTingPai() == 0)
                frhs = rhs.getZhangFu();

            if (flhs > frhs)
                return 1;
            if (flhs < frhs)
                return -1;
            return 0;
        }

    }

    /**
     * Same keys as ComparatorChgAsce in reverse order: 3.1, the flagged row, -2.4.
     */
    public static class ComparatorChgDesc implements Comparator<StkDataResp.StkData.RepDataStkData> {

        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
            float flhs = 0, frhs = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0)
                flhs = lhs.getZhangFu();

            if (rhs != null && rhs.getShiFouTingPai() == 0)
                frhs = rhs.getZhangFu();

            if (flhs < frhs)
                return 1;
            if (flhs > frhs)
                return -1;
            return 0;
        }

    }


}
