/*
 * Shows a US market page with three index quotes in a grid and three six-row stock lists, all
 * filled from server push messages. The constructor seeds each adapter with fixed rows, so later
 * updates only overwrite those rows in place. requestData subscribes to the index quotes and
 * fetches the stock groups over REST, then subscribes to each group sorted by ZhangFu. Pushes
 * arrive through the event bus in onEvent, which routes each reply to one adapter by comparing its
 * Qid with the four qidHelper keys. Pause cancels all four subscriptions, and resume, reconnect or
 * pull-to-refresh requests them again.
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
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataResp;
import service.dzh.model.StkDataResp.StkData.RepDataStkData;
import service.dzh.model.Stock;

public class QuoteUSFragment extends BaseFragment
{
    private static final String TAG = QuoteUSFragment.class.getSimpleName();

    ProgressLayout progressLayout;
    GridViewCompat gv_quote;
    PtrClassicFrameLayout mPtrFrame;
    ScrollView scrollView;
    boolean paused;
    ListViewCompat lvc_zgg;
    ListViewCompat lvc_mgkjg;
    ListViewCompat lvc_dzcfg;
    /**
     * Each request is tagged with the Qid for one of four keys ("quote", "CN", "DJ", "TECH"), and
     * onEvent uses the same keys to pick the adapter for a reply.
     */
    QidHelper qidHelper = new QidHelper(QuoteUSFragment.TAG);
    /**
     * The order here fixes the grid order, which must match the display names in
     * QuoteHolder.showData: position 0 is IXDJIA, 1 is IXNDX, 2 is IXSPX.
     */
    final String[] quoteCode = {"IXDJIA", "IXNDX", "IXSPX"};
    /**
     * Holds the stock groups from the REST call under the keys "CN", "TECH" and "DJ". putAll only
     * adds or replaces entries, so groups from an earlier successful call stay if a later response
     * leaves them out.
     */
    final Map<String, List<Stock>> quote = new HashMap<>();
    /**
     * Keeps the latest index data by Obj code and is never cleared, so an index that is missing
     * from one push keeps its last values.
     */
    Map<String, RepDataStkData> map = new HashMap<>();

    /**
     * Field initializers run before the constructor body, so the four adapters already exist even
     * though they are declared below. This seeds three index rows whose Obj is the code that
     * pushes are matched on, plus six empty rows per list.
     */
    public QuoteUSFragment()
    {
        for (int i = 0; i < quoteCode.length; i++)
        {
            quoteAdapter.getDataList().add(new RepDataStkData(quoteCode[i]));
        }

        // The empty Obj marks a row as a placeholder. List click handlers ignore such rows, and
        // ListHolder leaves them blank until a push fills them.
        for (int i = 0; i < 6; i++)
        {
            zggAdapter.getDataList().add(new RepDataStkData(""));
        }

        for (int i = 0; i < 6; i++)
        {
            mgkjgAdapter.getDataList().add(new RepDataStkData(""));
        }

        for (int i = 0; i < 6; i++)
        {
            dzcfgAdapter.getDataList().add(new RepDataStkData(""));
        }
    }

    /**
     * The grid adapter for the three index rows. Its items are updated in place by Obj match in
     * onEvent.
     */
    ListAdapter<RepDataStkData> quoteAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>()
    {
        @Override
        public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder()
        {
            return new QuoteHolder();
        }
    });

    /**
     * The list adapter for the CN group. It is filled by position from the "CN" reply.
     */
    ListAdapter<RepDataStkData> zggAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>()
    {
        @Override
        public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder()
        {
            return new ListHolder();
        }
    });


    /**
     * The list adapter for the TECH group. It is filled from the "TECH" reply, which falls into
     * the final else branch in onEvent.
     */
    ListAdapter<RepDataStkData> mgkjgAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>()
    {
        @Override
        public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder()
        {
            return new ListHolder();
        }
    });

    /**
     * The list adapter for the DJ group. It is filled from the "DJ" reply.
     */
    ListAdapter<RepDataStkData> dzcfgAdapter = new ListAdapter<>(new ListAdapter.ViewHolderCreator<RepDataStkData>()
    {
        @Override
        public ListAdapter.ViewHolderBase<RepDataStkData> createViewHolder()
        {
            return new ListHolder();
        }
    });

    @Override
    public int getContainerViewId()
    {
        return R.layout.fragment_quote_us;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState)
    {
        progressLayout = (ProgressLayout) view.findViewById(R.id.progressLayout);

        gv_quote = (GridViewCompat) view.findViewById(R.id.gv_quote);
        gv_quote.setAdapter(quoteAdapter);
        gv_quote.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // No empty check is needed, because every grid row keeps its index code in Obj
                // from the constructor onward.
                StockActivity.start(getActivity(), quoteAdapter.getDataList().get(position).getZhongWenJianCheng(), quoteAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_zgg = (ListViewCompat) view.findViewById(R.id.lvc_zgg);
        lvc_zgg.setAdapter(zggAdapter);
        lvc_zgg.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // This skips placeholder rows that no push has filled yet, so no empty code
                // reaches StockActivity.
                if (TextUtils.isEmpty(zggAdapter.getDataList().get(position).getObj()))
                {
                    return;
                }
                StockActivity.start(getActivity(), zggAdapter.getDataList().get(position).getZhongWenJianCheng(), zggAdapter.getDataList().get(position).getObj(), 2);
            }
        });


        lvc_mgkjg = (ListViewCompat) view.findViewById(R.id.lvc_mgkjg);
        lvc_mgkjg.setAdapter(mgkjgAdapter);
        lvc_mgkjg.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (TextUtils.isEmpty(mgkjgAdapter.getDataList().get(position).getObj()))
                {
                    return;
                }
                StockActivity.start(getActivity(), mgkjgAdapter.getDataList().get(position).getZhongWenJianCheng(), mgkjgAdapter.getDataList().get(position).getObj(), 2);
            }
        });

        lvc_dzcfg = (ListViewCompat) view.findViewById(R.id.lvc_dzcfg);
        lvc_dzcfg.setAdapter(dzcfgAdapter);
        lvc_dzcfg.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (TextUtils.isEmpty(dzcfgAdapter.getDataList().get(position).getObj()))
                {
                    return;
                }
                StockActivity.start(getActivity(), dzcfgAdapter.getDataList().get(position).getZhongWenJianCheng(), dzcfgAdapter.getDataList().get(position).getObj(), 2);
            }
        });
        // The cast to TextView works because each of the three views that use this listener is a
        // text view. The clicked view's id and label are passed on, so one listener serves all
        // three "more" links.
        View.OnClickListener more = v -> QuoteActivity.start(getActivity(), v.getId(), ((TextView) v).getText());
        view.findViewById(R.id.tv_quote_us_zhonggai).setOnClickListener(more);
        view.findViewById(R.id.tv_quote_us_tech).setOnClickListener(more);
        view.findViewById(R.id.tv_quote_us_daozhi).setOnClickListener(more);
        // 下拉刷新

        scrollView = (ScrollView) view.findViewById(service.dzh.R.id.scroll);

        // scrollView is assigned first because checkCanDoRefresh needs it. It allows a pull only
        // when the scroll content is at its top.
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        // Turns off pull-to-refresh during a horizontal drag, so a sideways swipe does not start a
        // refresh.
        mPtrFrame.disableWhenHorizontalMove(true);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler()
        {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame)
            {
                // Old subscriptions are cancelled before new ones are sent, so a refresh does not
                // stack a second stream on each Qid.
                cancel();
                requestData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)
            {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, scrollView, header);
            }
        });

        // The first load runs through this auto refresh, not through onResume, because paused
        // starts false and the first resume skips requestData.
        mPtrFrame.autoRefresh();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Register here and unregister in onPause, so that pushes update views only while the
        // fragment is visible.
        BusProvider.getInstance().register(this);
        // Data is requested again only after a real pause. The first resume after initView relies
        // on autoRefresh.
        if (paused)
        {
            paused = false;
            requestData();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        // Stop the server pushes while the fragment is paused. They are requested again on
        // resume, on reconnect (state 101) or on a pull-to-refresh.
        paused = true;
        cancel();
    }

    /**
     * Cancels by Qid all four subscriptions that requestData can open. Call it before requestData,
     * as onRefreshBegin does, so the old streams do not keep running.
     */
    public void cancel()
    {
        DzhConsts.dzh_cancel(qidHelper.getQid("quote"));
        DzhConsts.dzh_cancel(qidHelper.getQid("CN"));
        DzhConsts.dzh_cancel(qidHelper.getQid("DJ"));
        DzhConsts.dzh_cancel(qidHelper.getQid("TECH"));
    }


    /**
     * 请求指数行情，并获取各分类股票列表后按涨幅排序订阅
     */
    public void requestData()
    {
        // The index subscription goes out right away, without waiting for the REST call, so the
        // grid can fill even if the group lookup fails.
        DzhConsts.dzh_stkdata(StockUtil.formatCode(quoteCode), 0, 1, qidHelper.getQid("quote"));
        // The REST call runs on the io scheduler and its callbacks run on the main thread, because
        // they touch mPtrFrame and progressLayout.
        StockApi.defaultService(getApplication()).quote("us").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1()
        {
            @Override
            public void call(Object o)
            {
                // If the response is null, the groups from an earlier call are kept and still
                // subscribed below.
                Map<String, List<Stock>> resp = (Map<String, List<Stock>>) o;
                if (resp != null)
                    quote.putAll(resp);
                //热点中概股：中概互联,美国科技股
                DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("CN")), "ZhangFu", true, 0, 1, qidHelper.getQid("CN"));
                DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("TECH")), "ZhangFu", true, 0, 1, qidHelper.getQid("TECH"));
                DzhConsts.dzh_stkdata_orderby(StockUtil.formatCode(quote.get("DJ")), "ZhangFu", true, 0, 1, qidHelper.getQid("DJ"));
            }
        }, new Action1()
        {
            @Override
            public void call(Object o)
            {
                // The stack trace is logged and the pull header is released, but progressLayout is
                // not switched to content here. A later 102 push still switches it.
                Trace.e((Throwable) o);
                mPtrFrame.refreshComplete();
            }
        }, new Action0()
        {
            @Override
            public void call()
            {
                // This runs only when the call completes without error. The error action above
                // logs and ends the refresh.
                progressLayout.showContent();
                mPtrFrame.refreshComplete();
            }
        });

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event)
    {
        switch (event.getState())
        {
            // After a reconnect, every subscription is sent again, because the connection did not
            // keep the old ones.
            case 101:// 已连接成功
            {
                requestData();
                break;
            }
            case 102:// 数据返回
            {
                // This runs for any data message, even one with an error code or one that fails to
                // parse, so the loading state clears on the first push.
                progressLayout.showContent();
                try
                {
                    // The reply is parsed twice. BaseResp gives the Err code and Qid needed to
                    // route it, then the full StkDataResp is parsed only for a Qid this fragment
                    // knows.
                    BaseResp resp = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    if (resp.Err == 0)
                    {
                        if (resp.Qid.equals(qidHelper.getQid("quote")))
                        {
                            StkDataResp stkDataResp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            for (RepDataStkData data : stkDataResp.getData().getRepDataStkData())
                            {
                                // The pushed rows are merged into the map first, so a push that
                                // carries only some of the indexes still leaves the others with
                                // their last values.
                                map.put(data.getObj(), data);
                            }

                            // Rows are matched by Obj code, not by position, so the order of a
                            // reply does not matter. For example, if a reply lists IXSPX first,
                            // its values still go to grid position 2.
                            for (RepDataStkData item : quoteAdapter.getDataList())
                            {
                                RepDataStkData data = map.get(item.getObj());
                                if(data != null)
                                {
                                    item.setObj(data.getObj());
                                    item.setShiFouTingPai(data.getShiFouTingPai());
                                    item.setZhangFu(data.getZhangFu());
                                    item.setZuiXinJia(data.getZuiXinJia());
                                    item.setZhangDie(data.getZhangDie());
                                    item.setZhongWenJianCheng(data.getZhongWenJianCheng());
                                }
                            }

                            quoteAdapter.notifyDataSetChanged();
                        } else if (resp.Qid.equals(qidHelper.getQid("CN")) || resp.Qid.equals(qidHelper.getQid("DJ")) || resp.Qid.equals(qidHelper.getQid("TECH")))
                        {
                            StkDataResp stkDataResp = JsonUtil.fromJson(event.getData(), StkDataResp.class);
                            ListAdapter<RepDataStkData> mAdapter;
                            // The routing is CN to zggAdapter, DJ to dzcfgAdapter, and the
                            // remaining TECH Qid to mgkjgAdapter.
                            if (resp.Qid.equals(qidHelper.getQid("CN")))
                            {
                                mAdapter = zggAdapter;
                            } else if (resp.Qid.equals(qidHelper.getQid("DJ")))
                            {
                                mAdapter = dzcfgAdapter;
                            } else
                            {
                                mAdapter = mgkjgAdapter;
                            }

                            if (stkDataResp != null && stkDataResp.getData() != null && stkDataResp.getData().getRepDataStkData() != null)
                            {
                                // Rows are copied by position, up to the six seeded rows. With
                                // eight rows in the reply, only the first six are shown. With
                                // four, rows 4 and 5 keep whatever they held before.
                                for (int i = 0; i < mAdapter.getDataList().size(); i++)
                                {
                                    // This guard stops an IndexOutOfBounds error when the reply
                                    // holds fewer rows than the adapter.
                                    if (i < stkDataResp.getData().getRepDataStkData().size())
                                    {
                                        mAdapter.getDataList().get(i).setObj(stkDataResp.getData().getRepDataStkData().get(i).getObj());
                                        mAdapter.getDataList().get(i).setShiFouTingPai(stkDataResp.getData().getRepDataStkData().get(i).getShiFouTingPai());
                                        mAdapter.getDataList().get(i).setZhangFu(stkDataResp.getData().getRepDataStkData().get(i).getZhangFu());
                                        mAdapter.getDataList().get(i).setZuiXinJia(stkDataResp.getData().getRepDataStkData().get(i).getZuiXinJia());
                                        mAdapter.getDataList().get(i).setZhangDie(stkDataResp.getData().getRepDataStkData().get(i).getZhangDie());
                                        mAdapter.getDataList().get(i).setZhongWenJianCheng(stkDataResp.getData().getRepDataStkData().get(i).getZhongWenJianCheng());
                                    }
                                }

                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e)
                {
                    // Parse errors and unexpected nulls, such as a null Qid, are logged and
                    // dropped here, so one bad message cannot crash the fragment.
                    Trace.e(TAG, "", e);
                }
                break;
            }
        }
    }

    /**
     * Draws one index cell in the grid. Its name comes from a fixed array by position, not from
     * the pushed data.
     */
    public class QuoteHolder extends ListAdapter.ViewHolderBase<RepDataStkData>
    {
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangdie;
        TextView tv_zhangfu;
        View divider1;
        View divider2;

        @Override
        public View createView(LayoutInflater layoutInflater)
        {
            View view = layoutInflater.inflate(R.layout.layout_item_quote, null, false);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            tv_zhangdie = (TextView) view.findViewById(R.id.tv_zhangdie);
            divider1 = view.findViewById(R.id.divider1);
            divider2 = view.findViewById(R.id.divider2);
            // divider1 is always hidden in grid cells.
            divider1.setVisibility(View.GONE);

            return view;
        }

        @Override
        public void showData(View convertView, int position, RepDataStkData itemData)
        {
            // The names are looked up by position, so this array needs at least as many entries as
            // the grid has rows. It has three, matching quoteCode.
            String[] name = {"道琼斯", "纳斯达克", "标普500"};
            tv_name.setText(name[position]);
            StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangDie(), itemData.getShiFouTingPai(), "-");
            StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
            StockUtil.setColorText(tv_zhangdie, itemData.getZhangDie(), itemData.getShiFouTingPai(), "");

            // Hides the right divider on position 2, the last of the three grid cells, and shows
            // it on the others.
            if (position != 2 && position != 5)
            {
                divider2.setVisibility(View.VISIBLE);
            } else
            {
                divider2.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws one stock row in the three lists, with the tv_zhangdie column hidden.
     */
    public class ListHolder extends ListAdapter.ViewHolderBase<RepDataStkData>
    {
        TextView tv_name;
        TextView tv_zuixinjia;
        TextView tv_zhangfu;

        @Override
        public View createView(LayoutInflater layoutInflater)
        {
            View view = layoutInflater.inflate(R.layout.layout_item_quote_template, null, false);

            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_zuixinjia = (TextView) view.findViewById(R.id.tv_zuixinjia);
            tv_zhangfu = (TextView) view.findViewById(R.id.tv_zhangfu);
            view.findViewById(R.id.tv_zhangdie).setVisibility(View.GONE);

            return view;
        }

        @Override
        public void showData(View convertView, int position, RepDataStkData itemData)
        {
            // Placeholder rows with an empty Obj are left as inflated, with no name or price,
            // until a push gives them a code.
            if (!TextUtils.isEmpty(itemData.getObj()))
            {
                tv_name.setText(itemData.getZhongWenJianCheng());
                StockUtil.setZuiXinJiaText(tv_zuixinjia, itemData.getZuiXinJia(), itemData.getZhangFu(), itemData.getShiFouTingPai(), "-");
                StockUtil.setZhangfuText(tv_zhangfu, itemData.getZhangFu(), itemData.getShiFouTingPai());
            }
        }
    }
}
