/*
 * Shows a ten-row stock list in a fragment, filled from two websocket requests whose replies are
 * matched by query id: the first reply fills rows 0–4 and the second fills rows 5–9. initView
 * seeds the adapter with ten placeholder rows so that onReceiveMessage can update rows in place by
 * index on the UI thread. onResume connects the fragment to the host activity's scroll view so the
 * tab strip stays pinned once the header scrolls away. The two comparators order rows by latest
 * price and treat suspended or null rows as price 0.
 */
package com.fenneno.module.stock;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.Comparator;
import java.util.List;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;

public class StockTop10Fragment extends BaseFragment implements ObservableScrollViewCallbacks {

    /**
     * Log tag used by Trace when parsing a websocket message fails.
     */
    public static final String TAG = StockTop10Fragment.class.getSimpleName();

    /**
     * Set in onCreate from the "ext.name" argument.
     */
    public String name;
    /**
     * Set in onCreate from the "ext.obj" argument.
     */
    public String obj;

    private FrameLayout flFull;
    private ListView listView;
    private LinearLayout tabStock;
    private TextView tvSortPrice;
    private TextView tvExt;

    /**
     * After initView its list holds exactly ten row objects, and responses change their fields in
     * place rather than replacing them.
     */
    ListAdapter<StkDataResp.StkData.RepDataStkData> mAdapter;
    int flagPrice = 0;
    int flagChg = 0;
    /**
     * Ten placeholder rows copied into the adapter so that index-based writes in onReceiveMessage
     * have rows to update.
     */
    private List<StkDataResp.StkData.RepDataStkData> defaultList = new ArrayList<>();
    /**
     * Matching in onReceiveMessage assumes getQid returns the same id for a key on every call,
     * whether it is used for the request, the cancel or the reply.
     */
    QidHelper qidHelper = new QidHelper(this.toString());

    @Override
    public int getContainerViewId() {
        return R.layout.om_fragment_stock_block;
    }

    /**
     * The argument keys must match the ones read in onCreate; a fragment built without this method
     * has no arguments, and onCreate would throw.
     */
    public static StockTop10Fragment newInstance(String name, String obj){
        StockTop10Fragment fragment = new StockTop10Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("ext.name", name);
        bundle.putString("ext.obj", obj);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        name = getArguments().getString("ext.name");
        obj = getArguments().getString("ext.obj");
    }

    @Override
    public void initView(View convertView, Bundle savedInstanceState) {
        flFull = (FrameLayout) findViewById(R.id.fl_full);
        listView = (ListView) findViewById(R.id.list_view);
        tabStock = (LinearLayout) findViewById(R.id.tab_stock);
        tvSortPrice = (TextView)findViewById(R.id.tv_sort_price);
        tvExt = (TextView) findViewById(R.id.tv_ext);

        mAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<StkDataResp.StkData.RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> createViewHolder() {
                return new StockHolder();
            }
        });
        // Clearing first keeps the list at ten rows if the view is built again; the first response
        // loop writes rows 0–4 without checking the list size.
        defaultList.clear();
        for (int i = 0; i < 10; i++) {
            defaultList.add(new StkDataResp.StkData.RepDataStkData(""));
        }
        mAdapter.getDataList().clear();
        mAdapter.getDataList().addAll(defaultList);
        mAdapter.notifyDataSetChanged();

        listView.setAdapter(mAdapter);
        // Opens the detail screen with the row's current name and obj, so a row not yet filled by
        // a response passes its placeholder values.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(),mAdapter.getDataList().get(position).getZhongWenJianCheng(),mAdapter.getDataList().get(position).getObj());
            }
        });

    }

    View tab_stock;
    View header;
    int h0;
    @Override
    public void onResume() {
        super.onResume();

        // Needs header_chart and customObservableScroll in the host activity's layout; a missing
        // scroll view throws here, outside the try.
        tab_stock = getView().findViewById(R.id.tab_stock);
        header = getActivity().findViewById(R.id.header_chart);
        ObservableScrollView scrollView = (ObservableScrollView)getActivity().findViewById(R.id.customObservableScroll);
        scrollView.setScrollViewCallbacks(this);
        try {
            // Minimum height is the screen minus the status bar and the toolbar. Any failure, such
            // as a missing toolbar, is swallowed and leaves the height unchanged.
            View toolbarView = getActivity().findViewById(service.dzh.R.id.toolbar);
            int height = getBaseActivity().getScreenHeight() - getBaseActivity().getStatusBarSize() - toolbarView.getHeight();
            flFull.setMinimumHeight(height);
        }catch (Exception e){}

    }



    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The tab stays still until scrolling passes the header, then shifts down by the excess.
        // With a header 400 px tall, scrollY 300 gives 0 and scrollY 550 gives 150.
        h0 = header.getMeasuredHeight();
        tab_stock.setTranslationY(Math.max(scrollY - h0, 0));
    }

    /**
     * Required by the callback interface; no action on touch down.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * Required by the callback interface; no action on release.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    // 网络

    @Override
    public void onStartMessage() {
        super.onStartMessage();
        // The two requests differ only in the boolean flag and the qid key; the key is what routes
        // each reply to its half of the list.
        DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0, 5, 1, qidHelper.getQid("zhangdie1"));
        DzhConsts.dzh_stkdata_gql("ZhangFu", false, 0, 5, 1, qidHelper.getQid("zhangdie2"));
    }

    @Override
    public void onCancelMessage() {
        super.onCancelMessage();
        // Cancels with the same qid keys used in onStartMessage, so both subscriptions stop.
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie2"));
    }

    @Override
    public void onReceiveMessage(WebSocketEvent event) {
        super.onReceiveMessage(event);
        try {
            // A first parse reads only Err and Qid, and only successful replies with a known qid
            // are parsed again in full. Malformed JSON, a null result or a null Qid throws and is
            // logged by the catch.
            BaseResp dzh = JsonUtil.fromJson(event.getData(),BaseResp.class);
            if (dzh.Err == 0) {
                if (dzh.Qid.equals(qidHelper.getQid("zhangdie1"))) {
                    final StkDataResp stkData = JsonUtil.fromJson(event.getData(),StkDataResp.class);
                    // Parsing runs on the receiving thread, while changes to the adapter list and
                    // notifyDataSetChanged are posted to the UI thread.
                    uiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stkData != null && stkData.getData() != null && stkData.getData().getRepDataStkData() != null) {
                                // Copies up to five entries field by field into rows 0–4. A reply
                                // with three entries updates rows 0–2 and leaves rows 3–4 with
                                // their earlier values.
                                for (int i = 0; i < 5 && i < stkData.getData().getRepDataStkData().size(); i++) {
                                    mAdapter.getDataList().get(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                    mAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    mAdapter.getDataList().get(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    mAdapter.getDataList().get(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                    mAdapter.getDataList().get(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    mAdapter.getDataList().get(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                    mAdapter.getDataList().get(i).setFenZhongZhangFu5(stkData.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                }
                                // Called only when the reply had data; a reply with null data
                                // leaves the list untouched.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                } else if (dzh.Qid.equals(qidHelper.getQid("zhangdie2"))) {
                    final StkDataResp stkData = JsonUtil.fromJson(event.getData(),StkDataResp.class);
                    uiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (stkData != null && stkData.getData() != null && stkData.getData().getRepDataStkData() != null) {
                                // Row i takes entry i−5, bounded by both the list size and the
                                // reply size. Five entries fill rows 5–9, and seven entries still
                                // stop at row 9.
                                for (int i = 5; i < mAdapter.getDataList().size() && i - 5 < stkData.getData().getRepDataStkData().size(); i++) {
                                    mAdapter.getDataList().get(i).setObj(stkData.getData().getRepDataStkData().get(i - 5).getObj());
                                    mAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i - 5).getShiFouTingPai());
                                    mAdapter.getDataList().get(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i - 5).getZuiXinJia());
                                    mAdapter.getDataList().get(i).setZhangDie(stkData.getData().getRepDataStkData().get(i - 5).getZhangDie());
                                    mAdapter.getDataList().get(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i - 5).getZhongWenJianCheng());
                                    mAdapter.getDataList().get(i).setZhangFu(stkData.getData().getRepDataStkData().get(i - 5).getZhangFu());
                                    mAdapter.getDataList().get(i).setFenZhongZhangFu5(stkData.getData().getRepDataStkData().get(i - 5).getFenZhongZhangFu5());
                                }
                                // Refreshes the list only after the second half has been copied
                                // in.
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            // Errors are only logged, so a bad message leaves the list unchanged.
            Trace.e(TAG,"",e);
        }
    }

    // 内部
    public class StockHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData>{

        View itemView;
        TextView tv_name,tv_code,tv_zuixinjia,tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            // Keeps references to the row's text views so showData can set them without looking
            // them up again.
            View convertView = layoutInflater.inflate(R.layout.item_list_user_stock,null);
            tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            tv_code = (TextView)convertView.findViewById(R.id.tv_code);
            tv_zuixinjia = (TextView)convertView.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView)convertView.findViewById(R.id.tv_zhangfu);
            itemView=convertView;
            return convertView;
        }

        @Override
        public void showData(View view, int i, StkDataResp.StkData.RepDataStkData stock) {

            // Rows whose obj is empty, like the placeholders before any reply, get no text
            // written.
            if (!TextUtils.isEmpty(stock.getObj())) {
                tv_name.setText(stock.getZhongWenJianCheng());
                StockUtil.setCodeText(tv_code, stock.getObj());
                // The "-" argument is passed through to StockUtil along with price, change and
                // suspension state.
                StockUtil.setZuiXinJiaText(tv_zuixinjia, stock.getZuiXinJia(), stock.getZhangFu(), stock.getShiFouTingPai(),"-");
                StockUtil.setFlip(tv_zhangfu, stock.getZhangFu(), stock.getShiFouTingPai());
            }
        }
    }

    /**
     * Sorts by latest price from high to low. A null row or one with a nonzero ShiFouTingPai
     * counts as 0, so it goes last.
     */
    public static class ComparatorPriceDesc implements Comparator<StkDataResp.StkData.RepDataStkData> {

        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
            float price1 = 0;
            // Only rows with ShiFouTingPai equal to 0 contribute their price; others compare as 0.
            if (lhs != null && lhs.getShiFouTingPai() == 0) {
                price1 = lhs.getZuiXinJia();
            }

            float price2 = 0;
            if (rhs != null && rhs.getShiFouTingPai() == 0) {
                price2 = rhs.getZuiXinJia();
            }

            // Inverted sign for descending order. With lhs 10.5 and rhs 12 it returns 1, so rhs
            // comes first; equal prices return 0.
            if (price1 < price2) {
                return 1;
            } else if (price1 > price2) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Same price rule as ComparatorPriceDesc but in ascending order, so null or suspended rows,
     * counted as 0, come first.
     */
    public static class ComparatorPriceAsce implements Comparator<StkDataResp.StkData.RepDataStkData> {

        @Override
        public int compare(StkDataResp.StkData.RepDataStkData lhs, StkDataResp.StkData.RepDataStkData rhs) {
            float price1 = 0;
            if (lhs != null && lhs.getShiFouTingPai() == 0) {
                price1 = lhs.getZuiXinJia();
            }

            float price2 = 0;
            if (rhs != null && rhs.getShiFouTingPai() == 0) {
                price2 = rhs.getZuiXinJia();
            }

            // With lhs 12 and rhs 10.5 it returns 1, so the lower price sorts ahead.
            if (price1 > price2) {
                return 1;
            } else if (price1 < price2) {
                return -1;
            } else {
                return 0;
            }
        }
    }
}
