/*
 * Shows five sessions of minute-by-minute quotes for the instrument named in the fragment
 * arguments, as two stacked, linked charts: a price chart with 成交价 and 均价 lines, and a volume
 * chart drawn with candle entries. onResume registers on the event bus and sends a request tagged
 * with this fragment's qid. A matching WebSocketEvent reply is parsed into minBean on the UI
 * thread, and updataMin then rebuilds the day labels, the shared x labels, both charts' axes and
 * data, and the volume text. Each day takes a 241-slot block of x positions, with the history days
 * first and the latest session last, so one Highlight index lines up in both charts. Chart
 * gestures drive the highlight, the indicator text views and StockActivity.canDoRefresh.
 */
package com.fenneno.app.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.events.RefreshEvent;
import com.fenneno.app.events.TabEvent;
import com.fenneno.app.utils.ChartUtil;
import com.fenneno.app.utils.StockUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.dzh.DzhConsts;
import service.dzh.model.DzhMin;
import service.dzh.model.DzhMin.MinData;
import service.dzh.model.DzhResp;
import service.dzh.model.MinBean;
import service.dzh.model.QidHelper;

/**
 * Acts as the OnChartGestureListener of both charts, so a gesture on either chart reaches the same
 * highlight state.
 */
public class Chart5DayFragment extends BaseFragment implements OnChartGestureListener {
    public static final String TAG = Chart5DayFragment.class.getSimpleName();
    /**
     * The touch point on this chart is the only source of Highlight objects, and each one is then
     * applied to barChart as well.
     */
    CombinedChart lineChart;//分时图
    CombinedChart barChart;
    /**
     * Set by hightLight(MotionEvent, int) to the mode of the last touch: 0 for a single tap, 1 for
     * a long press.
     */
    int hightLightMode;
    Handler hightLightHandler = new Handler();
    /**
     * Calls hightLight(null) to clear the highlight on both charts; hightLightEnd posts it, and
     * onStop removes it so it can't run after the fragment stops.
     */
    Runnable hightLightRunnable = new Runnable() {
        @Override
        public void run() {
            hightLight(null);
        }
    };
    /**
     * A single tap flips this flag, and hightLight(Highlight) sets it from whether a highlight was
     * applied or cleared.
     */
    boolean isHightLight;
    public String name;
    public String obj;
    /**
     * Derived in onCreate from StockUtil.isStock(obj); doRequest uses it to pick the third request
     * argument.
     */
    public int flag; //0个股，1指数

    /**
     * Date labels filled by updataMin: tv_day0 from the latest session, and tv_day1 to tv_day4
     * from the last four entries of the day list, newest first.
     */
    TextView tv_day0;
    TextView tv_day1;
    TextView tv_day2;
    TextView tv_day3;
    TextView tv_day4;

    /**
     * Filled by updateIndicator for the selected x index, except tv_chenjiaoliang, which shows the
     * volume dataset label set in updateBarLable.
     */
    TextView tv_time;
    TextView tv_jia;            //成交价
    TextView tv_fu;              // 涨幅
    TextView tv_e;             // 成交额
    TextView tv_liang;          // 成交量
    TextView tv_chenjiaoliang;             // 成交量

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_min;
    }

    /**
     * Time in milliseconds of the last single tap; a tap that comes within 100 ms of the previous
     * one is dropped.
     */
    long singleTappedTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle must be set with ext.name and ext.obj before onCreate, because
        // getArguments() is dereferenced directly.
        name = getArguments().getString("ext.name");
        obj = getArguments().getString("ext.obj");
        flag = StockUtil.isStock(obj) ? 0 : 1;
        minBean = new MinBean();

    }

    /**
     * Works the same as doRequest: it discards the current data and sends the request again.
     */
    public void refresh() {
        doRequest();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides tv_mid in landscape, since its only action is to switch to landscape.
        findViewById(R.id.tv_mid).setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The view ids don't match the field names; these bindings are what decide which view
        // shows which value.
        tv_day0 = (TextView) view.findViewById(R.id.tv_day2);
        tv_day1 = (TextView) view.findViewById(R.id.tv_day3);
        tv_day2 = (TextView) view.findViewById(R.id.tv_day4);
        tv_day3 = (TextView) view.findViewById(R.id.ticketView);
        tv_day4 = (TextView) view.findViewById(R.id.sellView);

        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_jia = (TextView) view.findViewById(R.id.tv_weixin);
        tv_fu = (TextView) view.findViewById(R.id.tv_gao);
        tv_e = (TextView) view.findViewById(R.id.tv_di);
        tv_liang = (TextView) view.findViewById(R.id.tv_qq);
        tv_chenjiaoliang = (TextView) view.findViewById(R.id.tv_jia);

        // Requests landscape; the resulting configuration change then hides this button in
        // onConfigurationChanged.
        view.findViewById(R.id.tv_mid).setOnClickListener(v -> {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });

        // Both charts are configured first and then filled from the MinBean created in onCreate,
        // before any reply exists; if it has no min data, the null checks in updateLineData and
        // updateBarData give the axes their -1 to 1 fallback ranges.
        initLineChart(view);
        initBarChart(view);

        updateLineData(minBean);
        updateBarData(minBean);

        // updateBarLable reads barChart's data, so it must come after updateBarData; bindingChart
        // links the charts once both exist.
        updateBarLable();
        bindingChart();

    }

    /**
     * Links each chart to the other through setBinderChar, in both directions.
     */
    public void bindingChart() {
        lineChart.setBinderChar(barChart);
        barChart.setBinderChar(lineChart);
    }

    /**
     * Configures the price chart with no zoom, zero view-port offsets so the plot fills the view,
     * hidden x labels, y labels drawn inside the chart, and no legend.
     */
    public void initLineChart(View view) {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        lineChart = (CombinedChart) view.findViewById(R.id.tv_ma20);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("");
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setPinchZoom(false);
        lineChart.setScaleEnabled(false);
        // Library tap highlighting is off, because onChartSingleTapped and onChartLongPressed set
        // the highlight themselves.
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setViewPortOffsets(0f, 0f, 0f, 0f);
        lineChart.setMinOffset(0f);
        lineChart.setDrawGridBackground(false);
        // Selecting a value fills the indicator views from minBean and posts TabEvent(false);
        // clearing the selection posts TabEvent(true).
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                updateIndicator(minBean, h.getXIndex());
                BusProvider.getInstance().post(new TabEvent(false));
            }

            @Override
            public void onNothingSelected() {
                BusProvider.getInstance().post(new TabEvent(true));
            }
        });
        lineChart.setOnChartGestureListener(this);

        // Label colors for the y axes, passed to setTextColors on both the left and right axis.
        int[] colors = new int[]{
                getResources().getColor(R.color.colorGrayDeep),
                getResources().getColor(R.color.colorPrimaryDark)
        };

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawZeroLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        xAxis.setGridLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        xAxis.setDrawLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.enableGridDashedLine(10, 10, 0); //设置虚线样式

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setXOffset(0f);
        leftAxis.setTypeface(tf);
        leftAxis.setTextColors(colors);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setShowOnlyMinMax(true);
        leftAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Left labels are prices with two decimals, e.g. 10.5 gives "10.50"; while the chart has
        // no y values they read "--".
        leftAxis.setValueFormatter((value, yAxis) -> ((CombinedData) lineChart.getData()).getYValCount() > 0 ?
                new DecimalFormat("#.00").format(value) : "--");

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setXOffset(0f);
        rightAxis.setTypeface(tf);
        rightAxis.setTextColors(colors);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setShowOnlyMinMax(true);
        rightAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        rightAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Right labels turn the ratio range set in updateLineData into a percentage, e.g. 0.05
        // gives "5.00%"; they also read "--" while there are no y values.
        rightAxis.setValueFormatter((value, yAxis) -> ((CombinedData) lineChart.getData()).getYValCount() > 0 ?
                String.format("%.2f", value * 100) + "%" : "--");

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

    }

    /**
     * Configures the volume chart much like the price chart, but with dashed horizontal grid lines
     * from the left axis, no axis labels, and a legend placed above the chart; updateBarLable
     * later replaces that legend's content and disables it.
     */
    public void initBarChart(View view) {

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        barChart = (CombinedChart) view.findViewById(R.id.tv_up);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("");
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        barChart.setScaleXEnabled(false);//x轴缩放
        barChart.setScaleYEnabled(false);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDragDecelerationEnabled(false); //图表平移是否有缓冲效果
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleMode(Chart.ScaleMode.right);
        barChart.setMinOffset(0f);
        barChart.getViewPortHandler().setMinMaxScaleX(1.0f, 3.0f);
        barChart.setDrawGridBackground(false);
        barChart.setDrawHighlightLable(true);
        barChart.setAutoScaleMinMaxEnabled(true);
        barChart.setOnChartGestureListener(this);
        barChart.setViewPortOffsets(0f, 0f, 0f, 0f);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawZeroLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_1));
        xAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        xAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        xAxis.setGridLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.enableGridDashedLine(10, 10, 0); //设置虚线样式
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // X labels are always empty strings, so the volume chart shows no x-axis text.
        xAxis.setValueFormatter((original, index, viewPortHandler) -> {
            if (flag == 0) {
            }
            return "";
        });

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setXOffset(0f);
        leftAxis.setTypeface(tf);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setShowOnlyMinMax(false);
        leftAxis.setShowMultiple(true);
        leftAxis.setMultipleValue(1);
        leftAxis.enableGridDashedLine(10, 10, 0); //设置虚线样式
        leftAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setXOffset(0f);
        rightAxis.setTypeface(tf);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setShowOnlyMinMax(true);
        rightAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        rightAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        rightAxis.setDrawLabels(false);

        Legend legend = barChart.getLegend();
        legend.setEnabled(true);
        legend.setTextSize(Float.parseFloat(getString(R.string.chart_text_size)));
        legend.setTextColor(getResources().getColor(R.color.colorFill));
        legend.setFormSize(Float.parseFloat(getString(R.string.chart_text_size)));
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);

    }

    /**
     * Copies the volume dataset's label, built in buildBarData as 成交量…手, into tv_chenjiaoliang.
     * The legend gets the same text as a custom entry but is then disabled, so the text view is
     * where it appears. With no candle data the label is an empty string.
     */
    public void updateBarLable() {
        String lable = "";
        if (barChart.getCandleData() != null &&
                barChart.getCandleData().getDataSetByIndex(0) != null) {
            lable = barChart.getCandleData().getDataSetByIndex(0).getLabel();
        }
        Legend legend = barChart.getLegend();
        List<Integer> colors = new ArrayList<>();
        List<String> lables = new ArrayList<>();
        colors.add(-2); // 不绘制图例形状
        lables.add(lable);
        legend.setCustom(colors, lables);
        legend.setFormSize(0);
        legend.setXOffset(0);
        legend.setEnabled(false);
        tv_chenjiaoliang.setText(lable);
    }

    /**
     * Shows the point at xIndex through MinBean.get; price and change are formatted against
     * getZuoShou of the latest session. Nothing changes when the bean has no min data or get
     * returns null.
     */
    public void updateIndicator(MinBean bean, int xIndex) {
        if (bean == null || bean.getMin() == null) {
            return;
        }

        MinData minData = bean.get(xIndex);
        if (minData != null) {
            StockUtil.setShortTime(tv_time, minData.getShiJian());
            StockUtil.setChenJiaoJiaText(tv_jia, minData.getChengJiaoJia(), bean.getMin().getZuoShou());
            StockUtil.setZhangfuText(tv_fu, minData.getChengJiaoJia(), bean.getMin().getZuoShou());
            StockUtil.setChengJiaoEText(tv_e, minData.getChengJiaoE());
            StockUtil.setChengJiaoLiangText(tv_liang, minData.getChengJiaoLiang());
        }
    }

    /**
     * Builds limit lines through ChartUtil, with this fragment's activity as the context.
     */
    LimitLine createLimitLine(float value, String title, boolean enableDashed, boolean rightSide) {
        return ChartUtil.createLimitLine(getActivity(), value, title, enableDashed, rightSide);
    }

    /**
     * Centers both y ranges on getZuoShou plus or minus getZhangdie, then rebuilds the line data.
     * For example, with ZuoShou 10 and zhangdie 0.5 the left axis runs from 9.5 to 10.5, with
     * lines at 10.25, 10 (titled "10.0") and 9.75, and the right axis runs from -0.05 to 0.05,
     * shown as -5.00% to 5.00%.
     */
    public void updateLineData(MinBean bean) {
        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();
        XAxis xAxis = lineChart.getXAxis();
        // Adds vertical limit lines at x 240, 480, 720 and 960 on the 1205-slot axis.
        xAxis.addLimitLine(createLimitLine(4 * 60, "", false, false));
        xAxis.addLimitLine(createLimitLine(8 * 60, "", false, false));
        xAxis.addLimitLine(createLimitLine(12 * 60, "", false, false));
        xAxis.addLimitLine(createLimitLine(16 * 60, "", false, false));

        // Without a reply or a ZuoShou, the axes fall back to -1 to 1, with dashed lines at ±0.5
        // and a solid line at 0.
        if (bean == null || bean.getMin() == null || bean.getMin().getZuoShou() == null) {
            leftAxis.setAxisMaxValue(1);
            leftAxis.setAxisMinValue(-1);
            leftAxis.removeAllLimitLines();
            leftAxis.addLimitLine(createLimitLine(.5f, "", true, false));
            leftAxis.addLimitLine(createLimitLine(0, "", false, false));
            leftAxis.addLimitLine(createLimitLine(-.5f, "", true, false));
            rightAxis.setAxisMaxValue(1);
            rightAxis.setAxisMinValue(-1);
        } else {
            float zhangdie = bean.getMin().getZhangdie();
            leftAxis.setAxisMaxValue(bean.getMin().getZuoShou() + zhangdie);
            leftAxis.setAxisMinValue(bean.getMin().getZuoShou() - zhangdie);
            // Old horizontal lines are removed first, so each call leaves exactly three on the
            // left axis.
            leftAxis.removeAllLimitLines();
            leftAxis.addLimitLine(createLimitLine(bean.getMin().getZuoShou() + zhangdie / 2, "", true, false));
            leftAxis.addLimitLine(createLimitLine(bean.getMin().getZuoShou(), bean.getMin().getZuoShou() + "", false, false));
            leftAxis.addLimitLine(createLimitLine(bean.getMin().getZuoShou() - zhangdie / 2, "", true, false));
            // The right range is zhangdie as a fraction of ZuoShou, so both axes span the same
            // band: the left as a price, the right as a ratio.
            rightAxis.setAxisMaxValue(zhangdie / bean.getMin().getZuoShou());
            rightAxis.setAxisMinValue(-zhangdie / bean.getMin().getZuoShou());
        }

        lineChart.setData(buildLineData(lineChart, bean));

    }

    /**
     * Sets both volume axes from 0 to getMaxChengJiaoLiang, or to -1 to 1 when that value is
     * missing or 0, so the range is never 0 to 0. It then rebuilds the bar data, which also writes
     * the summed volume into minBean.
     */
    public void updateBarData(MinBean bean){
        YAxis rightAxis = barChart.getAxisRight();
        YAxis leftAxis = barChart.getAxisLeft();
        XAxis xAxis = barChart.getXAxis();

        xAxis.addLimitLine(createLimitLine(4 * 60, "", false, false));
        xAxis.addLimitLine(createLimitLine(8 * 60, "", false, false));
        xAxis.addLimitLine(createLimitLine(12 * 60, "", false, false));
        xAxis.addLimitLine(createLimitLine(16 * 60, "", false, false));

        if (bean == null || bean.getMin() == null || bean.getMin().getMaxChengJiaoLiang() == null ||
                bean.getMin().getMaxChengJiaoLiang() == 0) {
            leftAxis.setAxisMaxValue(1);
            leftAxis.setAxisMinValue(-1);
            rightAxis.setAxisMaxValue(1);
            rightAxis.setAxisMinValue(-1);
        } else {
            leftAxis.setAxisMaxValue(bean.getMin().getMaxChengJiaoLiang());
            leftAxis.setAxisMinValue(0);
            rightAxis.setAxisMaxValue(bean.getMin().getMaxChengJiaoLiang());
            rightAxis.setAxisMinValue(0);
        }
        barChart.setData(buildBarData(barChart, bean));
    }

    /**
     * Applies a parsed reply in order: date labels, then x labels, axes and data for both charts,
     * a redraw, the volume text, and finally a bus post of a map holding the latest point's time
     * under "time" and the total volume under "chenjiao".
     */
    public void updataMin(MinBean bean) {
        // getDayList must not be null here, since its size is read outside the try block.
        int len = bean.getDayList().size();
        // ShiJian is in seconds, so multiplying by 1000L gives the milliseconds that DF_LABEL
        // formats. With fewer than four history days, get throws; the exception is logged, and the
        // labels already set keep their new text.
        try {
            MinData day0 = bean.getMin().getData().get(0);
            tv_day0.setText(DF_LABEL.format(day0.getShiJian() * 1000L));
            MinData day1 = bean.getDayList().get(len - 1).getData().get(0);
            tv_day1.setText(DF_LABEL.format(day1.getShiJian() * 1000L));
            MinData day2 = bean.getDayList().get(len - 2).getData().get(0);
            tv_day2.setText(DF_LABEL.format(day2.getShiJian() * 1000L));
            MinData day3 = bean.getDayList().get(len - 3).getData().get(0);
            tv_day3.setText(DF_LABEL.format(day3.getShiJian() * 1000L));
            MinData day4 = bean.getDayList().get(len - 4).getData().get(0);
            tv_day4.setText(DF_LABEL.format(day4.getShiJian() * 1000L));
        }catch (Exception e)
        {
            Trace.e(e);
        }

        // generateXVals must run first, because both build methods pass xVals to CombinedData.
        generateXVals();
        updateLineData(bean);
        updateBarData(bean);
        lineChart.invalidate();
        barChart.invalidate();
        // Runs after updateBarData, so the label carries the new sum.
        updateBarLable();
        // Any failure here, such as an empty data list in the latest session, is only logged, and
        // the map is not posted.
        try {
            int jihejingjiashijianweizhi = minBean.getMin().getJiHeJingJiaDianShu();
            List<MinData> data = minBean.getMin().getData();
            MinData currentMin = data.get(data.size() - 1);
            Map<String, Object> result = new HashMap<>();
            result.put("time", currentMin.getShiJian());
            result.put("chenjiao", bean.getMin().getSumChenJiao());
            BusProvider.getInstance().post(result);
        } catch (Exception e) {
            Trace.e("min", "" + e);
        }

    }

    //通信
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(WebSocketEvent event) {
        // Runs on a background thread. State 101 sends the request again; state 102 carries a JSON
        // reply and posts RefreshEvent.FINISH for every reply, but only a reply with Err 0 and
        // this fragment's qid is applied.
        switch (event.getState()) {
            case 101:
                doRequest();
                break;
            case 102:
                BusProvider.getInstance().post(RefreshEvent.FINISH);
                try {
                    // The body is parsed once here to read Err and Qid, and parsed again by
                    // parseMin on the UI thread; a null Qid or bad JSON ends in the catch below.
                    DzhResp resp = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    if (resp.Err == 0) {
                        if (resp.Qid.equals(qidHelper.getQid("chart_min5day"))) {
                            // Parsing and the view update both run on the UI thread, so minBean
                            // is only changed there.
                            uiThread(() -> {
                                try {
                                    minBean.parseMin(event.getData(), true);
                                    // setZhangdie is called after parsing and before updataMin,
                                    // whose updateLineData reads getZhangdie for the axis range.
                                    minBean.setZhangdie();
                                    if (flag == 2) {
                                        minBean.getMin().setJiHeJingJiaDianShu(0);
                                    }
                                    updataMin(minBean);
                                } catch (Exception e) {
                                    Trace.e(TAG, "", e);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        switch (event) {
            case REFRESH:
                BusProvider.getInstance().post(RefreshEvent.START);
                doRequest();
                break;
        }
    }


    /**
     * doRequest replaces this with a new instance, so each request's reply is parsed into a fresh
     * bean; the build methods, updateIndicator and updataMin read it.
     */
    public MinBean minBean = new MinBean();              //分时图

    /**
     * Formats the five day labels in updataMin with the pattern MM/dd.
     */
    SimpleDateFormat DF_LABEL = new SimpleDateFormat("MM/dd");
    /**
     * Shared x labels for both charts; generateXVals refills it with 1205 empty strings before
     * each rebuild.
     */
    List<String> xVals = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();

        // Registers before sending the request, so the subscription exists by the time the reply
        // event is posted.
        BusProvider.getInstance().register(this);
        doRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters and cancels the pending request by qid, so a reply arriving while paused is
        // not delivered to this fragment.
        BusProvider.getInstance().unregister(this);
        cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending clear-highlight runnable posted by hightLightEnd.
        hightLightHandler.removeCallbacks(hightLightRunnable);
    }

    /**
     * Built from this.toString(); every request, cancel and reply check uses its "chart_min5day"
     * qid.
     */
    QidHelper qidHelper= new QidHelper(this.toString());
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("chart_min5day"));
    }

    @Override
    public void doRequest() {
        minBean = new MinBean();
        cancel();
        if (flag == 0) {  //个股
            DzhConsts.dzh_min_days(obj, 5, 1,qidHelper.getQid("chart_min5day"));
        } else {          //指数
            DzhConsts.dzh_min_days(obj, 5, 0, qidHelper.getQid("chart_min5day"));
        }
    }


    @Override
    public void onChartGestureStart(Chart chart, MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Clears StockActivity.canDoRefresh while a chart gesture runs, and hightLight(null) sets
        // it back. The cast requires the host activity to be a StockActivity.
        StockActivity activity = (StockActivity) getActivity();
        activity.canDoRefresh = false;
    }

    @Override
    public void onChartGestureEnd(Chart chart, MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Every gesture end schedules the highlight to be cleared 1 ms later.
        hightLightEnd();
    }

    @Override
    public void onChartLongPressed(Chart chart, MotionEvent me) {
        // A long press applies the highlight under the finger in mode 1, without the toggle.
        hightLight(me, 1);
    }

    @Override
    public void onChartDoubleTapped(Chart chart, MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(Chart chart, MotionEvent me) {
        // Taps within 100 ms of the previous one are ignored; e.g. taps at 0 ms and 60 ms toggle
        // only once. The time is updated on every tap, whether ignored or not.
        if (System.currentTimeMillis() - singleTappedTime > 100) {
            hightLight(me, 0);
        }
        singleTappedTime = System.currentTimeMillis();
    }

    @Override
    public void onChartFling(Chart chart, MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

    }

    @Override
    public void onChartScale(Chart chart, MotionEvent me, float scaleX, float scaleY) {

    }

    @Override
    public void onChartTranslate(Chart chart, MotionEvent me, float dX, float dY) {

    }

    /**
     * Finds the Highlight under the touch on lineChart and applies it to both charts. In mode 0
     * the call toggles: one tap highlights and the next clears by passing null. In mode 1 h is
     * applied directly. me must not be null.
     */
    public void hightLight(MotionEvent me, int mode) {
        Highlight h = lineChart.getHighlightByTouchPoint(me.getX(), me.getY());
        if (mode == 0) {
            isHightLight = !isHightLight;
            if (!isHightLight) {
                h = null;
            }
            hightLight(h);
        } else {
            hightLight(h);
        }
        hightLightMode = mode;
    }

    /**
     * Removes any pending clear before posting a new one, so at most one is queued at a time.
     */
    public void hightLightEnd() {
        hightLightHandler.removeCallbacks(hightLightRunnable);
        hightLightHandler.postDelayed(hightLightRunnable, 1);
    }

    /**
     * Applies the same Highlight to both charts, which works because both place points in the same
     * x slots; a chart without data is skipped. While a highlight is shown, the parent is told not
     * to intercept touches. Clearing undoes that and sets StockActivity.canDoRefresh back to true.
     */
    public void hightLight(Highlight h) {
        if (h != null) {
            isHightLight = true;
            if (lineChart.getData() != null) {
                lineChart.highlightValue(h, true);
                lineChart.getParent().requestDisallowInterceptTouchEvent(true);
            }

            if (barChart.getData() != null) {
                barChart.highlightValue(h, true);
                barChart.getParent().requestDisallowInterceptTouchEvent(true);
            }

        } else {
            isHightLight = false;
            if (lineChart.getData() != null) {
                lineChart.highlightValue(null, true);
                lineChart.getParent().requestDisallowInterceptTouchEvent(false);
            }

            if (barChart.getData() != null) {
                barChart.highlightValue(null, true);
                barChart.getParent().requestDisallowInterceptTouchEvent(false);
            }

            StockActivity activity = (StockActivity) getActivity();
            activity.canDoRefresh = true;
        }
    }

    //绘制图表
    private void generateXVals() {
        // Fills 1205 empty labels, 241 for each of five days, matching the slots that
        // createDayLine and createDayBar use.
        xVals.clear();
        int size = 241 * 5;
        for (int i = 0; i < size; i++) {
            xVals.add("");
        }
    }

    /**
     * Day i of getDayList takes slots from i*241 onward, and the latest session follows them; e.g.
     * with four history days, the latest session starts at slot 964. Each day adds two datasets,
     * so four history days give ten.
     */
    private CombinedData buildLineData(CombinedChart chart, MinBean bean) {

        LineData d = new LineData();
        int i = 0;
        for (DzhMin dzhMin : bean.getDayList()) {
            createDayLine(dzhMin, i, d);
            i++;
        }
        createDayLine(bean.getMin(), i, d);

        CombinedData cd = new CombinedData(xVals);
        cd.setData(d);

        return cd;
    }

    /**
     * Skips the first getJiHeJingJiaDianShu points and plots the rest starting at slot x0. A price
     * or 均价 of 0 repeats the last non-zero value, e.g. 10.1, 0, 10.2 plot as 10.1, 10.1, 10.2; a
     * leading 0 stays 0. With a null day or too few points, both datasets are added empty.
     */
    private void createDayLine(DzhMin dzhMin, int idx, LineData d) {
        int x0 = idx * 241;  //每日241个点
        ArrayList<Entry> values = new ArrayList<>();

        ArrayList<Entry> values2 = new ArrayList<>();

        if (dzhMin != null && dzhMin.getData() != null && dzhMin.getData().size() > dzhMin.getJiHeJingJiaDianShu()) {
            float old_value = 0;
            float old_junjia = 0;
            for (int i = dzhMin.getJiHeJingJiaDianShu(); i < dzhMin.getData().size(); i++) {
                int startX = x0 + i - dzhMin.getJiHeJingJiaDianShu();
                // When more than 11 points are skipped, the first plotted slot takes its values
                // and entry data from point 11 instead of the first unskipped point; the later
                // slots use their own points.
                if (i == dzhMin.getJiHeJingJiaDianShu() && (dzhMin.getJiHeJingJiaDianShu() > 11)) {
                    MinData data2 = dzhMin.getData().get(11);
                    float value = data2.getChengJiaoJia();
                    if (value != 0) {
                        old_value = value;
                    }
                    values.add(new Entry(old_value, startX, data2));

                } else {
                    MinData data = dzhMin.getData().get(i);
                    float value = data.getChengJiaoJia();
                    if (value != 0) {
                        old_value = value;
                    }
                    values.add(new Entry(old_value, startX, data));
                }

                if (i == dzhMin.getJiHeJingJiaDianShu() && (dzhMin.getJiHeJingJiaDianShu() > 11)) {
                    MinData data2 = dzhMin.getData().get(11);
                    float junjia = data2.getJunJia();
                    if (junjia != 0) {
                        old_junjia = junjia;
                    }
                    values2.add(new Entry(old_junjia, startX, data2));
                } else {
                    MinData data = dzhMin.getData().get(i);
                    float junjia = data.getJunJia();
                    if (junjia != 0) {
                        old_junjia = junjia;
                    }
                    values2.add(new Entry(old_junjia, startX, data));
                }
            }
        }

        // 成交价 line on the left axis, with highlighting enabled and drawn in the
        // chart_gridline_color.
        LineDataSet set1 = new LineDataSet(values, "成交价");
        set1.setColor(findColor(R.color.chart_text_color));
        set1.setCircleColor(Color.rgb(240, 238, 70));
        set1.setCircleRadius(1f);
        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);
        set1.setLineWidth(1f);
        set1.setFillColor(findColor(R.color.chart_text_color));
        set1.setDrawFilled(false);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(findColor(R.color.chart_gridline_color));
        set1.setHighlightLineWidth(1f);//设置高亮线宽
        set1.setValueTextColor(Color.rgb(240, 238, 70));
        set1.setValueTextSize(10);
        set1.setDrawValues(false);

        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        // 均价 line; highlighting is turned off for it.
        LineDataSet set2 = new LineDataSet(values2, "均价");
        set2.setColor(findColor(R.color.highlighted_text_material_light));
        set2.setDrawStepped(false);
        set2.setDrawCircles(false); //是否绘制点
        set2.setDrawCircleHole(false);
        set2.setDrawValues(false);
        set2.setDrawFilled(false);
        set2.setLineWidth(1f);
        set2.setHighlightEnabled(false);

        d.addDataSet(set1);

        d.addDataSet(set2);
    }

    //bar

    private CombinedData buildBarData(CombinedChart chart, MinBean bean) {
        // Builds one candle dataset for all days. colors has one slot per x position and is
        // prefilled with colorPrimaryDark, so slots without a point keep that color. The summed
        // volume is stored on minBean's latest session and shown in the label; e.g. a sum of
        // 123456 reaches coverUnit as 1234 after integer division by 100.
        int normal_color = findColor(R.color.colorPrimaryDark);
        //绘制bar
        int[] colors = new int[(1205)];

        Boolean[] isExtremeMax = new Boolean[(1205)];

        //初始渲染柱状图
        for (int i = 0; i < colors.length; i++) {
            isExtremeMax[i] = false;
            colors[i] = normal_color;
        }

        int idx = 0;
        long sum = 0;
        ArrayList<CandleEntry> values = new ArrayList<>();
        for (DzhMin dzhMin : bean.getDayList()) {
            sum += createDayBar(dzhMin, idx, values, colors);
            idx ++;
        }
        sum += createDayBar(bean.getMin(), idx, values, colors);

        String strLiang = StockUtil.coverUnit(sum / 100);

        minBean.getMin().setSumChenJiao(sum);

        String chenjiaoliang = String.format("成交量%s", strLiang) + "手";
        CandleDataSet set1 = new CandleDataSet(values, chenjiaoliang);
        set1.setDrawValues(false);
        set1.setColors(colors);
        set1.setShadowColorSameAsCandle(true);
        set1.setShadowWidth(1f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(findColor(R.color.chart_gridline_color));
        set1.setHighlightLineWidth(1f);//设置高亮线宽
        set1.setDrawHorizontalHighlightIndicator(false);

        set1.setBarSpace(0.25f);
        CandleData cd1 = new CandleData();
        cd1.addDataSet(set1);

        CombinedData cd = new CombinedData(xVals);
        cd.setData(cd1);

        return cd;
    }

    /**
     * Adds one CandleEntry per plotted point, in the same slots as createDayLine, with high and
     * open equal to getChengJiaoLiang and low and close at 0, so each candle draws as a bar from 0
     * up to the volume. Returns the day's summed volume. A zero volume gives colorFill; otherwise
     * a price below the previous point's gives colorGrayDeep, and an equal or higher price gives
     * colorPrimaryDark.
     */
    private long createDayBar(DzhMin dzhMin, int idx, ArrayList<CandleEntry> values, int[] colors) {
        int x0 = idx * 241;
        long sum = 0;
        long maxChenjiao = 0;
        if (dzhMin != null && dzhMin.getData() != null && dzhMin.getData().size() > dzhMin.getJiHeJingJiaDianShu()) {
            for (int i = dzhMin.getJiHeJingJiaDianShu(); i < dzhMin.getData().size(); i++) {
                int index = x0 + i - dzhMin.getJiHeJingJiaDianShu();

                // Uses the same point-11 substitution as createDayLine, but this slot's color
                // compares the price of point i, not point 11, with getZuoShou.
                if (i == dzhMin.getJiHeJingJiaDianShu() && (dzhMin.getJiHeJingJiaDianShu() > 11)) {
                    MinData data1 = dzhMin.getData().get(11);

                    long chenjiao = data1.ChengJiaoE;
                    if (chenjiao > maxChenjiao) {
                        maxChenjiao = chenjiao;
                    }

                    float shadowH = data1.getChengJiaoLiang();
                    float shadowL = 0;
                    float open = data1.getChengJiaoLiang();
                    float close = 0;

                    if ((new BigDecimal(shadowH)).compareTo(new BigDecimal(0)) == 0) {
                        colors[index] = findColor(R.color.colorFill);
                    } else {
                        switch (new BigDecimal(dzhMin.getData().get(i).getChengJiaoJia()).compareTo(new BigDecimal(dzhMin.getZuoShou()))) { // 结果为  0 -1  1
                            case -1:
                                colors[index] = findColor(R.color.colorGrayDeep);
                                break;
                            case 0:
                                colors[index] = findColor(R.color.colorPrimaryDark);
                                break;
                            case 1:
                                colors[index] = findColor(R.color.colorPrimaryDark);
                                break;
                        }
                    }
                    sum += data1.getChengJiaoLiang();

                    values.add(new CandleEntry(index, shadowH, shadowL, open, close, data1));

                } else {
                    MinData data = dzhMin.getData().get(i);

                    long chenjiao = data.ChengJiaoE;
                    if (chenjiao > maxChenjiao) {
                        maxChenjiao = chenjiao;
                    }

                    float shadowH = data.getChengJiaoLiang();
                    float shadowL = 0;
                    float open = data.getChengJiaoLiang();
                    float close = 0;
                    MinData data1 = data;

                    if ((new BigDecimal(shadowH)).compareTo(new BigDecimal(0)) == 0) {
                        colors[index] = findColor(R.color.colorFill);
                    } else {

                        // Point 0 has no previous point, so its price is compared with itself and
                        // the bar gets colorPrimaryDark.
                        if (i > 0) {
                            data1 = dzhMin.getData().get(i - 1);
                        }
                        switch (new BigDecimal(data.getChengJiaoJia()).compareTo(new BigDecimal(data1.getChengJiaoJia()))) { // 结果为  0 -1  1
                            case -1:
                                colors[index] = findColor(R.color.colorGrayDeep);
                                break;
                            case 0:
                                colors[index] = findColor(R.color.colorPrimaryDark);
                                break;
                            case 1:
                                colors[index] = findColor(R.color.colorPrimaryDark);
                                break;
                        }
                    }

                    sum += dzhMin.getData().get(i).getChengJiaoLiang();

                    values.add(new CandleEntry(index, shadowH, shadowL, open, close, data));
                }
            }
        }
        return sum;
    }

    //bar
    private CombinedData buildBarData(CombinedChart chart, DzhMin data) {
        int x0 = 0;
        long sum = 0;
        //绘制bar
        List<Integer> colors = new ArrayList<>();
        List<Boolean> isExtremeMax = new ArrayList<>();

        ArrayList<CandleEntry> values = new ArrayList<>();
        long maxChenjiao = 0;
        if (data != null && data.getData() != null && data.getData().size() > data.getJiHeJingJiaDianShu()) {
            for (int i = data.getJiHeJingJiaDianShu(); i < data.getData().size(); i++) {
                int index = x0 + i - data.getJiHeJingJiaDianShu();
                isExtremeMax.add(false);
                if (i == data.getJiHeJingJiaDianShu() && (data.getJiHeJingJiaDianShu() > 11)) {
                    MinData data1 = data.getData().get(11);

                    long chenjiao = data1.ChengJiaoE;
                    if (chenjiao > maxChenjiao) {
                        maxChenjiao = chenjiao;
                    }

                    float shadowH = data1.getChengJiaoLiang();
                    float shadowL = 0;
                    float open = data1.getChengJiaoLiang();
                    float close = 0;

                    if ((new BigDecimal(shadowH)).compareTo(new BigDecimal(0)) == 0) {
                        colors.add(findColor(R.color.colorFill));
                    } else {
                        switch (new BigDecimal(data.getData().get(i).getChengJiaoJia()).compareTo(new BigDecimal(data.getZuoShou()))) { // 结果为  0 -1  1
                            case -1:
                                colors.add(findColor(R.color.colorGrayDeep));
                                break;
                            case 0:
                                colors.add(findColor(R.color.colorPrimaryDark));
                                break;
                            case 1:
                                colors.add(findColor(R.color.colorPrimaryDark));
                                break;
                        }
                    }
                    sum += data1.getChengJiaoLiang();

                    values.add(new CandleEntry(index, shadowH, shadowL, open, close, data1));

                } else {
                    MinData data1 = data.getData().get(i);

                    long chenjiao = data1.ChengJiaoE;
                    if (chenjiao > maxChenjiao) {
                        maxChenjiao = chenjiao;
                    }

                    float shadowH = data1.getChengJiaoLiang();
                    float shadowL = 0;
                    float open = data1.getChengJiaoLiang();
                    float close = 0;
                    MinData data2 = data1;

                    if ((new BigDecimal(shadowH)).compareTo(new BigDecimal(0)) == 0) {
                        colors.add(findColor(R.color.colorFill));
                    } else {

                        if (i > 0) {
                            data2 = data.getData().get(i - 1);
                        }
                        switch (new BigDecimal(data1.getChengJiaoJia()).compareTo(new BigDecimal(data2.getChengJiaoJia()))) { // 结果为  0 -1  1
                            case -1:
                                colors.add(findColor(R.color.colorGrayDeep));
                                break;
                            case 0:
                                colors.add(findColor(R.color.colorPrimaryDark));
                                break;
                            case 1:
                                colors.add(findColor(R.color.colorPrimaryDark));
                                break;
                        }
                    }

                    sum += data.getData().get(i).getChengJiaoLiang();

                    values.add(new CandleEntry(index, shadowH, shadowL, open, close, data1));
                }
            }
        }
        String strLiang = StockUtil.coverUnit(sum / 100);

        minBean.getMin().setSumChenJiao(sum);

        String chenjiaoliang = String.format("成交量%s", strLiang) + "手";

        CandleDataSet set1 = new CandleDataSet(values, chenjiaoliang);

        set1.setDrawValues(false);
        set1.setColors(colors);
        set1.setShadowColorSameAsCandle(true);
        set1.setShadowWidth(1f);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setHighlightEnabled(true);
        set1.setHighLightColor(findColor(R.color.chart_gridline_color));
        set1.setHighlightLineWidth(1f);//设置高亮线宽
        set1.setDrawHorizontalHighlightIndicator(false);

        set1.setBarSpace(0.25f);
        CandleData cd1 = new CandleData();
        cd1.addDataSet(set1);

        CombinedData cd = new CombinedData(xVals);
        cd.setData(cd1);

        chart.getAxisRight().setAxisMaxValue(maxChenjiao);

        return cd;
    }




    /**
     * Resolves a color resource through the fragment's Resources.
     */
    private int findColor(int id) {
        return getResources().getColor(id);
    }

}
