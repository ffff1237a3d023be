/*
 * Shows a market quote screen with six fixed index cells, two six-cell grids, a five-row list and
 * a ten-row list, all backed by rows created in the constructor. Data arrives asynchronously.
 * requestData issues named requests through DzhConsts. onEvent runs on the main thread for each
 * WebSocketEvent, matches the response's Qid against qidHelper, copies fields into the existing
 * rows and then notifies the adapter. The hygn response is a two-step chain that issues the hyzf
 * and gnzf requests. Bus registration and requests are tied to onResume, and unregistering and
 * cancel() to onPause.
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
import com.android.frame.view.ListViewCompat;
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

public class QuoteCNFragment extends BaseFragment implements View.OnClickListener{

    private static final String TAG = QuoteCNFragment.class.getSimpleName();


    /**
     * View references are assigned in initView; onEvent uses progressLayout and mPtrFrame
     * directly, so it relies on initView having run first.
     */
    ScrollView scrollView;
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    GridViewCompat gv_quote;
    GridViewCompat gv_hyzf;
    GridViewCompat gv_gnzf;
    ListViewCompat lvc_fzzf;
    ListViewCompat lvc_zdb;

    /**
     * Gives out the request id for each named request; issuing, cancelling and matching responses
     * all look the id up by the same name, so a new request type needs one name used in all three
     * places.
     */
    QidHelper qidHelper = new QidHelper(TAG);


    /**
     * Index codes for the top grid, in display order; the constructor makes one row per code and
     * responses are mapped back onto these rows by code, so the order here is the order on screen.
     */
    final String[] quoteCode = {"SH000001","SZ399001","SZ399006","SH000300","SH000016","SH000905" };
    /**
     * Holds the latest quote rows by their Obj; each quote response adds or overwrites entries,
     * and the adapter rows are then refreshed from it by lookup.
     */
    Map<String,StkDataResp.StkData.RepDataStkData> map = new HashMap<>();


    /**
     * Each adapter owns a fixed list of rows that responses overwrite in place; rows are only
     * added in the constructor.
     */
    ListAdapter<StkDataResp.StkData.RepDataStkData> quoteAdapter = new ListAdapter<>(() -> new QuoteHolder());
    ListAdapter<StkDataResp.StkData.RepDataStkData> hyzfAdapter;
    ListAdapter<StkDataResp.StkData.RepDataStkData> gnzfAdapter;
    ListAdapter<StkDataResp.StkData.RepDataStkData> fzzfAdapter;
    ListAdapter<StkDataResp.StkData.RepDataStkData> zdbAdapter;


    /**
     * Pre-fills every adapter so the views have their final row counts before any data arrives:
     * six index rows keyed by code, six rows for each grid, five for fzzf and ten for zdb. Rows
     * other than the index rows get an empty string, which OtherGridHolder and ListHolder treat as
     * not yet filled. The onEvent loops copy into these rows by position, so these counts decide
     * how many response entries are read.
     */
    public QuoteCNFragment()
    {
        for(int i = 0; i < quoteCode.length; i++)
        {
            quoteAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(quoteCode[i]));
        }

        hyzfAdapter = new ListAdapter<>(() -> new OtherGridHolder());
        for(int i = 0; i < 6; i++)
        {
            hyzfAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }

        gnzfAdapter = new ListAdapter<>(() -> new OtherGridHolder());
        for(int i = 0; i < 6; i++)
        {
            gnzfAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }

        fzzfAdapter = new ListAdapter<>(() -> new ListHolder());
        for(int i = 0; i < 5; i++)
        {
            fzzfAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }

        zdbAdapter = new ListAdapter<>(() -> new ListHolder());
        // Ten rows: onEvent fills indices 0–4 from the zhangdie1 response and 5–9 from the
        // zhangdie2 response.
        for(int i = 0; i < 10; i++)
        {
            zdbAdapter.getDataList().add(new StkDataResp.StkData.RepDataStkData(""));
        }
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_cn;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);

        gv_quote = (GridViewCompat) view.findViewById(R.id.gv_quote);
        gv_quote.setAdapter(quoteAdapter);
        // Each click reads the row at that position when it happens, so it opens whatever name and
        // Obj the latest response wrote there; index cells go to startZhishu.
        gv_quote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startZhishu(getActivity(),quoteAdapter.getDataList().get(position).getZhongWenJianCheng(),quoteAdapter.getDataList().get(position).getObj());
            }
        });

        gv_hyzf = (GridViewCompat) view.findViewById(R.id.gv_hyzf);
        gv_hyzf.setAdapter(hyzfAdapter);
        // Both grids open startBlock, while the two lists below open StockActivity.start.
        gv_hyzf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startBlock(getActivity(),hyzfAdapter.getDataList().get(position).getZhongWenJianCheng(),hyzfAdapter.getDataList().get(position).getObj());
            }
        });
        gv_gnzf = (GridViewCompat) view.findViewById(R.id.gv_gnzf);
        gv_gnzf.setAdapter(gnzfAdapter);
        gv_gnzf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startBlock(getActivity(),gnzfAdapter.getDataList().get(position).getZhongWenJianCheng(),gnzfAdapter.getDataList().get(position).getObj());
            }
        });

        lvc_fzzf = (ListViewCompat) view.findViewById(R.id.lvc_fzzf);
        lvc_fzzf.setAdapter(fzzfAdapter);
        lvc_fzzf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(),fzzfAdapter.getDataList().get(position).getZhongWenJianCheng(),fzzfAdapter.getDataList().get(position).getObj());
            }
        });
        lvc_zdb = (ListViewCompat) view.findViewById(R.id.lvc_zdb);
        lvc_zdb.setAdapter(zdbAdapter);
        lvc_zdb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(),zdbAdapter.getDataList().get(position).getZhongWenJianCheng(),zdbAdapter.getDataList().get(position).getObj());
            }
        });


        // The scroll view id comes from the service.dzh module's R class; checkCanDoRefresh below
        // tests this view.
        scrollView = (ScrollView) view.findViewById(service.dzh.R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Horizontal drags do not start a pull, so sideways gestures inside the page are left to
        // their views.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {


                // Cancels the top-level requests before sending them again, so the refresh does
                // not leave earlier requests for the same names outstanding.
                cancel();
                requestData();

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when scrollView is at its top; otherwise the drag scrolls
                // the content.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });



        // Starts a refresh right after setup, which runs onRefreshBegin and so cancel() and
        // requestData().
        mPtrFrame.autoRefresh();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means onEvent only receives events while
        // the fragment is resumed.
        BusProvider.getInstance().register(this);
        // Requests directly as well, without going through the pull handler.
        requestData();

    }


    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        cancel();
    }

    public void cancel()
    {
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("hygn"));
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangfu5"));
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie2"));
    }
    /**
     * Sends the five top-level requests, each under its own qid: the index quotes, the hygn sort,
     * the FenZhongZhangFu5 query, and two ZhangFu queries that differ only in the boolean flag.
     * The grid data is not requested here; it follows from the hygn response.
     */
    public void requestData()
    {
        DzhConsts.dzh_stkdata(StockUtil.formatCode(quoteCode), 0, 1,qidHelper.getQid("quote"));
        DzhConsts.dzh_sort("B$", true, 0, 1,qidHelper.getQid("hygn"));
        DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", true, 0, 5, 1, qidHelper.getQid("zhangfu5"));
        DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0, 5, 1, qidHelper.getQid("zhangdie1"));
        DzhConsts.dzh_stkdata_gql("ZhangFu", false, 0, 5, 1, qidHelper.getQid("zhangdie2"));
    }
    /**
     * Handles every WebSocketEvent on the main thread, since it touches views and adapters. State
     * 101 reissues the top-level requests without cancelling first. State 102 carries a JSON
     * response, which is first read as BaseResp to get Err and Qid and then parsed again as the
     * type that matches that Qid. Any exception while parsing or copying is caught and logged,
     * leaving the rows as they were at the point of failure.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event)
    {

        switch (event.getState())
        {
            case 101:
                requestData();
                break;
            case 102:
                // These two calls run for any 102 event before the Qid is checked, so the first
                // response of any kind, even one with a nonzero Err, hides the progress state and
                // ends the pull animation.
                progressLayout.showContent();
                mPtrFrame.refreshComplete();
                try {
                    BaseResp baseResp = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    // Responses with a nonzero Err are dropped without changing any row.
                    if(baseResp.Err == 0)
                    {
                        // Comparing Qid against each name decides which section the response
                        // belongs to; a Qid that matches none of them is ignored.
                        if (baseResp.Qid.equals(qidHelper.getQid("quote"))) {
                            StkDataResp  resp =  JsonUtil.fromJson(event.getData(),StkDataResp.class);
                            // All returned rows go into the map first, then each fixed row copies
                            // from the map entry with its Obj; a code with no entry keeps its
                            // earlier values. Example: a response whose only row has Obj SZ399006
                            // updates the third cell and leaves the other five unchanged.
                            for(StkDataResp.StkData.RepDataStkData itemData :  resp.getData().getRepDataStkData())
                            {
                                map.put(itemData.getObj(),itemData);
                            }

                            for(StkDataResp.StkData.RepDataStkData itemData :  quoteAdapter.getDataList())
                            {
                                StkDataResp.StkData.RepDataStkData data = map.get(itemData.getObj());
                                if(data!= null)
                                {
                                    // Obj is written back with the same value it was looked up by;
                                    // the other setters carry the actual changes.
                                    itemData.setObj(data.getObj());
                                    itemData.setShiFouTingPai(data.getShiFouTingPai());
                                    itemData.setZhangFu(data.getZhangFu());
                                    itemData.setZuiXinJia(data.getZuiXinJia());
                                    itemData.setZhangDie(data.getZhangDie());
                                    itemData.setZhongWenJianCheng(data.getZhongWenJianCheng());

                                }
                            }
                            quoteAdapter.notifyDataSetChanged();
                        }else if (baseResp.Qid.equals(qidHelper.getQid("hygn")))
                        {
                            // The sort result is not displayed; it feeds two follow-up requests
                            // under the hyzf and gnzf ids, and the branches below handle their
                            // responses.
                            Sort sort = JsonUtil.fromJson(event.getData(),Sort.class);


                            // DzhUtil.formatCode builds each code list from the sort rows using 6
                            // and the given string arguments; the two requests differ only in
                            // those strings and their qid.
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(),6,"B$991"), "ZhangFu", true, 0, 0,qidHelper.getQid("hyzf"));
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(),6,"B$993","B$994"), "ZhangFu", true, 0, 0,qidHelper.getQid("gnzf"));

                        }else if (baseResp.Qid.equals(qidHelper.getQid("hyzf")))
                        {
                            StkDataResp resp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if(resp!= null && resp.getData() != null && resp.getData().getRepDataStkData() != null)
                            {
                                // Copies response entry i into row i for all six rows, so the
                                // response must hold at least six entries. A shorter list makes
                                // List.get throw; the exception is caught below, the earlier rows
                                // stay written, and notifyDataSetChanged is skipped. LingZhangGu
                                // is copied because OtherGridHolder shows it.
                                for(int i = 0; i< hyzfAdapter.getDataList().size();i++) {
                                    hyzfAdapter.getDataList().get(i).setObj(resp.getData().getRepDataStkData().get(i).getObj());
                                    hyzfAdapter.getDataList().get(i).setShiFouTingPai(resp.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    hyzfAdapter.getDataList().get(i).setZhangFu(resp.getData().getRepDataStkData().get(i).getZhangFu());
                                    hyzfAdapter.getDataList().get(i).setZuiXinJia(resp.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    hyzfAdapter.getDataList().get(i).setZhangDie(resp.getData().getRepDataStkData().get(i).getZhangDie());

                                    hyzfAdapter.getDataList().get(i).setZhongWenJianCheng(resp.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    hyzfAdapter.getDataList().get(i).setLingZhangGu(resp.getData().getRepDataStkData().get(i).getLingZhangGu());
                                }
                                hyzfAdapter.notifyDataSetChanged();
                            }

                        }else if (baseResp.Qid.equals(qidHelper.getQid("gnzf")))
                        {
                            StkDataResp resp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if(resp!= null && resp.getData() != null && resp.getData().getRepDataStkData() != null)
                            {
                                // Same copy as the hyzf branch, into the gnzf rows, with the same
                                // six-entry requirement.
                                for(int i = 0; i< gnzfAdapter.getDataList().size();i++) {
                                    gnzfAdapter.getDataList().get(i).setObj(resp.getData().getRepDataStkData().get(i).getObj());
                                    gnzfAdapter.getDataList().get(i).setShiFouTingPai(resp.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    gnzfAdapter.getDataList().get(i).setZhangFu(resp.getData().getRepDataStkData().get(i).getZhangFu());
                                    gnzfAdapter.getDataList().get(i).setZuiXinJia(resp.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    gnzfAdapter.getDataList().get(i).setZhangDie(resp.getData().getRepDataStkData().get(i).getZhangDie());

                                    gnzfAdapter.getDataList().get(i).setZhongWenJianCheng(resp.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    gnzfAdapter.getDataList().get(i).setLingZhangGu(resp.getData().getRepDataStkData().get(i).getLingZhangGu());
                                }
                                gnzfAdapter.notifyDataSetChanged();
                            }

                        }else if (baseResp.Qid.equals(qidHelper.getQid("zhangfu5")))
                        {
                            StkDataResp resp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if(resp!= null && resp.getData() != null && resp.getData().getRepDataStkData() != null) {

                                // The response's FenZhongZhangFu5 goes into the row's ZhangFu and
                                // its ZhangFu into FenZhongZhangFu5. ListHolder displays
                                // getZhangFu(), so the swap makes this list show the
                                // FenZhongZhangFu5 value.
                                for(int i = 0; i < fzzfAdapter.getDataList().size();i++)
                                {
                                    fzzfAdapter.getDataList().get(i).setObj(resp.getData().getRepDataStkData().get(i).getObj());
                                    fzzfAdapter.getDataList().get(i).setShiFouTingPai(resp.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    fzzfAdapter.getDataList().get(i).setZuiXinJia(resp.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    fzzfAdapter.getDataList().get(i).setZhangDie(resp.getData().getRepDataStkData().get(i).getZhangDie());
                                    fzzfAdapter.getDataList().get(i).setZhongWenJianCheng(resp.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    fzzfAdapter.getDataList().get(i).setZhangFu(resp.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                    fzzfAdapter.getDataList().get(i).setFenZhongZhangFu5(resp.getData().getRepDataStkData().get(i).getZhangFu());
                                }
                                fzzfAdapter.notifyDataSetChanged();
                            }
                        }else if (baseResp.Qid.equals(qidHelper.getQid("zhangdie1")))
                        {
                            StkDataResp resp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if(resp!= null && resp.getData() != null && resp.getData().getRepDataStkData() != null)
                            {

                                // Fills only the first five zdb rows from response entries 0–4,
                                // leaving rows 5–9 to the zhangdie2 branch.
                                for(int i = 0; i< 5; i++) {
                                    zdbAdapter.getDataList().get(i).setObj(resp.getData().getRepDataStkData().get(i).getObj());
                                    zdbAdapter.getDataList().get(i).setShiFouTingPai(resp.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    zdbAdapter.getDataList().get(i).setZuiXinJia(resp.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    zdbAdapter.getDataList().get(i).setZhangDie(resp.getData().getRepDataStkData().get(i).getZhangDie());
                                    zdbAdapter.getDataList().get(i).setZhongWenJianCheng(resp.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    zdbAdapter.getDataList().get(i).setZhangFu(resp.getData().getRepDataStkData().get(i).getZhangFu());
                                    zdbAdapter.getDataList().get(i).setFenZhongZhangFu5(resp.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                }
                                zdbAdapter.notifyDataSetChanged();
                            }
                        }else if (baseResp.Qid.equals(qidHelper.getQid("zhangdie2")))
                        {
                            StkDataResp resp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if(resp!= null && resp.getData() != null && resp.getData().getRepDataStkData() != null)
                            {

                                // Fills zdb rows 5–9 from the response entry five places lower;
                                // for example row 7 takes entry 2. Each ZhangFu response writes
                                // only its own half, so the two can arrive in either order.
                                for(int i = 5; i< zdbAdapter.getDataList().size(); i++) {
                                    zdbAdapter.getDataList().get(i).setObj(resp.getData().getRepDataStkData().get(i-5).getObj());
                                    zdbAdapter.getDataList().get(i).setShiFouTingPai(resp.getData().getRepDataStkData().get(i-5).getShiFouTingPai());
                                    zdbAdapter.getDataList().get(i).setZuiXinJia(resp.getData().getRepDataStkData().get(i-5).getZuiXinJia());
                                    zdbAdapter.getDataList().get(i).setZhangDie(resp.getData().getRepDataStkData().get(i-5).getZhangDie());
                                    zdbAdapter.getDataList().get(i).setZhongWenJianCheng(resp.getData().getRepDataStkData().get(i-5).getZhongWenJianCheng());
                                    zdbAdapter.getDataList().get(i).setZhangFu(resp.getData().getRepDataStkData().get(i-5).getZhangFu());
                                    zdbAdapter.getDataList().get(i).setFenZhongZhangFu5(resp.getData().getRepDataStkData().get(i-5).getFenZhongZhangFu5());
                                }
                                zdbAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                } catch (Exception e) {
                    Trace.e(TAG,"",e);
                }
                break;
        }

    }

    /**
     * Renders one index cell. It has no empty-Obj check, so cells draw even before the first
     * response. As an inner class it resolves getResources() through the enclosing fragment.
     */
    public class QuoteHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData>
    {

        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        TextView tv_zhangdie;
        View divider1;
        View divider2;

        @Override
        public View createView(LayoutInflater layoutInflater) {

            View view = layoutInflater.inflate(R.layout.layout_item_quote, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            tv_zhangdie = (TextView) view.findViewById(R.id.tv_zhangdie);
            divider1 = view.findViewById(R.id.divider1);
            divider2 = view.findViewById(R.id.divider2);
            return view;
        }

        @Override
        public void showData(View view, int position, StkDataResp.StkData.RepDataStkData itemData) {

            tv_name.setText(itemData.getZhongWenJianCheng());
            StockUtil.setZuiXinJiaText(tv_zuixinjia,itemData.getZuiXinJia(),itemData.getZhangDie(),0,"-");
            StockUtil.setZhangfuText(tv_zhangfu,itemData.getZhangFu(),0);
            StockUtil.setColorText(tv_zhangdie,itemData.getZhangDie(),0,"");
            // Positions 2 and 5 hide divider2, and positions 0–2 use divider_light for divider1.
            // For position 4, divider2 stays visible and divider1 uses divider. Both branches set
            // the state each time, so the result depends only on position.
            if(position == 2 || position == 5) {
                divider2.setVisibility(View.GONE);
            }else{
                divider2.setVisibility(View.VISIBLE);
            }
            if(position <= 2)
            {
                divider1.setBackgroundColor(getResources().getColor(R.color.divider_light));
            }else{
                divider1.setBackgroundColor(getResources().getColor(R.color.divider));
            }


        }
    }

    /**
     * Renders one hyzf or gnzf cell. Rows whose Obj is still empty, such as the constructor
     * placeholders, leave the views unchanged.
     */
    public class OtherGridHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {

        TextView tvName;
        TextView tvZhangfu;
        TextView tvLongtou;
        TextView tvLongtouZhangdie;
        TextView tvLongtouZhangfu;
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
        public void showData(View view, int position, StkDataResp.StkData.RepDataStkData itemData) {
            if(!TextUtils.isEmpty(itemData.getObj())) {
                // A missing name shows "--" rather than clearing the cell.
                if(itemData.getZhongWenJianCheng() != null) {
                    tvName.setText(itemData.getZhongWenJianCheng());
                }else{
                    tvName.setText("--");
                }
                StockUtil.setZhangfuText(tvZhangfu, itemData.getZhangFu(), 0);

                StkDataResp.StkData.RepDataStkData.LingZhangGu lingZhangGu = itemData.getLingZhangGu();
                // With no LingZhangGu, the three lead fields show "--" with textColorRed set on
                // two of them; otherwise they are filled from LingZhangGu through StockUtil.
                if(lingZhangGu == null)
                {
                    tvLongtou.setText("--");
                    tvLongtouZhangdie.setText("--");
                    tvLongtouZhangdie.setTextColor(getResources().getColor(R.color.textColorRed));
                    tvLongtouZhangfu.setText("--");
                    tvLongtouZhangfu.setTextColor(getResources().getColor(R.color.textColorRed));
                }else {
                    tvLongtou.setText(lingZhangGu.getZhongWenJianCheng());
                    StockUtil.setZuiXinJiaText(tvLongtouZhangdie, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(), 0, "-");
                    StockUtil.setZhangfuText(tvLongtouZhangfu, lingZhangGu.getZhangFu(), 0);
                }
            }

        }
    }


    /**
     * Renders one fzzf or zdb row with name, ZuiXinJia and ZhangFu; placeholder rows with an empty
     * Obj are left unfilled.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<StkDataResp.StkData.RepDataStkData> {

        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.layout_item_quote_template, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            // tv_zhangdie is hidden once for each created view, and showData never touches it.
            view.findViewById(R.id.tv_zhangdie).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void showData(View view, int position, StkDataResp.StkData.RepDataStkData itemData) {

            if(!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), 0, "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            }

        }

    }
}
