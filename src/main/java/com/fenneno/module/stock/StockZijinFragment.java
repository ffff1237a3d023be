/*
 * Shows a stock's money flow: today's buy and sell order shares, net inflow figures and bars, the
 * main-fund bars for the last five days, and a reversed list of tick trades. doRequest cancels any
 * open subscriptions and then sends the requests, each tagged with a qid that qidHelper builds
 * from a fixed key. Replies come back as WebSocketEvent objects on the bus and are routed by qid
 * to setData, set5Day or setTick. Today's request is sent only after the dyna call has stored
 * junjia, because calcDan multiplies by it. onResume registers and requests; onPause unregisters
 * and cancels.
 */
package com.fenneno.module.stock;

import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.adapter.ListAdapter;
import com.android.frame.base.BaseActivity;
import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.android.frame.view.ListViewCompat;
import com.fenneno.app.R;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.app.widget.BarView;
import com.fenneno.app.widget.SpanBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import service.dzh.DzhApi;
import service.dzh.DzhConsts;
import service.dzh.model.BaseResp;
import service.dzh.model.DynaResp;
import service.dzh.model.L2Stat;
import service.dzh.model.L2StatBean;
import service.dzh.model.QidHelper;
import service.dzh.model.Tick;
import service.dzh.model.TickBean;

public class StockZijinFragment extends BaseFragment {
    public static final String TAG = StockZijinFragment.class.getSimpleName();
    /**
     * Stock identifier from the arguments bundle. It is passed to every request, so the fragment
     * must be built through newInstance.
     */
    String obj;

    /**
     * Builds the qid for each key. The same key is used to send a request, cancel it, and match
     * its replies in onEvent.
     */
    QidHelper qidHelper = new QidHelper(TAG);
    Subscription dynaSub;
    /**
     * Shared by every TickHolder row. Tick times are in seconds, so they are multiplied by 1000
     * before formatting.
     */
    SimpleDateFormat df_min = new SimpleDateFormat("HH:mm:ss");

    private BarView bar1;
    private BarView bar2;
    private BarView bar3;
    private BarView bar4;
    private LinearLayout ll5days;
    private TextView in;
    private TextView out;
    private TextView inOut;
    private TextView in0;
    private TextView out0;
    private TextView in1;
    private TextView out1;
    private TextView in2;
    private TextView out2;
    private TextView in3;
    private TextView out3;

    private ListViewCompat listView;
    ListAdapter<Tick.TickData> mAdapter;

    public static StockZijinFragment newInstance(String obj) {
        StockZijinFragment fragment = new StockZijinFragment();

        Bundle bundle = new Bundle();
        bundle.putString("obj", obj);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_stock_zijin;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        obj = getArguments().getString("obj");
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        in = (TextView) findViewById(R.id.in);
        out = (TextView) findViewById(R.id.out);
        inOut = (TextView) findViewById(R.id.in_out);

        in0 = (TextView) findViewById(R.id.in0);
        out0 = (TextView) findViewById(R.id.out0);

        in1 = (TextView) findViewById(R.id.in1);
        out1 = (TextView) findViewById(R.id.out1);

        in2 = (TextView) findViewById(R.id.in2);
        out2 = (TextView) findViewById(R.id.out2);

        in3 = (TextView) findViewById(R.id.in3);
        out3 = (TextView) findViewById(R.id.out3);


        bar1 = (BarView) findViewById(R.id.bar1);
        bar2 = (BarView) findViewById(R.id.bar2);
        bar3 = (BarView) findViewById(R.id.bar3);
        bar4 = (BarView) findViewById(R.id.bar4);
        ll5days = (LinearLayout) findViewById(R.id.ll_5days);

        listView = (ListViewCompat) findViewById(R.id.list_view);
        // The factory gives each list row its own TickHolder, which keeps that row's four
        // TextViews.
        mAdapter = new ListAdapter<>(() -> new TickHolder());
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregistration in onPause, so replies update the views only
        // while the fragment is resumed.
        BusProvider.getInstance().register(this);
        doRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        cancel();
    }

    void cancel() {
        // Only the dyna call is an Rx subscription. The other three are cancelled by qid, using
        // the same keys doRequest requests them under.
        if (dynaSub != null) dynaSub.unsubscribe();
        //取消当日资金流向
        DzhConsts.dzh_cancel(qidHelper.getQid("l2stat"));
        //取消历史5日资金流向
        DzhConsts.dzh_cancel(qidHelper.getQid("l2stat_day2"));
        //取消分笔
        DzhConsts.dzh_cancel(qidHelper.getQid("zjl_tick"));
    }

    @Override
    public void doRequest() {
        // Cancelling first keeps a repeated call, such as the one triggered by event state 101,
        // from leaving earlier requests running under the same qids.
        cancel();
        //获取分笔
        DzhConsts.dzh_quote_tick(obj, 1, qidHelper.getQid("zjl_tick"));
        //获取五日资金流向
        DzhConsts.dzh_l2stat_day2(obj, -10, 10, 0, qidHelper.getQid("l2stat_day2"));
        dynaSub = DzhApi.getApi(getApplication()).getDyna(obj).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                            DynaResp dyna = (DynaResp) o;
                            // Every level of the reply must be non-null and the list must be
                            // non-empty. Otherwise junjia stays unchanged and today's money-flow
                            // request is never sent on this pass.
                            if (dyna != null && dyna.getData() != null && dyna.getData().getRepDataQuoteDynaSingle() != null && dyna.getData().getRepDataQuoteDynaSingle().size() > 0 && dyna.getData().getRepDataQuoteDynaSingle().get(0) != null && dyna.getData().getRepDataQuoteDynaSingle().get(0).getData() != null) {
                                junjia = dyna.getData().getRepDataQuoteDynaSingle().get(0).getData().getJunJia();
                                // 拿到均价后再请求当日资金流向
                                DzhConsts.dzh_l2stat_day(obj, -1, 1, 1, qidHelper.getQid("l2stat"));
                            }
                        }, throwable -> {
                            // Errors are only printed, so today's money-flow request is skipped
                            // whenever the dyna call fails.
                            throwable.printStackTrace();
                        }
                );
    }


    /**
     * MAIN thread mode lets the setData, set5Day and setTick calls touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            // State 101 repeats every request, including the cancel-then-resend steps.
            case 101:
                doRequest();
                break;
            case 102:
                try {
                    // The reply is parsed once only to read its Qid, then parsed again by the
                    // matching bean. A reply whose Qid matches no key is ignored.
                    BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);

                    if (dzh.Qid.equals(qidHelper.getQid("l2stat"))) {
                        L2StatBean bean = new L2StatBean(1);
                        bean.parseL2Stat(event.getData());
                        setData(bean);
                    } else if (dzh.Qid.equals(qidHelper.getQid("l2stat_day2"))) {
                        L2StatBean bean = new L2StatBean(0);
                        bean.parseL2Stat(event.getData());
                        set5Day(bean);
                    } else if (dzh.Qid.equals(qidHelper.getQid("zjl_tick"))) {
                        TickBean tickBean = new TickBean();
                        tickBean.parseTick(event.getData());
                        setTick(tickBean);
                    }
                } catch (Exception e) {
                    // Parse errors, including a null Qid, are logged here and go no further, so
                    // one bad reply does not stop later events.
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }

    public void setTick(TickBean event) {
        // The table is updated only when there are at least two ticks. A reply with one or none
        // leaves the previous rows on screen.
        if (event != null && event.getTick() != null
                && event.getTick().getData() != null
                && event.getTick().getData().size() > 1) {

            List<Tick.TickData> tmpList = event.getTick()
                    .getData();
            mAdapter.getDataList().clear();
            // Copies the ticks from last to first, so the list shows the last entry of the reply
            // at the top.
            for (int i = tmpList.size() - 1; i >= 0; i--) {
                mAdapter.getDataList().add(tmpList.get(i));
            }
            mAdapter.notifyDataSetChanged();
        }
    }


    void set5Day(L2StatBean bean) {
        if (bean != null && bean.getL2Stat() != null
                && bean.getL2Stat().getData() != null
                && bean.getL2Stat().getData().size() != 0) {

            List<L2Stat.StatData> tmpList = bean.getL2Stat().getData();

            // Reversing changes the bean's own list in place. The loop below therefore reads the
            // last five entries of the reply, newest first if the reply is in time order.
            Collections.reverse(tmpList);
            List<L2Stat.StatData> dataList = new ArrayList<>();
            long max = 0;
            for (int i = 0; i < tmpList.size() && i < 5; i++) {
                L2Stat.StatData data = tmpList.get(i);
                // Inserting each entry at index 0 puts the chosen entries back in their original
                // order. For a reply d1..d7, the reversed list is d7..d1, the loop takes d7, d6,
                // d5, d4, d3, and dataList ends as d3, d4, d5, d6, d7.
                dataList.add(0, data);
                long zje = data.getZhuLiZiJinE();
                if (Math.abs(zje) > max) max = Math.abs(zje);
            }
            // The largest absolute amount is scaled by 10000, the same divisor used for each bar
            // value, so every bar shares one symmetric scale. A peak of -3,520,000 gives max 352.
            max = max / 10000;
            SimpleDateFormat df = new SimpleDateFormat("MM-dd");

            for (int i = 0; i < dataList.size() && i < 5; i++) {
                L2Stat.StatData data = dataList.get(i);
                // This assumes the first five children of ll_5days are BarViews. With fewer than
                // five entries, the extra bars keep whatever they showed before.
                BarView barView = (BarView) ll5days.getChildAt(i);
                barView.setMax(max, 0);
                barView.setLabel(df.format(data.getShiJian() * 1000L));
                // Integer division truncates toward zero. For example, 15,000 becomes 1 and
                // -15,000 becomes -1.
                int fval = (int) (data.getZhuLiZiJinE() / 10000);
                barView.setValue(fval);
            }
        }
    }

    void setData(L2StatBean bean) {
        if (bean != null && bean.getL2Stat() != null
                && bean.getL2Stat().getData() != null
                && bean.getL2Stat().getData().size() != 0) {
        } else {
            return;
        }

        L2Stat l2Stat = bean.getL2Stat();

        //买卖单比例
        int bili[] = {l2Stat.getMaiRuTeDaDanBiLi(), l2Stat.getMaiRuDaDanBiLi(),
                l2Stat.getMaiRuZhongDanBiLi(), l2Stat.getMaiRuXiaoDanBiLi(),
                l2Stat.getMaiChuTeDaDanBiLi(), l2Stat.getMaiChuDaDanBiLi(),
                l2Stat.getMaiChuZhongDanBiLi(), l2Stat.getMaiChuXiaoDanBiLi()
        };

        //买卖委托
        long dan[] = {
                l2Stat.getWeiTuoMaiRu(), l2Stat.getWeiTuoMaiRu(),
                l2Stat.getWeiTuoMaiRu(), l2Stat.getWeiTuoMaiRu(),
                l2Stat.getWeiTuoMaiChu(), l2Stat.getWeiTuoMaiChu(),
                l2Stat.getWeiTuoMaiChu(), l2Stat.getWeiTuoMaiChu()
        };

        TextView tvs[] = {
                in0,
                in1,
                in2,
                in3,
                out0,
                out1,
                out2,
                out3};

        int zjl[] = new int[8];
        for (int i = 0; i < 8; i++) {
            // The second setText replaces the first, so each label shows the ratio as a percent. A
            // ratio of 253 is shown as 25.30%. zjl is still used for the bars.
            zjl[i] = calcDan(bili[i], dan[i]);
            tvs[i].setText(String.valueOf(zjl[i]));
            tvs[i].setText(String.format("%.2f%%", bili[i] / 10f));
        }

        long inZl = l2Stat.getDaDanLiuRuJinE()/10000;
        long outZl = l2Stat.getDaDanLiuChuJinE()/10000 ;
        // Both amounts are truncated by dividing by 10000 before subtracting, so the net figure is
        // the difference of the two truncated values.
        long inJin = inZl - outZl;
        in.setText(inZl + "");
        out.setText(outZl + "");
        // A plus sign is added only when the net is above zero; a negative value already carries
        // its minus sign. Zero shows as "0" and is coloured RED, because only a negative net gets
        // GREEN.
        inOut.setText((inJin > 0 ? "+" : "") + String.valueOf(inJin));
        inOut.setTextColor(inJin < 0 ? BaseActivity.GREEN : BaseActivity.RED);


        int io[] = new int[4];
        BarView bars[] = {bar1, bar2, bar3, bar4};
        String labels[] = {"净超大", "净大单", "净中单", "净小单"};

        int max = 0;
        for (int i = 0; i < 4; i++) {
            // Each bar is one buy category minus its matching sell category, four entries apart in
            // zjl.
            io[i] = zjl[i] - zjl[i + 4];
            // Using the largest absolute net as the shared maximum draws the four bars on one
            // scale. For nets 120, -300, 40 and 10, max is 300.
            if (Math.abs(io[i]) > max) max = Math.abs(io[i]);
        }

        for (int i = 0; i < 4; i++) {
            bars[i].setMax(max, 0);
            bars[i].setLabel(labels[i]);
            bars[i].setValue(io[i]);
        }
    }

    /**
     * Set by the dyna reply in doRequest. It stays 0 until then, which makes every calcDan result
     * 0.
     */
    float junjia;

    int calcDan(int bili, long dan) {
        // Divides the ratio by 1000 to get a fraction, then multiplies by the order count and the
        // price, and the cast truncates. For example, dan 10000, bili 250 and junjia 12.5 give
        // 10000 × 0.25 × 12.5 = 31250.
        return (int) (dan * (bili / 1000f) * junjia);
    }

    class TickHolder extends ListAdapter.ViewHolderBase<Tick.TickData> {
        TextView time;
        TextView jia;
        TextView liang;
        TextView bishu;

        @Override
        public View createView(LayoutInflater inflater) {
            // The row is inflated without a parent. The view fields are bound once here and reused
            // by showData each time the row is recycled.
            View convertView = inflater.inflate(R.layout.item_zjl_tick,
                    null);
            time = (TextView) convertView.findViewById(R.id.time);
            jia = (TextView) convertView.findViewById(R.id.jia);
            liang = (TextView) convertView.findViewById(R.id.liang);
            bishu = (TextView) convertView.findViewById(R.id.bishu);
            return convertView;
        }

        @Override
        public void showData(View convertView, int position,
                             Tick.TickData item) {
            time.setText(df_min.format(item.getShiJian() * 1000L));
            SpanBuilder builder = new SpanBuilder();
            builder.append(
                    "" + String.format("%.2f", item.getChengJiaoJia()));
            // Direction 0 appends a green down arrow and direction 1 appends a red up arrow. Any
            // other value shows the price with no arrow.
            if (item.getMaiMaiFangXiang() == 0) {
                builder.append("▼", new ForegroundColorSpan(BaseActivity.GREEN));
            } else if (item.getMaiMaiFangXiang() == 1) {
                builder.append("▲", new ForegroundColorSpan(BaseActivity.RED));
            }
            jia.setText(builder);
            liang.setText("" + item.getDanCiChengJiaoLiang());
            bishu.setText(StockUtil.coverUnitNo(item.getDanCiChengJiaoDanBiShu()));
        }
    }

}
