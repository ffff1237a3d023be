/*
 * Shows a detail panel of quote fields for one security, filled from a StkDataDetail snapshot
 * passed in through the fragment arguments. newInstance stores the snapshot and a QidHelper in the
 * Bundle, onCreate reads them back, and initView binds the text views and then renders them
 * through setValues. While the fragment is resumed it is registered on the event bus, and a
 * websocket message whose Qid matches this helper's quote id triggers another render.
 */
package com.fenneno.module.stock;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.fenneno.app.R;
import com.fenneno.app.utils.StockUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.dzh.model.BaseResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataDetail;

public class StockMoreFragment extends BaseFragment {
    public static final String TAG = StockMoreFragment.class.getSimpleName();

    StkDataDetail stkData;
    /**
     * Replaced in onCreate by the helper passed through the arguments; this initial value applies
     * only before that.
     */
    QidHelper qidHelper = new QidHelper(toString());

    private TextView highPrice;//最高价
    private TextView lowPrice;//最低价
    private TextView limitUpText;//涨停
    private TextView limitDownText;//跌停
    private TextView innerVolume;//内盘
    private TextView outerVolume;//外盘
    private TextView turnoverAmount;//成交额
    private TextView amplitude;//振幅
    private TextView orderRatio;//委比
    private TextView volumeRatio;//量比
    private TextView floatMarketValue;//流通值
    private TextView totalMarketValue;//总市值
    private TextView peRatio;//市盈率
    private TextView pbRatio;//市净率
    private TextView earningsPerShare;//每股盈余
    private TextView bookValuePerShare;//每股净资产
    private TextView totalShares;//总股本
    private TextView floatShares;//流通股
    private TextView averagePrice;//均价
    private TextView turnoverRate;//换手
    private TextView openPrice;//开盘
    private TextView volume;//成交量


    /**
     * Both objects go into the arguments as Serializable so they are restored when the fragment is
     * recreated; onCreate is the only reader of the keys qid and stkData.
     */
    public static StockMoreFragment newInstance(QidHelper qidHelper, StkDataDetail stkData) {
        StockMoreFragment fragment = new StockMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("qid", qidHelper);
        bundle.putSerializable("stkData", stkData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.dialog_stockmore;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set here, so the fragment should be created through newInstance.
        qidHelper = (QidHelper) getArguments().getSerializable("qid");
        stkData = (StkDataDetail) getArguments().getSerializable("stkData");
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        highPrice = (TextView) findViewById(R.id.zg);
        lowPrice = (TextView) findViewById(R.id.zd);
        limitUpText = (TextView) findViewById(R.id.zt);
        limitDownText = (TextView) findViewById(R.id.dt);
        innerVolume = (TextView) findViewById(R.id.np);
        outerVolume = (TextView) findViewById(R.id.wp);
        turnoverAmount = (TextView) findViewById(R.id.cje);
        amplitude = (TextView) findViewById(R.id.zf);
        orderRatio = (TextView) findViewById(R.id.wb);
        volumeRatio = (TextView) findViewById(R.id.lb);
        floatMarketValue = (TextView) findViewById(R.id.ltz);
        totalMarketValue = (TextView) findViewById(R.id.zsz);
        peRatio = (TextView) findViewById(R.id.syl);
        pbRatio = (TextView) findViewById(R.id.sjl);
        earningsPerShare = (TextView) findViewById(R.id.mgsy);
        bookValuePerShare = (TextView) findViewById(R.id.mgjzc);
        totalShares = (TextView) findViewById(R.id.zgb);
        floatShares = (TextView) findViewById(R.id.ltg);
        averagePrice = (TextView) findViewById(R.id.jj);
        turnoverRate = (TextView) findViewById(R.id.hs);
        openPrice = (TextView) findViewById(R.id.jk);
        volume = (TextView) findViewById(R.id.cjl);
        setValues();
    }

    /**
     * Renders only the first entry of the RepDataStkData list; a null snapshot, null data or empty
     * list returns early and leaves every view as the layout set it. Most fields go through
     * StockUtil together with the getShiFouTingPai flag, and the price fields use setColorText
     * with getZuoShou as the reference value.
     */
    public void setValues() {
        if (stkData == null || stkData.getData() == null || stkData.getData().getRepDataStkData() == null || stkData.getData().getRepDataStkData().size() <= 0)
            return;
        StkDataDetail.Data.RepDataStkData data = stkData.getData().getRepDataStkData().get(0);
        // The limit prices are shown by plain string concatenation, without the StockUtil helpers
        // or the getShiFouTingPai flag used below.
        limitUpText.setText(data.getZhangTing() + "");
        limitDownText.setText(data.getDieTing() + "");
        // Formatted to two decimals in the default locale, so 1.2345 is shown as 1.23.
        earningsPerShare.setText(String.format("%.2f", data.getMeiGuShouYi()) + "");
        bookValuePerShare.setText(String.format("%.2f", data.getMeiGuJingZiChan()) + "");

        StockUtil.setText(volumeRatio,data.getLiangBi() , data.getShiFouTingPai(), "");
        StockUtil.setText(averagePrice,data.getJunJia() , data.getShiFouTingPai(), "");
        StockUtil.setText(turnoverRate,(data.getHuanShou()) , data.getShiFouTingPai(), "%");
        // Open, high and low are each passed with getZuoShou, so their colour depends on that
        // value as well as their own.
        StockUtil.setColorText(openPrice,(data.getKaiPanJia()) ,(data.getZuoShou()) , data.getShiFouTingPai(), "");
        StockUtil.setText(amplitude,(data.getZhenFu()) , data.getShiFouTingPai(), "%");
        StockUtil.setColorText(highPrice,(data.getZuiGaoJia()) ,(data.getZuoShou()) , data.getShiFouTingPai(), "");
        StockUtil.setText(orderRatio,(data.getWeiBi()), data.getShiFouTingPai(), "%");
        StockUtil.setColorText(lowPrice,(data.getZuiDiJia()) ,(data.getZuoShou()) , data.getShiFouTingPai(), "");
        StockUtil.setChengJiaoLiangText(volume,data.getChengJiaoLiang() , data.getShiFouTingPai());
        // Outer and inner volume are divided by 100 before display; a raw 25000 is passed as 250.
        StockUtil.setColorText(outerVolume, data.getWaiPan() / 100 , data.getShiFouTingPai());
        StockUtil.setChengJiaoEText(turnoverAmount,(data.getChengJiaoE()) , data.getShiFouTingPai());
        StockUtil.setColorText(innerVolume, (data.getNeiPan() / 100) , data.getShiFouTingPai());
        // The cast to long applies before the multiplication, so the product with 10000L is
        // computed in long: 300000 becomes 3000000000, which would not fit in an int.
        StockUtil.setTextUnit(floatShares, ((long) data.getLiuTongAGu() * 10000L),data.getShiFouTingPai());
        // Market values are scaled by 10000 too, but without a long cast, so the product keeps the
        // getter's own numeric type.
        StockUtil.setTextUnit(floatMarketValue, (data.getLiuTongShiZhi() * 10000),data.getShiFouTingPai());
        StockUtil.setTextUnit(totalShares, ((long) data.getZongGuBen() * 10000L),data.getShiFouTingPai());
        StockUtil.setTextUnit(totalMarketValue,(data.getZongShiZhi() * 10000), data.getShiFouTingPai());
        StockUtil.setText(peRatio,data.getShiYingLv() , data.getShiFouTingPai(), "");
        StockUtil.setText(pbRatio,(data.getShiJingLv()), data.getShiFouTingPai(), "");
    }

    /**
     * Runs on the main thread, so setValues can touch the views directly; only state 102 is
     * handled and every other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent webSocketEvent) {
        switch (webSocketEvent.getState()) {
            case 102:
                try {
                    // The parsed response is used only for its Qid; setValues renders again from
                    // the stkData field, not from this payload. A parse failure or a null Qid
                    // throws and is logged below.
                    BaseResp baseResp = JsonUtil.fromJson(webSocketEvent.getData(), BaseResp.class);
                    if (baseResp.Qid.equals(qidHelper.getQid("quote"))) {
                        setValues();
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so quote events reach this panel only while it is
        // resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
}
