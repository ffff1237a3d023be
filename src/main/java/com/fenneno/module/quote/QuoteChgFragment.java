/*
 * Shows two 20-row stock ranking lists, lvc_fzzf for the FenZhongZhangFu5 queries and lvc_zdb for
 * the ZhangFu queries, fed by four websocket queries. requestData sends each query under a request
 * id from qidHelper. Replies come back as WebSocketEvent on the main thread through the event bus,
 * and onEvent matches each reply's Qid to pick the adapter and the half to overwrite: rows 0–9 for
 * the query sent with true, rows 10–19 for the one sent with false. The adapters are pre-filled
 * with placeholder rows so onEvent can update rows by index. The bus subscription and the queries
 * follow onResume and onPause, and pull-to-refresh cancels and re-sends the same four queries.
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
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;
import service.dzh.model.StkDataResp.StkData.RepDataStkData;

public class QuoteChgFragment extends BaseFragment implements View.OnClickListener {


    private static final String TAG = QuoteChgFragment.class.getSimpleName();

    /**
     * Bound to fzzfAdapter, whose rows are filled from the "5min1" and "5min2" replies.
     */
    ListViewCompat lvc_fzzf;

    /**
     * Bound to zdbAdapter, whose rows are filled from the "zhangdie1" and "zhangdie2" replies.
     */
    ListViewCompat lvc_zdb;

    PtrClassicFrameLayout mPtrFrame;
    ScrollView scrollView;

    ProgressLayout progressLayout;



    @Override
    public int getContainerViewId() {
        return R.layout.fragment_quote_chg;
    }

    /**
     * onEvent compares a reply's Qid with getQid(key) for the keys requestData used, so routing
     * works only while getQid gives the same id for the same key each time.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    Map<String, RepDataStkData> map = new HashMap<String, RepDataStkData>();

    /**
     * Its rows are the fixed RepDataStkData objects added in the constructor. onEvent changes
     * their fields and never replaces them.
     */
    ListAdapter<RepDataStkData> fzzfAdapter = new ListAdapter<RepDataStkData>(new ListAdapter.ViewHolderCreator<RepDataStkData>() {
        @Override
        public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder() {
            return new ListHolder();
        }
    });

    ListAdapter<RepDataStkData> zdbAdapter;

    /**
     * Both lists start at 20 rows. The empty Obj in each placeholder makes ListHolder.showData
     * skip that row until a reply fills it, and onEvent indexes rows 0–19 directly, so the row
     * count has to stay at 20.
     */
    public QuoteChgFragment() {

        // 20 placeholder rows: the first 10 filled by the ascending request, the rest by the descending one
        for (int i = 0; i < 20; i++) {
            fzzfAdapter.getDataList().add(new RepDataStkData(""));
        }

        zdbAdapter = new ListAdapter<RepDataStkData>(new ListAdapter.ViewHolderCreator<RepDataStkData>() {
            @Override
            public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder() {
                return new ListHolder();
            }
        });
        for (int i = 0; i < 20; i++) {
            zdbAdapter.getDataList().add(new RepDataStkData(""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);

        lvc_fzzf = (ListViewCompat) view.findViewById(R.id.lvc_fzzf);
        lvc_fzzf.setAdapter(fzzfAdapter);
        // The row's name and Obj are read from the adapter at click time. A row that no reply has
        // filled yet still holds the placeholder values.
        lvc_fzzf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                StockActivity.start(getActivity(), fzzfAdapter.getItem(position).getZhongWenJianCheng(), fzzfAdapter.getItem(position).getObj());
            }
        });


        lvc_zdb = (ListViewCompat) view.findViewById(R.id.lvc_zdb);
        lvc_zdb.setAdapter(zdbAdapter);
        lvc_zdb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                StockActivity.start(getActivity(), zdbAdapter.getItem(position).getZhongWenJianCheng(), zdbAdapter.getItem(position).getObj());
            }
        });
        view.findViewById(R.id.tv_quote_cn_zdf).setOnClickListener(this);
        view.findViewById(R.id.tv_quote_cn_zf5min).setOnClickListener(this);
        scrollView = (ScrollView)view.findViewById(R.id.scroll);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Pulls are ignored while the finger moves sideways, so horizontal gestures don't start a
        // refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // A refresh cancels the four outstanding queries before sending them again, so replies are
        // not doubled up under the same ids.
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // autoRefresh shows the header and calls onRefreshBegin, which sends the queries.
        // onEvent's refreshComplete hides the header again once a message arrives.
        mPtrFrame.autoRefresh();
    }

    /**
     * The clicked view's id becomes the QuoteActivity type, and its text becomes the title. Both
     * ids are in a case that QuoteActivity maps to QuoteListFragment.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_quote_cn_zdf:
            case R.id.tv_quote_cn_zf5min:
                QuoteActivity.start(getActivity(), v.getId(), ((TextView) v).getText());
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The fragment registers before requestData so that replies to those queries reach
        // onEvent.
        BusProvider.getInstance().register(this);
        requestData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // After unregistering, replies no longer reach this fragment, and cancel stops the four
        // queries on the server side.
        BusProvider.getInstance().unregister(this);
        cancel();
    }


    /**
     * It cancels by the same four keys requestData uses. A key added or renamed there has to
     * change here too.
     */
    public void cancel() {

        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie1"));

        DzhConsts.dzh_cancel(qidHelper.getQid("zhangdie2"));

        DzhConsts.dzh_cancel(qidHelper.getQid("5min1"));

        DzhConsts.dzh_cancel(qidHelper.getQid("5min2"));
    }

    /**
     * The two ZhangFu queries feed zdbAdapter and the two FenZhongZhangFu5 queries feed
     * fzzfAdapter. The boolean decides which half of the list a reply fills.
     */
    public void requestData() {


        DzhConsts.dzh_stkdata_gql("ZhangFu", true, 0, 10, 1, qidHelper.getQid("zhangdie1"));

        DzhConsts.dzh_stkdata_gql("ZhangFu", false, 0, 10, 1, qidHelper.getQid("zhangdie2"));

        DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", true, 0, 10, 1, qidHelper.getQid("5min1"));

        DzhConsts.dzh_stkdata_gql("FenZhongZhangFu5", false, 0, 10, 1, qidHelper.getQid("5min2"));
    }

    /**
     * Any state other than 101 and 102 is ignored. On 101 the queries are sent again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            case 101://建立
                requestData();
                break;
            case 102://收到消息
                // The loading view and the refresh header are cleared before parsing, so they end
                // even if the reply is an error or fails to parse.
                progressLayout.showContent();
                mPtrFrame.refreshComplete();
                try {
                    // The message is parsed once as BaseResp to read Err and Qid, and parsed again
                    // as StkDataResp only when Qid matches one of the four keys. Replies with a
                    // non-zero Err or an unknown Qid change nothing.
                    BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("5min1"))) {
                            StkDataResp r = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if (r != null && r.getData() != null && r.getData().getRepDataStkData() != null) {
                                // Up to 10 reply rows are read. A shorter list updates only the
                                // rows it holds, and the rest keep their old values.
                                for (int i = 0; i < 10 && i < r.getData().getRepDataStkData().size(); i++) {

                                    // ZhangFu and FenZhongZhangFu5 are stored swapped on purpose.
                                    // ListHolder shows getZhangFu(), so this list displays the
                                    // reply's FenZhongZhangFu5 value.
                                    fzzfAdapter.getItem(i).setObj(r.getData().getRepDataStkData().get(i).getObj());
                                    fzzfAdapter.getItem(i).setShiFouTingPai(r.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    fzzfAdapter.getItem(i).setZuiXinJia(r.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    fzzfAdapter.getItem(i).setZhangDie(r.getData().getRepDataStkData().get(i).getZhangDie());
                                    fzzfAdapter.getItem(i).setZhongWenJianCheng(r.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    fzzfAdapter.getItem(i).setZhangFu(r.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                    fzzfAdapter.getItem(i).setFenZhongZhangFu5(r.getData().getRepDataStkData().get(i).getZhangFu());
                                }
                                fzzfAdapter.notifyDataSetChanged();
                            }
                        } else if (dzh.Qid.equals(qidHelper.getQid("5min2"))) {
                            StkDataResp r = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if (r != null && r.getData() != null && r.getData().getRepDataStkData() != null) {
                                // getCount() is 20, so i - 10 runs from 0 to at most 9 over the
                                // reply list.
                                for (int i = 10; i < fzzfAdapter.getCount() && i - 10 < r.getData().getRepDataStkData().size(); i++) {

                                    // Reply item i - 10 goes into row i. For example, a 7-item
                                    // reply fills rows 10 to 16 from items 0 to 6, and rows 17 to
                                    // 19 keep their earlier values. The same swap as in the 5min1
                                    // branch applies here.
                                    fzzfAdapter.getItem(i).setObj(r.getData().getRepDataStkData().get(i - 10).getObj());
                                    fzzfAdapter.getItem(i).setShiFouTingPai(r.getData().getRepDataStkData().get(i - 10).getShiFouTingPai());
                                    fzzfAdapter.getItem(i).setZuiXinJia(r.getData().getRepDataStkData().get(i - 10).getZuiXinJia());
                                    fzzfAdapter.getItem(i).setZhangDie(r.getData().getRepDataStkData().get(i - 10).getZhangDie());
                                    fzzfAdapter.getItem(i).setZhongWenJianCheng(r.getData().getRepDataStkData().get(i - 10).getZhongWenJianCheng());
                                    fzzfAdapter.getItem(i).setZhangFu(r.getData().getRepDataStkData().get(i - 10).getFenZhongZhangFu5());
                                    fzzfAdapter.getItem(i).setFenZhongZhangFu5(r.getData().getRepDataStkData().get(i - 10).getZhangFu());
                                }
                                fzzfAdapter.notifyDataSetChanged();
                            }
                        } else if (dzh.Qid.equals(qidHelper.getQid("zhangdie1"))) {
                            StkDataResp r = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if (r != null && r.getData() != null && r.getData().getRepDataStkData() != null) {
                                for (int i = 0; i < 10 && i < r.getData().getRepDataStkData().size(); i++) {

                                    // Unlike the 5min branches, ZhangFu and FenZhongZhangFu5 are
                                    // copied straight across, so this list displays the reply's
                                    // ZhangFu.
                                    zdbAdapter.getItem(i).setObj(r.getData().getRepDataStkData().get(i).getObj());
                                    zdbAdapter.getItem(i).setShiFouTingPai(r.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                    zdbAdapter.getItem(i).setZuiXinJia(r.getData().getRepDataStkData().get(i).getZuiXinJia());
                                    zdbAdapter.getItem(i).setZhangDie(r.getData().getRepDataStkData().get(i).getZhangDie());
                                    zdbAdapter.getItem(i).setZhongWenJianCheng(r.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    zdbAdapter.getItem(i).setZhangFu(r.getData().getRepDataStkData().get(i).getZhangFu());
                                    zdbAdapter.getItem(i).setFenZhongZhangFu5(r.getData().getRepDataStkData().get(i).getFenZhongZhangFu5());
                                }
                                zdbAdapter.notifyDataSetChanged();
                            }
                        } else if (dzh.Qid.equals(qidHelper.getQid("zhangdie2"))) {
                            StkDataResp r = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            if (r != null && r.getData() != null && r.getData().getRepDataStkData() != null) {
                                for (int i = 10; i < zdbAdapter.getCount() && i - 10 < r.getData().getRepDataStkData().size(); i++) {

                                    // Fills rows 10 to 19 with the same offset as the 5min2
                                    // branch, copying the fields without swapping.
                                    zdbAdapter.getItem(i).setObj(r.getData().getRepDataStkData().get(i - 10).getObj());
                                    zdbAdapter.getItem(i).setShiFouTingPai(r.getData().getRepDataStkData().get(i - 10).getShiFouTingPai());
                                    zdbAdapter.getItem(i).setZuiXinJia(r.getData().getRepDataStkData().get(i - 10).getZuiXinJia());
                                    zdbAdapter.getItem(i).setZhangDie(r.getData().getRepDataStkData().get(i - 10).getZhangDie());
                                    zdbAdapter.getItem(i).setZhongWenJianCheng(r.getData().getRepDataStkData().get(i - 10).getZhongWenJianCheng());
                                    zdbAdapter.getItem(i).setZhangFu(r.getData().getRepDataStkData().get(i - 10).getZhangFu());
                                    zdbAdapter.getItem(i).setFenZhongZhangFu5(r.getData().getRepDataStkData().get(i - 10).getFenZhongZhangFu5());
                                }
                                zdbAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Parse failures end up here. Nothing is shown to the user, and the affected
                    // rows keep their old values.
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }


    /**
     * Every row in both lists uses this holder, so the two lists look the same and differ only in
     * which value was stored as ZhangFu.
     */
    public class ListHolder extends com.android.frame.adapter.ListAdapter.ViewHolderBase<RepDataStkData> {


        TextView tv_name, tv_zuixinjia, tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater) {

            View view = layoutInflater.inflate(R.layout.layout_item_quote_template, null, false);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            // The zhang-die column in the shared item layout is hidden. Only name, price and
            // ZhangFu are shown.
            view.findViewById(R.id.tv_zhangdie).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void showData(View convertView, int position, RepDataStkData itemData) {

            // Placeholder rows, whose Obj is empty, are skipped, so their views keep whatever text
            // they already hold.
            if(!TextUtils.isEmpty(itemData.getObj())) {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), 0, "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), 0);
            }
        }
    }
}
