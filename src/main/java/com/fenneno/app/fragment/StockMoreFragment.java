/*
 * Shows a panel of extra quote figures for one stock, built from the StkDataDetail and QidHelper
 * passed in through newInstance. onCreate reads both back from the arguments, initView finds the
 * text views, and setValues writes the first RepDataStkData record into them, mostly through
 * StockUtil helpers that also get the getShiFouTingPai() flag. Between onResume and onPause the
 * fragment is on the event bus. A websocket event with state 102 whose Qid matches the "quote" qid
 * re-runs setValues, which reads the same stkData object that onCreate stored; the event is parsed
 * only to compare its Qid.
 */
package com.fenneno.app.fragment;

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

import service.dzh.model.DzhResp;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataDetail;

public class StockMoreFragment extends BaseFragment {

    public static final String TAG = StockMoreFragment.class.getSimpleName();

    private TextView highPrice;
    private TextView lowPrice;
    private TextView limitUp;
    private TextView limitDown;
    private TextView innerVolume;//内盘
    private TextView outerVolume;//外盘
    private TextView turnover;
    private TextView amplitude;//振幅
    private TextView commissionRatio;//委比
    private TextView volumeRatio;//量比
    private TextView floatMarketValue;//流通市值
    private TextView totalMarketValue;//总市值
    private TextView peRatio;//市盈率
    private TextView pbRatio;//市净率
    private TextView earningsPerShare;//每股收益
    private TextView bookValuePerShare;//每股净资产
    private TextView totalShares;
    private TextView floatShares;
    private TextView averagePrice;
    private TextView turnoverRate;
    private TextView openPrice;
    private TextView volume;


    /**
     * Starts from the fragment's own toString() but is replaced in onCreate by the helper stored
     * under "qid", so onEvent compares against the caller's helper.
     */
    QidHelper qidHelper = new QidHelper(toString());
    StkDataDetail stkData;

    /**
     * The keys "qid" and "stkData" must match the ones onCreate reads, or both fields come back
     * null.
     */
    public static StockMoreFragment newInstance(QidHelper qid, StkDataDetail data) {
        StockMoreFragment fragment = new StockMoreFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("qid", qid);
        bundle.putSerializable("stkData", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getContainerViewId() {
        return R.layout.dialog_new_stock_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qidHelper = (QidHelper) getArguments().getSerializable("qid");
        stkData = (StkDataDetail) getArguments().getSerializable("stkData");
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The view ids do not match the roles of the fields; the trailing comments give what each
        // view shows, so go by the field name, not the id, when changing the layout.
        highPrice = (TextView) findViewById(R.id.date_trade);//最高价
        lowPrice = (TextView) findViewById(R.id.summary);//最低价
        limitUp = (TextView) findViewById(R.id.zg);//涨停价
        limitDown = (TextView) findViewById(R.id.zd);//跌停价
        innerVolume = (TextView) findViewById(R.id.zgb);//内盘
        outerVolume = (TextView) findViewById(R.id.ltg);//外盘
        turnover = (TextView) findViewById(R.id.np);//成交额
        amplitude = (TextView) findViewById(R.id.wp);//振幅
        commissionRatio = (TextView) findViewById(R.id.cje);//委比
        volumeRatio = (TextView) findViewById(R.id.zf);//量比

        floatMarketValue = (TextView) findViewById(R.id.wb);//流通市值
        totalMarketValue = (TextView) findViewById(R.id.lb);//总市值
        peRatio = (TextView) findViewById(R.id.ltz);//市盈率
        pbRatio = (TextView) findViewById(R.id.zsz);//市净率
        earningsPerShare = (TextView) findViewById(R.id.syl);//每股收益
        bookValuePerShare = (TextView) findViewById(R.id.sjl);//每股净资产
        totalShares = (TextView) findViewById(R.id.zt);//总股本
        floatShares = (TextView) findViewById(R.id.dt);//流通股

        averagePrice = (TextView) findViewById(R.id.mgsy);//均价
        turnoverRate = (TextView) findViewById(R.id.mgjzc);//换手率
        openPrice = (TextView) findViewById(R.id.jj);//今开
        volume = (TextView) findViewById(R.id.hs);//总量
        // Runs only after every view above is assigned, because setValues writes to all of them
        // without null checks.
        setValues();
    }

    public void setValues() {
        // Returns early on a missing detail object, data or record list, or an empty list, which
        // leaves the views untouched.
        if (stkData == null || stkData.getData() == null
                || stkData.getData().getRepDataStkData() == null || stkData.getData().getRepDataStkData().size() <= 0) {
            return;
        }
        // Only the first record is shown; any further records are ignored.
        StkDataDetail.Data.RepDataStkData stkMore = stkData.getData().getRepDataStkData().get(0);
        // Plain string concatenation, so the limit prices appear exactly as Java prints the
        // values, with no rounding or colouring.
        limitUp.setText("" + stkMore.getZhangTing());//涨停
        limitDown.setText("" + stkMore.getDieTing());//跌停
        // Two decimals in the default locale, for example 0.456 becomes "0.46".
        earningsPerShare.setText("" + String.format("%.2f", stkMore.getMeiGuShouYi()));//每股收益
        bookValuePerShare.setText("" + String.format("%.2f", stkMore.getMeiGuJingZiChan()));//每股净资产
        StockUtil.setText(volumeRatio, stkMore.getLiangBi(), stkMore.getShiFouTingPai(), "");//量比
        StockUtil.setText(averagePrice, stkMore.getJunJia(), stkMore.getShiFouTingPai(), "");//均价
        StockUtil.setText(turnoverRate, stkMore.getHuanShou(), stkMore.getShiFouTingPai(), "%");//换手率
        // The price fields go through setColorText with getZuoShou() as the second value, so each
        // price is shown against that reference; plain ratios use setText with only a suffix.
        StockUtil.setColorText(openPrice, stkMore.getKaiPanJia(), stkMore.getZuoShou(), stkMore.getShiFouTingPai(), "");//今开
        StockUtil.setText(amplitude, stkMore.getZhenFu(), stkMore.getShiFouTingPai(), "%");//振幅
        StockUtil.setColorText(highPrice, stkMore.getZuiGaoJia(), stkMore.getZuoShou(), stkMore.getShiFouTingPai(), "");//最高
        StockUtil.setText(commissionRatio, stkMore.getWeiBi(), stkMore.getShiFouTingPai(), "%");//委比
        StockUtil.setColorText(lowPrice, stkMore.getZuiDiJia(), stkMore.getZuoShou(), stkMore.getShiFouTingPai(), "");//最低
        StockUtil.setChengJiaoLiangText(volume, stkMore.getChengJiaoLiang(), stkMore.getShiFouTingPai());//成交量
        // Integer division by 100L drops the remainder, so 12345 becomes 123 before it reaches
        // StockUtil.
        StockUtil.setColorText(outerVolume, stkMore.getWaiPan() / 100L, stkMore.getShiFouTingPai());//外盘
        StockUtil.setChengJiaoEText(turnover, stkMore.getChengJiaoE(), stkMore.getShiFouTingPai());//成交额
        StockUtil.setColorText(innerVolume, stkMore.getNeiPan() / 100L, stkMore.getShiFouTingPai());//内盘
        // Scaled by 10000L before setTextUnit, so a value of 3 is passed as 30000.
        StockUtil.setTextUnit(floatShares, stkMore.getLiuTongAGu() * 10000L, stkMore.getShiFouTingPai());//流通股
        StockUtil.setTextUnit(floatMarketValue, stkMore.getLiuTongShiZhi() * 10000L, stkMore.getShiFouTingPai());//流通市值
        StockUtil.setTextUnit(totalShares, stkMore.getZongGuBen() * 10000L, stkMore.getShiFouTingPai());//总股本
        StockUtil.setTextUnit(totalMarketValue, stkMore.getZongShiZhi() * 10000L, stkMore.getShiFouTingPai());//总市值
        StockUtil.setText(peRatio, stkMore.getShiYingLv(), stkMore.getShiFouTingPai(), "");//市盈率
        StockUtil.setText(pbRatio, stkMore.getShiJingLv(), stkMore.getShiFouTingPai(), "");//市净率
    }

    /**
     * Delivered on the main thread, so setValues can touch the views directly; states other than
     * 102 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            case 102:
                try {
                    // A parse failure or a null Qid throws here and is only logged, so a bad
                    // message never stops later updates.
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    if (dzh.Qid.equals(qidHelper.getQid("quote"))) {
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
        // Pairs with the unregister in onPause, so quote refreshes only arrive while the fragment
        // is resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }
}
