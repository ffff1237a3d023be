/*
 * Shows a market overview of six fixed index quotes, two grids of six blocks, a five-row list
 * ranked by 5-minute change and a ten-row gainers/losers list, all fed by asynchronous requests
 * through DzhConsts. Each request is tagged with a qid taken from qidHelper by name, and replies
 * come back as WebSocketEvent objects on the event bus; onEvent matches the reply's Qid against
 * those names to decide which adapter to update. The two block grids need a second step, because
 * the "hygn" sort reply is what triggers the "hyzf" and "gnzf" requests. The adapters are
 * pre-filled with placeholder rows in the constructor, so replies overwrite fixed slots in place
 * by index. Requests are sent on resume, on pull-to-refresh and on event state 101, and are
 * cancelled on pause or before a refresh.
 */
package com.fenneno.app.fragment;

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
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.utils.StockUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.DzhStk;
import service.dzh.model.DzhUtil;
import service.dzh.model.QidHelper;
import service.dzh.model.Sort;

/**
 * A fragment that owns five adapters whose row lists have fixed lengths of 6, 6, 6, 5 and 10, and
 * that updates them only from bus events delivered on the main thread while it is resumed.
 */
public class QuoteCNFragment extends BaseFragment implements View.OnClickListener{
    private static final String TAG = QuoteCNFragment.class
            .getSimpleName();
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    ScrollView scrollView;
    /**
     * Hands out a qid per request name; requestData, cancel and onEvent all look qids up by the
     * same string names, so a name used in one place must match the others exactly.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    GridViewCompat gv_quote;
    /**
     * Codes of the six index cells, in display order; QuoteHolder's divider rules assume exactly
     * six entries.
     */
    final String[] quoteCode = {"SH000001", "SZ399001", "SZ399006", "SH000300"
            , "SH000016", "SH000905"};


    GridViewCompat gv_hyzf;
    GridViewCompat gv_gnzf;
    ListViewCompat lvc_fzzf;
    ListViewCompat lvc_zdb;

    /**
     * Cache of index replies keyed by Obj; it is never cleared, so a code missing from a later
     * reply keeps the values cached from an earlier one.
     */
    Map<String, DzhStk.StkData.RepDataStkData> map = new HashMap<>();
    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_chg;
    }
    /**
     * Seeded in the constructor with one row per quoteCode entry, whose Obj is the raw code;
     * onEvent finds each row's reply data by that Obj.
     */
    ListAdapter<DzhStk.StkData.RepDataStkData> quoteAdapter = new ListAdapter<>(()-> new QuoteHolder());
    ListAdapter<DzhStk.StkData.RepDataStkData> hyzfAdapter;
    ListAdapter<DzhStk.StkData.RepDataStkData>  gnzfAdapter;
    ListAdapter<DzhStk.StkData.RepDataStkData>  fzzfAdapter;
    ListAdapter<DzhStk.StkData.RepDataStkData>  zdbAdapter;
    /**
     * Creates placeholder rows up front so each grid and list shows a fixed number of cells before
     * any data arrives, and so reply handlers can write into existing rows by index instead of
     * rebuilding the lists.
     */
    public QuoteCNFragment() {
        for (int i = 0; i< quoteCode.length; i++){
            quoteAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(quoteCode[i]));
        }

        hyzfAdapter = new ListAdapter<>(()->new OtherGridHolder());

        // Block placeholders have an empty Obj, which makes OtherGridHolder.showData skip them
        // until real data is copied in.
        for (int i = 0; i< 6; i++){
            hyzfAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

        gnzfAdapter = new ListAdapter<>(()->new OtherGridHolder());

        for (int i = 0; i< 6; i++){
            gnzfAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

        fzzfAdapter = new ListAdapter<>(()->new ListHolder());
        // Five rows, matching the count of 5 requested for "zhangfu5" in requestData.
        for (int i = 0; i< 5; i++){
            fzzfAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }

        zdbAdapter = new ListAdapter<>(()->new ListHolder());
        // Ten rows: onEvent fills slots 0 to 4 from the "zhangdie1" reply and slots 5 to 9 from
        // the "zhangdie2" reply.
        for (int i = 0; i< 10; i++){
            zdbAdapter.getDataList().add(new DzhStk.StkData.RepDataStkData(""));
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds each adapter to its view and wires item clicks and pull-to-refresh; the index grid
     * opens an index screen, the block grids open a block screen and both lists open a stock
     * screen, each passing the row's name and Obj.
     */
    @Override
    public void initView(View mainView, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) mainView.findViewById(R.id.progressLayout);

        gv_quote = (GridViewCompat) mainView.findViewById(R.id.tv_quote_cn_zf5min);
        gv_quote.setAdapter(quoteAdapter);
        // A click on a row that has not been filled yet passes whatever name and Obj the
        // placeholder holds; for index rows the Obj is already the code from quoteCode.
        gv_quote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startZhishu(getActivity(), quoteAdapter.getDataList().get(position).getZhongWenJianCheng(), quoteAdapter.getDataList().get(position).getObj());
            }
        });


        gv_hyzf = (GridViewCompat) mainView.findViewById(R.id.gv_quote);
        gv_hyzf.setAdapter(hyzfAdapter);
        gv_hyzf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startBlock(getActivity(), hyzfAdapter.getDataList().get(position).getZhongWenJianCheng(), hyzfAdapter.getDataList().get(position).getObj());
            }
        });
        gv_gnzf = (GridViewCompat) mainView.findViewById(R.id.gv_hyzf);
        gv_gnzf.setAdapter(gnzfAdapter);
        gv_gnzf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.startBlock(getActivity(), gnzfAdapter.getDataList().get(position).getZhongWenJianCheng(), gnzfAdapter.getDataList().get(position).getObj());
            }
        });
        lvc_fzzf = (ListViewCompat) mainView.findViewById(R.id.lvc_zdb);
        lvc_fzzf.setAdapter(fzzfAdapter);
        lvc_fzzf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), fzzfAdapter.getDataList().get(position).getZhongWenJianCheng(),fzzfAdapter.getDataList().get(position).getObj());
            }
        });

        lvc_zdb = (ListViewCompat) mainView.findViewById(R.id.row_other);
        lvc_zdb.setAdapter(zdbAdapter);
        lvc_zdb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StockActivity.start(getActivity(), zdbAdapter.getDataList().get(position).getZhongWenJianCheng(),zdbAdapter.getDataList().get(position).getObj());
            }
        });
        scrollView = (ScrollView) mainView.findViewById(R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A refresh cancels the outstanding requests before issuing new ones, so replies to the
        // old qids are dropped rather than handled twice.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows the pull only when the scroll view cannot scroll further up, so a
                // downward drag inside scrolled content scrolls instead of refreshing.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });
        // Starts a refresh as soon as the view is set up, which runs onRefreshBegin and therefore
        // requestData.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    /**
     * Registers for bus events before requesting, so replies to this request can reach onEvent;
     * this registration is paired with the unregister in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        requestData();
    }

    /**
     * Stops receiving events and cancels requests, so no adapter is updated while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        cancel();
    }

    /**
     * Cancels the qids that requestData issues directly; the "hyzf" and "gnzf" qids come from the
     * hygn reply handler and are not cancelled here.
     */
    public void cancel(){
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("hygn"));

        DzhConsts.dzh_cancel(qidHelper.getQid("zhangfu5"));
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie1"));
        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie2"));
    }

    /**
     * Issues the first-stage requests; each reply is matched in onEvent by the qid passed here.
     */
    public void requestData(){
        DzhConsts.dzh_stkdata(StockUtil.formatCode(quoteCode), 0, 1, qidHelper.getQid("quote"));
        // Requests a sorted block list; its reply does not fill a view itself but triggers the
        // "hyzf" and "gnzf" requests in onEvent.
        DzhConsts.dzh_sort("B$", true, 0, 1, qidHelper.getQid("hygn"));

        // A count of 5 is requested for each ranked list, which fixes how many rows a reply
        // handler can read.
        DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", true, 0, 5, 1, qidHelper.getQid("zhangfu5"));
        // The two "ZhangFu" requests differ only in the boolean flag, giving the first and second
        // halves of the ten-row list.
        DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0, 5, 1, qidHelper.getQid("zhangdie1"));
        DzhConsts.dzh_stkdata_gql("ZhangFu", false, 0, 5, 1, qidHelper.getQid("zhangdie2"));
    }

    /**
     * Runs on the main thread, so the adapters can be changed and notified directly; state 101
     * re-sends all requests and state 102 carries one JSON reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            // The loading view and the refresh indicator are finished for any data event, before
            // parsing, even if the reply fails or belongs to another qid.
            case 102:
                progressLayout.showContent();
                mPtrFrame.refreshComplete();
                try {
                    // The reply is parsed twice: first as DzhResp to read Err and Qid, then as the
                    // model type that fits the matched qid. Replies with a nonzero Err are
                    // ignored.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    if (dzh.Err == 0) {

                        if (dzh.Qid.equals(qidHelper.getQid("quote"))){
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            // Every returned index row is added to the cache by Obj before the
                            // display rows are updated.
                            for (DzhStk.StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                map.put(data.getObj(),data);
                            }
                            // Only fields of rows whose Obj is found in the cache are copied, so
                            // the six rows stay in quoteCode order whatever order the reply uses.
                            for (DzhStk.StkData.RepDataStkData item :quoteAdapter.getDataList()) {
                                DzhStk.StkData.RepDataStkData data = map.get(item.getObj());
                                if (data != null) {
                                    item.setObj(data.getObj());
                                    item.setShiFouTingPai(data.getShiFouTingPai());
                                    item.setZhangFu(data.getZhangFu());
                                    item.setZuiXinJia(data.getZuiXinJia());
                                    item.setZhangDie(data.getZhangDie());
                                    item.setZhongWenJianCheng(data.getZhongWenJianCheng());
                                }
                            }
                            quoteAdapter.notifyDataSetChanged();
                        }else if (dzh.Qid.equals(qidHelper.getQid("hygn"))){
                            //板块排序
                            Sort sort = JsonUtil.fromJson(event.getData(), Sort.class);
                            // Uses the block sort reply to build two code lists, one with "B$991"
                            // and one with "B$993" and "B$994", and requests each sorted by
                            // "ZhangFu"; their replies arrive under "hyzf" and "gnzf".
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(),6,"B$991"), "ZhangFu", true, 0, 0, qidHelper.getQid("hyzf"));
                            DzhConsts.dzh_stkdata_orderby(DzhUtil.formatCode(sort.getData().getRepDataPaiXu(),6,"B$993","B$994"), "ZhangFu", true, 0, 0, qidHelper.getQid("gnzf"));
                        }else if (dzh.Qid.equals(qidHelper.getQid("hyzf"))){
                            //行业板块数据
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            // The null checks cover a missing body or list only; each of the six
                            // slots reads the reply row at the same index.
                            if (stkData != null && stkData.getData()!= null&& stkData.getData().getRepDataStkData() != null) {
                                // A reply with fewer rows than the adapter has slots throws inside
                                // this loop, and the catch below logs it, leaving the earlier
                                // slots updated and the adapter not notified.
                                for (int i = 0; i < hyzfAdapter.getDataList().size(); i++) {
                                    hyzfAdapter.getDataList().get(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                    hyzfAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    hyzfAdapter.getDataList().get(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                    hyzfAdapter.getDataList().get(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    hyzfAdapter.getDataList().get(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                    hyzfAdapter.getDataList().get(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    hyzfAdapter.getDataList().get(i).setLingZhangGu(stkData.getData().getRepDataStkData().get(i).getLingZhangGu());
                                }
                                hyzfAdapter.notifyDataSetChanged();
                            }
                        }else if (dzh.Qid.equals(qidHelper.getQid("gnzf"))){
                            //概念板块
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (stkData != null && stkData.getData()!= null && stkData.getData().getRepDataStkData() != null) {
                                for (int i = 0; i < gnzfAdapter.getDataList().size(); i++) {
                                    gnzfAdapter.getDataList().get(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                    gnzfAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    gnzfAdapter.getDataList().get(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                    gnzfAdapter.getDataList().get(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    gnzfAdapter.getDataList().get(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                    gnzfAdapter.getDataList().get(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    gnzfAdapter.getDataList().get(i).setLingZhangGu(stkData.getData().getRepDataStkData().get(i).getLingZhangGu());
                                }
                                gnzfAdapter.notifyDataSetChanged();
                            }
                        }else if (dzh.Qid.equals(qidHelper.getQid("zhangfu5"))){
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (stkData != null && stkData.getData()!= null && stkData.getData().getRepDataStkData() != null) {
                                for (int i = 0; i < fzzfAdapter.getDataList().size(); i++) {
                                    fzzfAdapter.getDataList().get(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                    fzzfAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    fzzfAdapter.getDataList().get(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    fzzfAdapter.getDataList().get(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                    fzzfAdapter.getDataList().get(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    // Stores the 5-minute change in ZhangFu and the day change in
                                    // FenZhongZhangFu5; ListHolder shows getZhangFu, so this list
                                    // shows the 5-minute change.
                                    fzzfAdapter.getDataList().get(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                    fzzfAdapter.getDataList().get(i).setFenZhongZhangFu5(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                }
                                fzzfAdapter.notifyDataSetChanged();
                            }
                        }else if (dzh.Qid.equals(qidHelper.getQid("zhangdie1"))){
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (stkData != null && stkData.getData()!= null && stkData.getData().getRepDataStkData() != null) {
                                // The bound is 5 rather than the list size because this reply
                                // fills only the first half of the ten-row list.
                                for (int i = 0; i < 5; i++) {
                                    zdbAdapter.getDataList().get(i).setObj(stkData.getData().getRepDataStkData().get(i).getObj());
                                    zdbAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    zdbAdapter.getDataList().get(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    zdbAdapter.getDataList().get(i).setZhangDie(stkData.getData().getRepDataStkData().get(i).getZhangDie());
                                    zdbAdapter.getDataList().get(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    zdbAdapter.getDataList().get(i).setZhangFu(stkData.getData().getRepDataStkData().get(i).getZhangFu());
                                    zdbAdapter.getDataList().get(i).setFenZhongZhangFu5(stkData.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                }
                                zdbAdapter.notifyDataSetChanged();
                            }
                        }else if (dzh.Qid.equals(qidHelper.getQid("zhangdie2"))){
                            DzhStk stkData = JsonUtil.fromJson(event.getData(), DzhStk.class);
                            if (stkData != null && stkData.getData()!= null && stkData.getData().getRepDataStkData() != null) {
                                // Slot i takes reply row i - 5; for example, slot 7 reads reply
                                // row 2.
                                for (int i = 5; i < zdbAdapter.getDataList().size(); i++) {
                                    zdbAdapter.getDataList().get(i).setObj(stkData.getData().getRepDataStkData().get(i-5).getObj());
                                    zdbAdapter.getDataList().get(i).setShiFouTingPai(stkData.getData().getRepDataStkData().get(i-5).getShiFouTingPai());
                                    zdbAdapter.getDataList().get(i).setZuiXinJia(stkData.getData().getRepDataStkData().get(i-5).getZuiXinJia());
                                    zdbAdapter.getDataList().get(i).setZhangDie(stkData.getData().getRepDataStkData().get(i-5).getZhangDie());
                                    zdbAdapter.getDataList().get(i).setZhongWenJianCheng(stkData.getData().getRepDataStkData().get(i-5).getZhongWenJianCheng());
                                    zdbAdapter.getDataList().get(i).setZhangFu(stkData.getData().getRepDataStkData().get(i-5).getZhangFu());
                                    zdbAdapter.getDataList().get(i).setFenZhongZhangFu5(stkData.getData().getRepDataStkData().get(i-5).getFenZhongZhangFu5());
                                }

                                zdbAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Logs any parse or index failure for this event, so one bad reply does not
                    // stop later events from being handled.
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }




    /**
     * Draws one index cell with its name, latest price, change percent and change amount; its
     * dividers depend on the cell's position among the six.
     */
    public class QuoteHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData>{
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;
        TextView tv_zhangdie;
        View divider1;
        View divider2;
        @Override
        public View createView(LayoutInflater inflater) {
            // Inflated without attaching to a parent; the adapter places the returned view.
            View view = inflater.inflate(R.layout.kwlopen_video_session, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            tv_zhangdie = (TextView) view.findViewById(R.id.tv_ad);
            divider1 = view.findViewById(R.id.app_bar_layout);
            divider2 = view.findViewById(R.id.divider1);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            tv_name.setText(itemData.getZhongWenJianCheng());
            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(),itemData.getZhangDie(),0,"-");
            StockUtil.setZhangfuText(tv_zhangfu,itemData.getZhangFu(),0);
            StockUtil.setColorText(tv_zhangdie,itemData.getZhangDie(),0,"");
            // Positions 2 and 5 are the third and sixth of the six indices; only these hide
            // divider2.
            if ((position == 2) || (position == 5)){
                divider2.setVisibility(View.GONE);
            }else {
                divider2.setVisibility(View.VISIBLE);
            }
            // Positions 0 to 2 give divider1 one color and positions 3 to 5 another.
            if (position <= 2){
                divider1.setBackgroundColor(getResources().getColor(R.color.divider_gray));
            }else {
                divider1.setBackgroundColor(getResources().getColor(R.color.dim_foreground_material_light));
            }
        }
    }

    /**
     * Draws one block cell with the block's name and change, plus the name, price and change of
     * its LingZhangGu entry.
     */
    public class OtherGridHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData>{
        TextView tvName;
        TextView tvZhangfu;
        TextView tvLongtou;
        TextView tvLongtouZhangfu;
        TextView tvLongtouZhangdie;

        @Override
        public View createView(LayoutInflater inflater) {
            View convertView = inflater.inflate(R.layout.om_item_header_news, null, false);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvZhangfu = (TextView) convertView.findViewById(R.id.tv_code);
            tvLongtou = (TextView) convertView.findViewById(R.id.iv_icon);
            tvLongtouZhangdie = (TextView) convertView.findViewById(R.id.tab_stock);
            tvLongtouZhangfu = (TextView) convertView.findViewById(R.id.tv_longtou_zuixinjia);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            // An empty Obj marks a placeholder from the constructor, so nothing is written until a
            // reply has filled the row.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                if (itemData.getZhongWenJianCheng() != null) {
                    tvName.setText(itemData.getZhongWenJianCheng());
                } else {
                    tvName.setText("--");
                }
                StockUtil.setZhangfuText(tvZhangfu, itemData.getZhangFu(), 0);
                DzhStk.StkData.RepDataStkData.LingZhangGu lingZhangGu = itemData.getLingZhangGu();
                // A row without LingZhangGu data shows "--" in all three fields and resets their
                // color, so a color set earlier for a reused view does not carry over.
                if (lingZhangGu == null) {
                    tvLongtou.setText("--");
                    tvLongtouZhangdie.setText("--");
                    tvLongtouZhangdie.setTextColor(getResources().getColor(R.color.textColorPrimary));
                    tvLongtouZhangfu.setText("--");
                    tvLongtouZhangfu.setTextColor(getResources().getColor(R.color.textColorPrimary));
                } else {
                    tvLongtou.setText(lingZhangGu.getZhongWenJianCheng());
                    // Unlike QuoteHolder, this passes the change percent rather than the change
                    // amount as the second argument of setZuiXinJiaText.
                    StockUtil.setZuiXinJiaText(tvLongtouZhangdie, lingZhangGu.getZuiXinJia(), lingZhangGu.getZhangFu(),0, "-");
                    StockUtil.setZhangfuText(tvLongtouZhangfu, lingZhangGu.getZhangFu(), 0);
                }
            }
        }
    }

    /**
     * Draws one row of the ranked lists with its name, latest price and change percent.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<DzhStk.StkData.RepDataStkData>{
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.layout_default_toolbar, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.ll_sub);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_code);
            // The change-amount field of this shared layout is hidden, so list rows show only
            // three values.
            view.findViewById(R.id.tv_ad).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void showData(View convertView, int position, DzhStk.StkData.RepDataStkData itemData) {
            // Placeholder rows with an empty Obj are left as inflated until a reply fills them.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), 0,"-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            }
        }
    }
}
