/*
 * Drives a market quote screen made of a three-item index grid and two ten-row lists, all filled
 * from a socket quote service. requestData sends the index query, then fetches two code lists over
 * HTTP and queries each list's codes ordered by ZhangFu. Replies arrive later as WebSocketEvent
 * posts on the event bus, and onEvent routes them by query id ("quote", "HSI", "AH") to the
 * matching adapter. Adapters hold placeholder rows from construction, and replies overwrite those
 * rows in place. Bus registration lasts only while resumed, and onPause cancels all three queries
 * so onResume can re-request.
 */
package com.fenneno.module.quote;

import android.content.Context;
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
import com.fenneno.app.net.StockApi;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.module.stock.StockActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;
import service.dzh.model.StkDataResp.StkData;
import service.dzh.model.Stock;

public class QuoteHKFragment extends BaseFragment {
    private static final String TAG = QuoteHKFragment.class.getSimpleName();
    /**
     * Query ids come from TAG plus a key, and the same key must be used when sending, cancelling
     * and matching replies, because onEvent compares each reply's Qid against getQid with these
     * keys.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    GridViewCompat gv_quote;
    ListViewCompat lvc_hsi, lvc_ah;
    ProgressLayout progressLayout;
    PtrClassicFrameLayout mPtrFrame;
    ScrollView scrollView;
    /**
     * Set in onPause so that onResume re-requests only after a pause; the first load comes from
     * autoRefresh in initView instead.
     */
    boolean paused;
    /**
     * The order fixes grid positions, and QuoteGridHolder picks its label by position, so these
     * three entries and its name array must stay aligned.
     */
    final String[] quoteCode = {"HKHSI","HKHSCEI","HKHSCCI"};
    /**
     * Code lists from the HTTP call under the keys "HSI" and "AH"; putAll merges, so a key missing
     * from a later response keeps the earlier list.
     */
    final Map<String,List<Stock>> quote = new HashMap<>();
    /**
     * Latest index row per code, keyed by Obj; entries are only overwritten, never removed.
     */
    Map<String,StkData.RepDataStkData> map = new HashMap<>();
    ListAdapter<StkData.RepDataStkData> quoteAdapter = new ListAdapter<StkData.RepDataStkData>(()-> new QuoteGridHolder(getActivity()));
    ListAdapter<StkData.RepDataStkData> hsiAdapter;
    ListAdapter<StkData.RepDataStkData> ahAdapter;

    /**
     * Grid rows carry their code in Obj so replies can be matched by code, while list rows start
     * with an empty Obj, which marks them as not yet filled. The ten list rows cap each list, so
     * reply entries beyond ten are dropped.
     */
    public QuoteHKFragment() {
        for (int i = 0; i < quoteCode.length; i++) {
            quoteAdapter.getDataList().add(new StkData.RepDataStkData(quoteCode[i]));
        }
        hsiAdapter = new ListAdapter<>(()->new ListHolder());
        for (int i = 0; i < 10; i++) {
            hsiAdapter.getDataList().add(new StkData.RepDataStkData(""));
        }
        ahAdapter = new ListAdapter<>(()->new ListHolder());
        for (int i = 0; i < 10; i++) {
            ahAdapter.getDataList().add(new StkData.RepDataStkData(""));
        }
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_hk;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);
        gv_quote = (GridViewCompat) view.findViewById(R.id.gv_quote);
        gv_quote.setAdapter(quoteAdapter);
        gv_quote.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before the first reply the row holds only its code, so the name passed on is
                // whatever the placeholder carries.
                StockActivity.start(getActivity(),quoteAdapter.getDataList().get(position).getZhongWenJianCheng(),quoteAdapter.getDataList().get(position).getObj(),1);
            }
        });
        lvc_hsi = (ListViewCompat) view.findViewById(R.id.lvc_hsi);
        lvc_hsi.setAdapter(hsiAdapter);
        lvc_hsi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on placeholder rows that no reply has filled yet are ignored.
                if (TextUtils.isEmpty(hsiAdapter.getDataList().get(position).getObj())) {
                    return;
                }
                StockActivity.start(getActivity(),hsiAdapter.getDataList().get(position).getZhongWenJianCheng(),hsiAdapter.getDataList().get(position).getObj(),1);
            }
        });
        lvc_ah = (ListViewCompat) view.findViewById(R.id.lvc_ah);
        lvc_ah.setAdapter(ahAdapter);
        lvc_ah.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(ahAdapter.getDataList().get(position).getObj())) {
                    return;
                }
                StockActivity.start(getActivity(),ahAdapter.getDataList().get(position).getZhongWenJianCheng(),ahAdapter.getDataList().get(position).getObj(),1);
            }
        });

        // One listener serves both headers: the clicked view's id tells QuoteActivity which header
        // was tapped, and its text is passed along with it.
        View.OnClickListener more = v -> QuoteActivity.start(getActivity(), v.getId(), ((TextView) v).getText());
        view.findViewById(R.id.tv_quote_hk).setOnClickListener(more);
        view.findViewById(R.id.tv_quote_hk_ah).setOnClickListener(more);

        // The scroll view comes from the service library's resources and is used only to decide
        // whether pull-down may start.
        scrollView = (ScrollView) view.findViewById(service.dzh.R.id.scroll);

        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Cancelling first stops the earlier queries under the same ids before new ones
                // are sent.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh may start only when the scroll view cannot scroll further up.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // autoRefresh runs onRefreshBegin, which issues the first request when the view is
        // created.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so socket replies are not
        // delivered while paused.
        BusProvider.getInstance().register(this);
        if (paused) {
            paused = false;
            requestData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        cancel();
        BusProvider.getInstance().unregister(this);
    }

    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("HSI"));
        DzhConsts.dzh_cancel(qidHelper.getQid("AH"));
    }

    public void requestData() {
        // The index query does not wait for the HTTP call, and its reply is matched later by the
        // "quote" id.
        DzhConsts.dzh_stkdata(StockUtil.formatCode(quoteCode), 0, 0, qidHelper.getQid("quote"));
        StockApi.defaultService(getApplication()).quote("hk")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if(o != null) quote.putAll(o);

                    // The list queries need the codes from the HTTP response, so they are sent
                    // only inside this callback and ask for results ordered by ZhangFu.
                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("HSI")), "ZhangFu", true, 0, 0, qidHelper.getQid("HSI"));
                    DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("AH")), "ZhangFu", true, 0, 0, qidHelper.getQid("AH"));
                }, e -> {
                    Trace.e(e);
                    // An error also ends the pull-to-refresh, so the header does not stay
                    // spinning; the lists then keep their previous or placeholder rows.
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                }, () -> {
                    // Completion ends the refresh once the HTTP call finishes, not when socket
                    // replies arrive; those update the adapters afterwards.
                    progressLayout.showContent();
                    mPtrFrame.refreshComplete();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        // State 101 triggers a full re-request, state 102 carries a reply payload, and every other
        // state is ignored.
        switch (event.getState()) {
            case 101:
                requestData();
                break;
            case 102:
                try {
                    // The payload is parsed once as BaseResp to read Err and Qid, and parsed again
                    // as StkDataResp only when the Qid matches one of this fragment's queries.
                    BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    if(dzh.Err == 0) {
                        if(dzh.Qid.equals(qidHelper.getQid("quote"))) {
                            StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            for (StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                map.put(data.getObj(), data);
                            }

                            // Fields are copied into the existing row objects, so grid order stays
                            // fixed by quoteCode. For example, a reply holding only HKHSCEI
                            // updates position 1, and positions 0 and 2 keep their old values.
                            for (StkData.RepDataStkData item : quoteAdapter.getDataList()) {
                                StkData.RepDataStkData data = map.get(item.getObj());
                                if(data != null) {
                                    item.setObj(data.getObj());
                                    item.setShiFouTingPai(data.getShiFouTingPai());
                                    item.setZhangFu(data.getZhangFu());
                                    item.setZuiXinJia(data.getZuiXinJia());
                                    item.setZhangDie(data.getZhangDie());
                                    item.setZhongWenJianCheng(data.getZhongWenJianCheng());
                                }
                            }
                            quoteAdapter.notifyDataSetChanged();
                        }else if (dzh.Qid.equals(qidHelper.getQid("AH")) || dzh.Qid.equals(qidHelper.getQid("HSI"))) {
                            StkDataResp stkData = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            // List replies fill rows by position, so the reply's ZhangFu order
                            // becomes the display order. With 14 entries, rows 0 to 9 are written
                            // and the rest dropped. With 6 entries, rows 6 to 9 keep what they
                            // held before.
                            ListAdapter<StkData.RepDataStkData> mAdapter = null;
                            if(dzh.Qid.equals(qidHelper.getQid("AH"))) mAdapter = ahAdapter;
                            else mAdapter = hsiAdapter;
                            if(stkData != null && stkData.getData() != null && stkData.getData().getRepDataStkData() != null) {
                                int index = 0;
                                for (StkData.RepDataStkData data : stkData.getData().getRepDataStkData()) {
                                    if (mAdapter.getDataList().size() > index) {
                                        mAdapter.getDataList().get(index).setObj(data.getObj());
                                        mAdapter.getDataList().get(index).setShiFouTingPai(data.getShiFouTingPai());
                                        mAdapter.getDataList().get(index).setZhangFu(data.getZhangFu());
                                        mAdapter.getDataList().get(index).setZuiXinJia(data.getZuiXinJia());
                                        mAdapter.getDataList().get(index).setZhangDie(data.getZhangDie());
                                        mAdapter.getDataList().get(index).setZhongWenJianCheng(data.getZhongWenJianCheng());
                                        // Only the list rows receive FenZhongZhangFu5; grid rows
                                        // never set it.
                                        mAdapter.getDataList().get(index).setFenZhongZhangFu5(data.getFenZhongZhangFu5());
                                        index++;
                                    } else break;
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or data error is logged and dropped, so a bad payload leaves the
                    // current rows unchanged.
                    Trace.e(TAG,"",e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Row view for both lists: it shows name, latest price and ZhangFu, and hides the ZhangDie
     * column this layout includes.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<StkData.RepDataStkData> {
        TextView tv_name, tv_zuixinjia, tv_zhangfu;

        @Override
        public View createView(LayoutInflater mInflater) {
            View view = mInflater.inflate(R.layout.layout_item_quote_template, null, false);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            view.findViewById(R.id.tv_zhangdie).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void showData(View view, int position, StkData.RepDataStkData itemData) {
            // Rows with an empty Obj are placeholders and are not bound here.
            if (!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-", 3);
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai(), 2);
            }
        }
    }

    /**
     * Cell view for the index grid. It takes its label from a fixed list by position rather than
     * from the reply and colours its dividers by position.
     */
    class QuoteGridHolder extends ListAdapter.ViewHolderBase<StkData.RepDataStkData> {
        TextView tv_name, tv_zuixinjia, tv_zhangfu,tv_zhangdie;
        View divider1, divider2;
        Context ctx;

        public QuoteGridHolder(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public View createView(LayoutInflater mInflater) {
            View layout = mInflater.inflate(R.layout.layout_item_quote, null, false);
            tv_name = (TextView) layout.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) layout.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) layout.findViewById(R.id.tv_zhangfu);
            tv_zhangdie = (TextView) layout.findViewById(R.id.tv_zhangdie);
            divider1 = layout.findViewById(R.id.divider1);
            divider2 = layout.findViewById(R.id.divider2);
            return layout;
        }

        @Override
        public void showData(View view, int position, StkData.RepDataStkData itemData) {
            String[] name = {"恒生指数","国企指数","红筹指数"};
            // The label depends only on position, so positions must stay in 0 to 2 to match the
            // three names.
            tv_name.setText(name[position]);
            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), 0, "-");
            StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            StockUtil.setColorText(tv_zhangdie, itemData.getZhangDie(), 0, "");

            // With three grid items, position 2 is the only one that hides divider2; position 5
            // never occurs with the current data.
            if(position == 2 || position == 5) {
                divider2.setVisibility(View.GONE);
            }else {
                divider2.setVisibility(View.VISIBLE);
            }

            // Positions 0 to 2 get the light divider colour, so with three items every cell uses
            // it.
            if(position <= 2) {
                divider1.setBackgroundColor(ctx.getResources().getColor(R.color.divider_light));
            }else {
                divider1.setBackgroundColor(ctx.getResources().getColor(R.color.divider));
            }
        }
    }
}
