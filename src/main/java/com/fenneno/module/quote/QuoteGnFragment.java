/*
 * Shows two grids of twelve blocks each, filled from replies that arrive as WebSocketEvent objects
 * on the event bus. Each refresh starts with a sort request tagged with the hygn1 query id. Its
 * reply supplies the code list for two ordered stock-data requests, tagged chg1 and 5min1, and
 * their replies are copied into the fixed rows of the two adapters. The query ids come from one
 * QidHelper and tie each request to its reply and to cancel(). Loading starts on resume and on
 * pull-to-refresh, and pending requests are cancelled on pause and before each pull.
 */
package com.fenneno.module.quote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.view.GridViewCompat;
import com.android.frame.view.ProgressLayout;
import com.fenneno.app.R;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.DzhUtil;
import service.dzh.model.QidHelper;
import service.dzh.model.Sort;
import service.dzh.model.StkDataResp;

/**
 * 【概念】模块
 */
public class QuoteGnFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Used as the log tag and as the name given to the QidHelper below.
     */
    private static final String TAG = QuoteGnFragment.class.getSimpleName();

    ProgressLayout progressLayout;
    GridViewCompat gv_gn;
    GridViewCompat gv_min5;


    PtrClassicFrameLayout mPtrFrame;
    ScrollView scrollView;
    /**
     * Query ids for this fragment. The same key strings (hygn1, chg1, 5min1) appear in
     * requestData, onEvent and cancel, so renaming a key in one place breaks the match between a
     * reply and its handler.
     */
    QidHelper qidHelper = new QidHelper(TAG);

    Map<String, StkDataResp.StkData.RepDataStkData> map = new HashMap<>();

    /**
     * Backs the upper grid. Its rows are overwritten from chg1 replies and shown by
     * OtherGridHolder.
     */
    ListAdapter<StkDataResp.StkData.RepDataStkData> adapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
        @Override
        public ListAdapter.ViewHolderBase createViewHolder() {
            return new OtherGridHolder();
        }
    });

    /**
     * Backs the lower grid. It is built in the constructor and filled from 5min1 replies.
     */
    ListAdapter<StkDataResp.StkData.RepDataStkData> min5Adapter;

    public QuoteGnFragment() {


        // Both reply loops write into existing rows by index, up to twelve, and never add rows.
        // These placeholders must therefore exist before the first reply arrives.
        for (int i = 0; i < 12; i++) {
            adapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }

        min5Adapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator() {
            @Override
            public ListAdapter.ViewHolderBase createViewHolder() {
                return new OtherGridHolder();
            }
        });

        for (int i = 0; i < 12; i++) {
            min5Adapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }


    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_gn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View root, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) root.findViewById(R.id.progressLayout);
        gv_gn = (GridViewCompat) root.findViewById(R.id.gv_gnzf);
        gv_gn.setAdapter(adapter);
        // Opens the block behind the tapped row using that row's ZhongWenJianCheng and Obj. A
        // placeholder tapped before any reply passes whatever values it was built with.
        gv_gn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startBlock(getActivity(), adapter.getItem(position).getZhongWenJianCheng(), adapter.getItem(position).getObj());
            }
        });
        gv_min5 = (GridViewCompat) root.findViewById(R.id.gv_gnzf5);
        gv_min5.setAdapter(min5Adapter);
        gv_min5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startBlock(getActivity(), min5Adapter.getItem(position).getZhongWenJianCheng(), min5Adapter.getItem(position).getObj());
            }
        });

        root.findViewById(R.id.tv_quote_cn_gn).setOnClickListener(this);
        root.findViewById(R.id.tv_quote_cn_gn_5min).setOnClickListener(this);

        scrollView = (ScrollView) root.findViewById(service.dzh.R.id.scroll);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        //设置刷新时显示的时间
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A pull cancels all three queries before issuing a new sort, so replies to the earlier
        // queries are no longer requested.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the scroll view cannot be pulled down any further, that
                // is, when it is scrolled to the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // autoRefresh runs the handler above, so the first load also goes through cancel() and
        // requestData().
        mPtrFrame.autoRefresh();


    }


    @Override
    public void onClick(View v) {
        // Both header labels open QuoteActivity with their own view id and displayed text. The
        // cast holds only while both ids belong to TextViews in the layout.
        switch (v.getId()) {
            case R.id.tv_quote_cn_gn:
            case R.id.tv_quote_cn_gn_5min:
                QuoteActivity.start(getActivity(), v.getId(), ((TextView) v).getText());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts from onResume to onPause, so replies that arrive while the fragment
        // is paused are not delivered here.
        BusProvider.getInstance().register(this);
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // Cancels the sort query and both of its follow-up queries so they stop while the fragment
        // is not in the foreground.
        cancel();
    }

    /**
     * Each of the three queries is cancelled by its key, whether or not it is pending.
     */
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("hygn1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("5min1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("chg1"));
    }


    public void requestData() {
        // Only the sort query is sent here. The chg1 and 5min1 requests are sent later, from
        // onEvent, once the sort reply arrives.
        DzhConsts.dzh_sort("B$", true, 0, 1, qidHelper.getQid("hygn1"));
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        // State 101 triggers a fresh sort request. State 102 carries a reply. All other states are
        // ignored.
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102:
                // Runs before parsing, so any 102 event ends the refresh indicator and shows
                // content, even when the payload fails to parse or belongs to another query.
                progressLayout.showContent();
                mPtrFrame.refreshComplete();
                try {
                    //解析公共，判断返回码
                    BaseResp baseResp = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    // The payload is parsed first as BaseResp to read the error code and Qid. It
                    // is then parsed a second time as the type that matches the Qid. Replies with
                    // a nonzero Err are dropped.
                    if (baseResp.Err == 0) {
                        if (baseResp.Qid.equals(qidHelper.getQid("hygn1"))) {
                            Sort sort = JsonUtil.fromJson(event.getData(), Sort.class);
                            // The two follow-up requests use the same code list, built by
                            // DzhUtil.formatCode from the sort reply with a count of 12 and the
                            // two fixed codes. They differ only in the sort field and the query
                            // id.
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 12, "B$993", "B$994"), "ZhangFu", true, 0, 0, qidHelper.getQid("chg1"));
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(), 12, "B$993", "B$994"), "FenZhongZhangFu5", true, 0, 0, qidHelper.getQid("5min1"));
                        } else if (baseResp.Qid.equals(qidHelper.getQid("chg1"))) {
                            StkDataResp data = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if (data != null && data.getData() != null && data.getData().getRepDataStkData() != null) {
                                // Writes into the existing placeholder rows rather than replacing
                                // the list. A reply with fewer than twelve items updates only the
                                // rows it holds; the remaining rows keep their earlier contents.
                                for (int i = 0; i < 12 && i < data.getData().getRepDataStkData().size(); i++) {
                                    adapter.getItem(i).setObj(data.getData().getRepDataStkData().get(i).getObj());
                                    adapter.getItem(i).setShiFouTingPai(data.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    adapter.getItem(i).setZhangFu(data.getData().getRepDataStkData().get(i).getZhangFu());
                                    adapter.getItem(i).setZuiXinJia(data.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    adapter.getItem(i).setZhangDie(data.getData().getRepDataStkData().get(i).getZhangDie());
                                    adapter.getItem(i).setZhongWenJianCheng(data.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    adapter.getItem(i).setLingZhangGu(data.getData().getRepDataStkData().get(i).getLingZhangGu());

                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else if (baseResp.Qid.equals(qidHelper.getQid("5min1"))) {
                            StkDataResp data = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if (data != null && data.getData() != null && data.getData().getRepDataStkData() != null) {
                                // Rows are updated in place in the same way as the chg1 loop
                                // above, with the same limit of twelve rows.
                                for (int i = 0; i < 12 && i < data.getData().getRepDataStkData().size(); i++) {
                                    min5Adapter.getItem(i).setObj(data.getData().getRepDataStkData().get(i).getObj());
                                    min5Adapter.getItem(i).setShiFouTingPai(data.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    min5Adapter.getItem(i).setZuiXinJia(data.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    min5Adapter.getItem(i).setZhangDie(data.getData().getRepDataStkData().get(i).getZhangDie());
                                    min5Adapter.getItem(i).setZhongWenJianCheng(data.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    min5Adapter.getItem(i).setLingZhangGu(data.getData().getRepDataStkData().get(i).getLingZhangGu());
                                    // The two change values are swapped on purpose.
                                    // OtherGridHolder displays getZhangFu, so this grid shows each
                                    // block's FenZhongZhangFu5 in that place, while the row's
                                    // FenZhongZhangFu5 field keeps the ZhangFu value.
                                    min5Adapter.getItem(i).setZhangFu(data.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                    min5Adapter.getItem(i).setFenZhongZhangFu5(data.getData().getRepDataStkData().get(i).getZhangFu());

                                }
                                min5Adapter.notifyDataSetChanged();
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any parse failure is caught here, including a null BaseResp or a null Qid.
                    // It is logged and the grids keep their previous contents.
                    Trace.e(TAG, "", e);
                }

                break;

            default:

                break;
        }
    }

    /**
     * Renders one grid cell: the block name and its ZhangFu, plus the LingZhangGu entry with its
     * name, ZuiXinJia and ZhangFu. It reads colours from the enclosing fragment's resources, so it
     * needs the fragment to be attached.
     */
    public class OtherGridHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {
        TextView tvName;

        TextView tvZhangfu;

        TextView tvLongtou;
        TextView tvLongtouZhangfu;
        TextView tvLongtouZhangdie;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View convertView = layoutInflater.inflate(R.layout.om_item_quote_gride_other, null, false);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);


            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_zhangfu);
            tvLongtou = (TextView) convertView.findViewById(R.id.tv_longtou);
            tvLongtouZhangdie = (TextView) convertView.findViewById(R.id.tv_longtou_zhangdie);
            tvLongtouZhangfu = (TextView) convertView.findViewById(R.id.tv_longtou_zhangfu);
            return convertView;
        }

        @Override
        public void showData(View convertView, int i, StkDataResp.StkData.RepDataStkData itemData) {
            // Rows with an empty Obj are left untouched. The cell then shows whatever the inflated
            // layout or an earlier bind left in it.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                if (itemData.getZhongWenJianCheng() != null) {
                    tvName.setText(itemData.getZhongWenJianCheng());
                } else {
                    tvName.setText("--");
                }

                StockUtil.setZhangfuText(tvZhangfu, itemData.getZhangFu(), 0);

                StkDataResp.StkData.RepDataStkData.LingZhangGu lingZhangGu = itemData.getLingZhangGu();
                // When a block has no LingZhangGu, the three related fields show "--", and both
                // value fields are coloured red.
                if (lingZhangGu == null) {
                    tvLongtou.setText("--");
                    tvLongtouZhangdie.setText("--");
                    tvLongtouZhangdie.setTextColor(getResources().getColor(R.color.textColorRed));
                    tvLongtouZhangfu.setText("--");
                    tvLongtouZhangfu.setTextColor(getResources().getColor(R.color.textColorRed));
                } else {
                    tvLongtou.setText(lingZhangGu.getZhongWenJianCheng());

                    // The price text is formatted with the LingZhangGu's own ZhangFu, and "-" is
                    // passed as the text for a missing value.
                    StockUtil.setZuiXinJiaText(tvLongtouZhangdie, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(), 0, "-");
                    StockUtil.setZhangfuText(tvLongtouZhangfu, lingZhangGu.getZhangFu(), 0);

                }
            }
        }


    }

    /**
     * 行情模块通用holder
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {

        /**
         * A one-line list row with name, ZuiXinJia and ZhangFu. Neither adapter in this fragment
         * creates it.
         */
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_item_quote_template, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            // The template layout also contains a tv_zhangdie field, which this row hides.
            view.findViewById(R.id.tv_zhangdie).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void showData(View convertView, int i, StkDataResp.StkData.RepDataStkData itemData) {
            // Rows with an empty Obj are skipped, as in OtherGridHolder. Unlike that holder, a
            // null name is passed to setText as it is, with no "--" substitute.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());

                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), 0, "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            }
        }
    }


}
