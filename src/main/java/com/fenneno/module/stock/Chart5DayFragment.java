/*
 * Shows five trading days of minute data as two stacked charts: a price and average-price line
 * chart above, and a volume chart drawn with candle entries below, plus text views that show the
 * values under a highlighted point. Data arrives asynchronously: doRequest sends a request keyed
 * by the "chart_min5day" qid, and onEvent keeps only matching frames. On the UI thread those
 * frames are parsed into minBean and passed to updataMin. updataMin sets the date labels, refills
 * the shared xVals placeholders, rebuilds both charts' data, and posts the latest time and summed
 * volume on the bus. Gesture callbacks from either chart drive one highlight state that is
 * mirrored on both charts; it turns the host's refresh flags off while touched and back on when
 * cleared.
 */
package com.fenneno.module.stock;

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
import com.github.mikephil.charting.utils.ColorTemplate;
import com.fenneno.app.R;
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
import service.dzh.model.BaseResp;
import service.dzh.model.DzhMin;
import service.dzh.model.MinBean;
import service.dzh.model.QidHelper;

/**
 * Serves as the gesture listener for both charts, so any gesture callback can come from either
 * one, but hightLight(MotionEvent, int) resolves touch points against lineChart.
 */
public class Chart5DayFragment extends BaseFragment implements OnChartGestureListener {
    public static final String TAG = Chart5DayFragment.class.getSimpleName();

    CombinedChart lineChart;
    CombinedChart barChart;
    /**
     * 0: stock, 1: not a stock
     */
    public int flag;
    public String name;
    public String obj;
    /**
     * Time of the last single tap in milliseconds. Taps within 100 ms of the previous one are
     * ignored, and every tap, ignored or not, moves this mark.
     */
    long singleTappedTime;

    /**
     * True while a highlight is shown. Single taps toggle it, and hightLight(Highlight) sets it
     * according to whether a highlight was applied or cleared.
     */
    boolean isHightLight;
    /**
     * Mode of the last highlight gesture: 0 for a single tap, 1 for a long press.
     * onChartGestureEnd schedules a clear when it is 1.
     */
    int hightLightMode;

    /**
     * Carries the delayed clear scheduled by hightLightEnd; onStop removes any pending clear so it
     * cannot run after the fragment stops.
     */
    Handler hightLightHandler = new Handler();
    Runnable hightLightRunnable = new Runnable() {
        @Override
        public void run() {
            // A null literal here can only match the one-argument Highlight overload, which
            // removes the highlight from both charts and re-enables refresh.
            hightLight(null);
        }
    };

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_min_5day;
    }

    /**
     * Holds the parsed five-day data read by the chart builders and updateIndicator. onCreate and
     * each doRequest replace it with an empty bean, so parsing starts fresh for each request.
     */
    public MinBean minBean = new MinBean();

    /**
     * Formats day labels as month/day. updataMin multiplies minute timestamps by 1000 before
     * formatting, so they are treated as seconds since the epoch.
     */
    SimpleDateFormat DF_LABEL = new SimpleDateFormat("MM/dd");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the display name and the instrument code from the arguments. obj is the code
        // tested by StockUtil.isStock and sent with every request.
        Bundle args = getArguments();
        this.name = args.getString("ext.name");
        this.obj = args.getString("ext.obj");

        flag = StockUtil.isStock(obj) ? 0 : 1;
        minBean = new MinBean();//初始化数据
    }

    /**
     * Public entry point that only sends a new request; the reply arrives later through onEvent.
     */
    public void refresh() {
        doRequest();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the landscape switch button once the screen is in landscape and shows it again in
        // portrait.
        findViewById(R.id.btn_switch_h).setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        tvDay0 = (TextView) rootView.findViewById(R.id.tv_day0);
        tvDay1 = (TextView) rootView.findViewById(R.id.tv_day1);
        tvDay2 = (TextView) rootView.findViewById(R.id.tv_day2);
        tvDay3 = (TextView) rootView.findViewById(R.id.tv_day3);
        tvDay4 = (TextView) rootView.findViewById(R.id.tv_day4);

        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        tv_jia = (TextView) rootView.findViewById(R.id.tv_jia);
        tv_fu = (TextView) rootView.findViewById(R.id.tv_fu);
        tv_e = (TextView) rootView.findViewById(R.id.tv_e);
        tv_liang = (TextView) rootView.findViewById(R.id.tv_liang);
        tv_chenjiaoliang = (TextView) rootView.findViewById(R.id.tv_chenjiaoliang);

        rootView.findViewById(R.id.btn_switch_h).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests landscape; the button is hidden by onConfigurationChanged when the
                // landscape configuration is delivered.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // Charts must exist before the update calls, because those read the charts' axes and set
        // their data. updateBarLable also writes into tv_chenjiaoliang, which is looked up above.
        initLineChart(rootView);
        initBarChart(rootView);

        updateLineData(minBean);
        updateBarData(minBean);
        updateBarLable();

        //绑定
        bindingChart();
    }

    /**
     * Links the two charts in both directions through setBinderChar. initView calls this only
     * after both charts are built, since each call needs the other chart.
     */
    public void bindingChart() {
        lineChart.setBinderChar(barChart);
        barChart.setBinderChar(lineChart);
    }

    TextView tvDay0, tvDay1, tvDay2, tvDay3, tvDay4;
    TextView tv_time, tv_jia, tv_fu, tv_e, tv_liang, tv_chenjiaoliang;


    /**
     * Configures the upper chart. Zoom, pinch and per-tap highlighting are off, so tap highlights
     * come from the gesture callbacks instead of the chart itself. Zero viewport offsets let the
     * plot fill the view, and y labels sit inside the chart.
     */
    public void initLineChart(View rootView) {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        lineChart = ((CombinedChart) rootView.findViewById(R.id.line_chart));


        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("");

        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setPinchZoom(false);
        lineChart.setScaleEnabled(false);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.setViewPortOffsets(0, 0, 0, 0);
        lineChart.setMinOffset(0);

        lineChart.setDrawGridBackground(false);

        // Fires when hightLight(Highlight) calls highlightValue with callListener true. A
        // selection fills the indicator text views for that x index and posts TabEvent(false); a
        // cleared highlight posts TabEvent(true).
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


        // Green first, then red; both y axes of the upper chart pass this pair to setTextColors.
        int[] colors = new int[]{getResources().getColor(R.color.colorGreen),
                getResources().getColor(R.color.colorRed)};

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawZeroLine(false);
        xAxis.setDrawGridLines(false);
        // Size and width resources are strings parsed with Float.parseFloat, so they must hold
        // plain numbers or setup throws NumberFormatException.
        xAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
        xAxis.setGridLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
        xAxis.setDrawLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setXOffset(0);
        leftAxis.setTypeface(tf);
        leftAxis.setTextColors(colors);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setShowOnlyMinMax(true);
        leftAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Left labels are prices with two decimals, for example 10.456 becomes "10.46". The label
        // is "--" while the chart has no y values.
        leftAxis.setValueFormatter((value, yAxis) -> {
            return lineChart.getData().getYValCount() > 0 ? new DecimalFormat("#.00").format(value) : "--";
        });

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setXOffset(0);
        rightAxis.setTypeface(tf);
        rightAxis.setTextColors(colors);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setShowOnlyMinMax(true);
        rightAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
        rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        rightAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // Right labels show the value as a percentage. updateLineData sets this axis to plus or
        // minus zhangdie divided by the previous close, so 0.05 prints as "5.00%".
        rightAxis.setValueFormatter((value, yAxis) -> {
            return lineChart.getData().getYValCount() > 0 ? String.format("%.2f", 100 * value) + "%" : "--";
        });

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Configures the lower volume chart. Scaling gestures and drag deceleration are off and auto
     * min/max scaling is on. Its y axes draw lines but no labels, and only the left axis draws a
     * dashed grid.
     */
    public void initBarChart(View rootView) {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");

        barChart = ((CombinedChart) rootView.findViewById(R.id.bar_chart));

        barChart.setDescription("");
        barChart.setNoDataTextDescription("");

        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setTouchEnabled(true);
        barChart.setDragEnabled(true);
        barChart.setScaleXEnabled(false);
        barChart.setScaleYEnabled(false);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDragDecelerationEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleMode(Chart.ScaleMode.right);
        barChart.setMinOffset(0);
        // Bounds the viewport's horizontal scale to between 1 and 3 times, even though scaling
        // gestures are disabled above.
        barChart.getViewPortHandler().setMinMaxScaleX(1, 3);

        barChart.setDrawGridBackground(false);
        barChart.setDrawHighlightLable(true);
        barChart.setAutoScaleMinMaxEnabled(true);
        barChart.setOnChartGestureListener(this);
        barChart.setViewPortOffsets(0, 0, 0, 0);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawZeroLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(getResources().getColor(R.color.text_2));
        xAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
        xAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
        xAxis.setGridLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // Every x label on the volume chart is the empty string; the five day TextViews carry the
        // dates instead.
        xAxis.setValueFormatter((original, index, viewPortHandler) -> {
            if (flag == 0) {
            }

            return "";
        });

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setXOffset(0);
        leftAxis.setTypeface(tf);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setShowOnlyMinMax(false);
        leftAxis.setShowMultiple(true);
        leftAxis.setMultipleValue(1);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setXOffset(0);
        rightAxis.setTypeface(tf);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setShowOnlyMinMax(true);
        rightAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
        rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        rightAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
        rightAxis.setDrawLabels(false);

        Legend legend = barChart.getLegend();
        // updateBarLable later disables this legend again and shows its label text in
        // tv_chenjiaoliang instead.
        legend.setEnabled(true);
        legend.setTextSize(Float.parseFloat(getString(R.string.chart_text_size)));
        legend.setTextColor(getResources().getColor(R.color.colorGray));
        legend.setFormSize(Float.parseFloat(getString(R.string.chart_text_size)));
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
    }

    //更新成交量标签
    public void updateBarLable() {
        // Takes the volume label that buildBarData gave the first candle data set, which is "成交量"
        // plus the scaled sum and "手". It stays empty when the chart has no candle data.
        String lable = "";
        if (barChart.getCandleData() != null && barChart.getCandleData().getDataSetByIndex(0) != null)
            lable = barChart.getCandleData().getDataSetByIndex(0).getLabel();

        Legend legend = barChart.getLegend();
        List<Integer> colors = new ArrayList<>();
        List<String> lables = new ArrayList<>();
        // COLOR_SKIP and a zero form size leave the custom legend entry without a colour box.
        // Because the legend is then switched off, the text view is where the label actually
        // appears.
        colors.add(ColorTemplate.COLOR_SKIP);
        lables.add(lable);
        legend.setCustom(colors, lables);
        legend.setFormSize(0);
        legend.setXOffset(0);
        legend.setEnabled(false);

        tv_chenjiaoliang.setText(lable);
    }

    /**
     * @param min   5日的数据
     * @param index 点击分时的索引
     */
    public void updateIndicator(MinBean min, int index) {
        // Fills the five text views for the minute returned by min.get(index), measured against
        // the current day's previous close. The method returns early when the bean or its current
        // day is missing, and leaves the views unchanged when that minute is null.
        if (min == null || min.getMin() == null)
            return;
        DzhMin.MinData minData = min.get(index);
        if (minData != null) {
            StockUtil.setShortTime(tv_time, minData.getShiJian());
            StockUtil.setChenJiaoJiaText(tv_jia, minData.getChengJiaoJia(), min.getMin().getZuoShou());
            StockUtil.setZhangfuText(tv_fu, minData.getChengJiaoJia(), min.getMin().getZuoShou().floatValue());
            StockUtil.setChengJiaoEText(tv_e, minData.getChengJiaoE());
            StockUtil.setChengJiaoLiangText(tv_liang, minData.getChengJiaoLiang());
        }
    }

    LimitLine createLimitLine(float value, String label, boolean enableDashed, boolean isYaxis) {
        return ChartUtil.createLimitLine(getActivity(), value, label, enableDashed, isYaxis);
    }

    public void updateLineData(MinBean min) {
        // Sets the upper chart's ranges and reference lines, then replaces its data. When the
        // previous close is known, the y range is symmetric around it, so the close sits at the
        // vertical middle.
        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();
        XAxis xAxis = lineChart.getXAxis();

        // Limit lines are cleared before adding. Without this, each refresh would stack another
        // set of four vertical dividers at x 240, 480, 720 and 960.
        xAxis.removeAllLimitLines();
        xAxis.addLimitLine(createLimitLine(240, "", false, false));
        xAxis.addLimitLine(createLimitLine(480, "", false, false));
        xAxis.addLimitLine(createLimitLine(720, "", false, false));
        xAxis.addLimitLine(createLimitLine(960, "", false, false));

        // Without a previous close there is no reference, so both axes fall back to -1..1, with
        // dashed lines at ±0.5 and a solid line at 0.
        if (min == null || min.getMin() == null || min.getMin().getZuoShou() == null) {
            leftAxis.setAxisMaxValue(1f);
            leftAxis.setAxisMinValue(-1f);
            leftAxis.removeAllLimitLines();

            leftAxis.addLimitLine(createLimitLine(0.5f, "", true, false));
            leftAxis.addLimitLine(createLimitLine(0, "", false, false));
            leftAxis.addLimitLine(createLimitLine(-0.5f, "", true, false));

            rightAxis.setAxisMaxValue(1f);
            rightAxis.setAxisMinValue(-1f);
        } else {
            // Example: a previous close of 10 and a zhangdie of 0.5 give a left range of
            // 9.5..10.5, dashed lines at 10.25 and 9.75, and a solid line at 10 labelled with the
            // close. The right range is ±0.05, shown as ±5.00%.
            float zhangdie = min.getMin().getZhangdie();
            leftAxis.setAxisMaxValue(min.getMin().getZuoShou() + zhangdie);
            leftAxis.setAxisMinValue(min.getMin().getZuoShou() - zhangdie);

            leftAxis.removeAllLimitLines();

            leftAxis.addLimitLine(createLimitLine(min.getMin().getZuoShou() + (zhangdie / 2), "", true, false));
            leftAxis.addLimitLine(createLimitLine(min.getMin().getZuoShou(), min.getMin().getZuoShou() + "", false, false));
            leftAxis.addLimitLine(createLimitLine(min.getMin().getZuoShou() - (zhangdie / 2), "", true, false));

            rightAxis.setAxisMaxValue(zhangdie / min.getMin().getZuoShou());
            rightAxis.setAxisMinValue(-zhangdie / min.getMin().getZuoShou());
        }
        // buildLineData wraps the shared xVals list, so generateXVals should have filled it first;
        // updataMin does this before calling here.
        lineChart.setData(buildLineData(lineChart, min));
    }

    public void updateBarData(MinBean min) {
        // Uses the same four x dividers as the upper chart so they line up. The volume range runs
        // from 0 to getMaxChengJiaoLiang() of min.getMin(), or -1..1 when that value is missing or
        // zero.
        YAxis rightAxis = barChart.getAxisRight();
        YAxis leftAxis = barChart.getAxisLeft();

        XAxis xAxis = barChart.getXAxis();
        xAxis.removeAllLimitLines();
        xAxis.addLimitLine(createLimitLine(240, "", false, false));
        xAxis.addLimitLine(createLimitLine(480, "", false, false));
        xAxis.addLimitLine(createLimitLine(720, "", false, false));
        xAxis.addLimitLine(createLimitLine(960, "", false, false));

        if (min == null || min.getMin() == null || min.getMin().getMaxChengJiaoLiang() == null || min.getMin().getMaxChengJiaoLiang() == 0) {
            leftAxis.setAxisMaxValue(1);
            leftAxis.setAxisMinValue(-1);
            rightAxis.setAxisMaxValue(1);
            rightAxis.setAxisMinValue(-1);
        } else {
            leftAxis.setAxisMaxValue(min.getMin().getMaxChengJiaoLiang());
            leftAxis.setAxisMinValue(0);
            rightAxis.setAxisMaxValue(min.getMin().getMaxChengJiaoLiang());
            rightAxis.setAxisMinValue(0);
        }
        barChart.setData(buildBarData(barChart, min));
    }

    public void updataMin(MinBean min) {
        // size must be at least 4 for all five labels. A shorter day list or an empty data list
        // throws inside the try; the error is logged, and labels from that point on keep their
        // previous text.
        int size = min.getDayList().size();
        try {
            DzhMin.MinData minData0 = min.getMin().getData().get(0);
            // tvDay0 gets the current day's first minute. tvDay1 to tvDay4 take the first minute
            // of the last four day-list entries, newest first.
            tvDay0.setText(DF_LABEL.format(minData0.getShiJian() * 1000L));

            DzhMin.MinData minData1 = min.getDayList().get(size - 1).getData().get(0);
            tvDay1.setText(DF_LABEL.format(minData1.getShiJian() * 1000L));

            DzhMin.MinData minData2 = min.getDayList().get(size - 2).getData().get(0);
            tvDay2.setText(DF_LABEL.format(minData2.getShiJian() * 1000L));

            DzhMin.MinData minData3 = min.getDayList().get(size - 3).getData().get(0);
            tvDay3.setText(DF_LABEL.format(minData3.getShiJian() * 1000L));

            DzhMin.MinData minData4 = min.getDayList().get(size - 4).getData().get(0);
            tvDay4.setText(DF_LABEL.format(minData4.getShiJian() * 1000L));
        } catch (Exception e) {
            Trace.e(e);
        }
        // Order matters here. xVals is refilled before both builders wrap it, and updateBarData
        // runs before updateBarLable and the bus post below, because buildBarData sets the label
        // and the summed volume they read.
        generateXVals();
        updateLineData(min);
        updateBarData(min);
        lineChart.invalidate();
        barChart.invalidate();
        updateBarLable();

        // Posts a map with the time of minBean's last minute and the summed volume stored by
        // buildBarData. A missing day or an empty data list is caught and logged, and then nothing
        // is posted.
        try {//对时分界面发消息
            minBean.getMin().getJiHeJingJiaDianShu();
            List<DzhMin.MinData> minList = minBean.getMin().getData();
            DzhMin.MinData minData = minList.get(minList.size() - 1);

            Map<String, Object> map = new HashMap<>();
            map.put("time", minData.getShiJian());
            map.put("chenjiao", min.getMin().getSumChenJiao());
            BusProvider.getInstance().post(map);
        } catch (Exception e) {
            Trace.e("min", e + "");
        }
    }

    /**
     * Runs on a background thread. Frames are filtered here, and parsing and the chart update are
     * sent to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(WebSocketEvent event) {
        // Only states 101 and 102 are handled; any other state is ignored.
        switch (event.getState()) {
            case 101://连接建立
                doRequest();
                break;
            case 102://有数据发送
                // Every data frame posts FINISH before the Qid filter runs, whether or not it
                // belongs to this chart.
                BusProvider.getInstance().post(RefreshEvent.FINISH);
                try {
                    BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    // The frame is parsed twice: here only to check that Err is 0 and the Qid
                    // matches this chart's request, then in full on the UI thread. A frame that
                    // fails to parse is logged and dropped.
                    if (dzh.Err == 0 && dzh.Qid.equals(qidHelper.getQid("chart_min5day"))) {//过滤Qid
                        uiThread(() -> {
                            try {
                                // Runs on the UI thread because updataMin touches views;
                                // exceptions from parsing or drawing are logged instead of
                                // propagating.
                                minBean.parseMin(event.getData(), true);
                                minBean.setZhangdie();
                                if (flag == 2)
                                    minBean.getMin().setJiHeJingJiaDianShu(0);
                                updataMin(minBean);
                            } catch (Exception e) {
                                Trace.e(TAG, "", e);
                            }
                        });
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }

    /**
     * Runs on the posting thread, which is the EventBus default. Only REFRESH is handled: it posts
     * START and then sends a new request.
     */
    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        switch (event) {
            case REFRESH:// 主动刷新
                BusProvider.getInstance().post(RefreshEvent.START);
                doRequest();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribing before doRequest means the fragment is registered when the reply frames come
        // back.
        BusProvider.getInstance().register(this);
        doRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribes and cancels the request under this chart's qid, so no frames are handled
        // while paused; onResume requests again.
        BusProvider.getInstance().unregister(this);
        cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        hightLightHandler.removeCallbacks(hightLightRunnable);
    }

    /**
     * Supplies the qid for the key "chart_min5day". The same key is used to send, cancel and
     * filter, so all three stay in step.
     */
    QidHelper qidHelper = new QidHelper(toString());

    public void cancel() {
        // Cancels whatever is outstanding under this chart's qid; doRequest also calls this before
        // each new request.
        DzhConsts.dzh_cancel(qidHelper.getQid("chart_min5day"));
    }

    @Override
    public void doRequest() {
        // Resets minBean and cancels any earlier request under the same qid before asking for five
        // days of data.
        minBean = new MinBean();
        cancel();
        if (flag == 0)
            DzhConsts.dzh_min_days(obj, 5, 1, qidHelper.getQid("chart_min5day"));
        else
            DzhConsts.dzh_min_days(obj, 5, 0, qidHelper.getQid("chart_min5day"));
    }


    /**
     * While a finger is on a chart, refresh on the host activity is turned off. It is turned back
     * on when the highlight clears.
     */
    @Override
    public void onChartGestureStart(Chart me, MotionEvent event, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Turns off refresh on both the host activity and the page through shared static flags.
        // hightLight(Highlight) with null turns them back on, so a highlight kept after a single
        // tap keeps refresh off.
        StockActivity.canDoRefresh = StockPageFragment.canDoRefresh = false;
    }

    @Override
    public void onChartGestureEnd(Chart me, MotionEvent event, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // After a long press (mode 1) the highlight is cleared when the gesture ends. After a
        // single tap that turned the highlight on, it stays until the next tap toggles it off.
        // When nothing is highlighted, the clear still runs so refresh is re-enabled.
        if (hightLightMode == 1 || !isHightLight)
            hightLightEnd();
    }

    @Override
    public void onChartLongPressed(Chart chart, MotionEvent me) {
        // A long press highlights the touched point without toggling, and the gesture end then
        // clears it.
        hightLight(me, 1);
    }

    @Override
    public void onChartDoubleTapped(Chart chart, MotionEvent me) {
    }

    @Override
    public void onChartSingleTapped(Chart chart, MotionEvent me) {
        // Debounces taps: with taps at 0, 80 and 150 ms, only the first is handled. Each tap
        // resets the timestamp, so the third tap is only 70 ms after the second.
        if (System.currentTimeMillis() - singleTappedTime > 100)
            hightLight(me, 0);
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

    public void hightLight(MotionEvent me, int mode) {
        // The touch point is resolved on lineChart even when the gesture came from barChart, and
        // the same Highlight is applied to both charts. me must not be null.
        Highlight h = lineChart.getHighlightByTouchPoint(me.getX(), me.getY());

        // A single tap toggles: the first tap highlights the point and the next clears it by
        // passing null. A long press always highlights.
        if (mode == 0) {
            isHightLight = !isHightLight;
            if (!isHightLight)
                h = null;

            hightLight(h);
        } else {
            hightLight(h);
        }
        hightLightMode = mode;
    }

    /**
     * A gesture end schedules a clear after a long press or when nothing stays highlighted.
     * Removing first keeps at most one clear pending.
     */
    public void hightLightEnd() {
        // The 1 ms delay runs the clear on a later pass of the message loop instead of inside the
        // gesture callback.
        hightLightHandler.removeCallbacks(hightLightRunnable);//先清空，再来
        hightLightHandler.postDelayed(hightLightRunnable, 1);
    }

    public void hightLight(Highlight h) {
        // Applies h to both charts, or clears both when h is null; a chart without data is
        // skipped. callListener is true, so lineChart's value-selected listener updates the
        // indicator views.
        if (h != null) {
            isHightLight = true;
            if (lineChart.getData() != null) {
                lineChart.highlightValue(h, true);
                // Keeps the parent view from intercepting the touch stream while a point is
                // highlighted; the clear branch releases this again.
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
            // Refresh is re-enabled whenever the highlight clears, even when neither chart has
            // data.
            StockActivity.canDoRefresh = StockPageFragment.canDoRefresh = true;
        }
    }

    /**
     * Shared x labels for both charts' CombinedData. It holds placeholders only, and generateXVals
     * clears and refills it.
     */
    List<String> xVals = new ArrayList<>();

    private void generateXVals() {
        xVals.clear();
        // Five blocks of 241 slots, 1205 in all, so the x range covers five full days even when
        // fewer days have data.
        int count = 241 * 5;
        for (int i = 0; i < count; i++) {
            xVals.add("");// 只作为占位符
        }
    }

    /**
     * Lays days out left to right: day-list entries take blocks 0, 1, 2 and so on, and the current
     * day goes in the next block. With four history days, the current day starts at x = 4 * 241 =
     * 964. Each day adds two data sets, price then average.
     */
    private CombinedData buildLineData(CombinedChart chart, MinBean min) {
        LineData result = new LineData();

        int count = 0;
        for (DzhMin info : min.getDayList()) {
            createDayLine(info, count, result);
            count++;
        }
        createDayLine(min.getMin(), count, result);

        CombinedData combinedData = new CombinedData(xVals);
        combinedData.setData(result);
        return combinedData;
    }

    private void createDayLine(DzhMin info, int count, LineData result) {
        // x0 is the first slot of this day's block; for example, day 2 starts at 482.
        int x0 = count * (241);

        ArrayList<Entry> yVals = new ArrayList<>(); //交易价格
        ArrayList<Entry> yVals1 = new ArrayList<>();//交易均价

        // Points before index getJiHeJingJiaDianShu() are skipped, and the next point is plotted
        // at x0. With no points left, the day still adds its two data sets, both empty.
        if (info != null && info.getData() != null && info.getData().size() > info.getJiHeJingJiaDianShu()) {
            //获取最新的最新值
            float lastJunJia = 0;
            // A zero price or average is replaced by the last non-zero value seen, which carries
            // gaps forward. Zeros before any non-zero value plot as 0.
            float lastChengJiaoJia = 0;
            for (int i = info.getJiHeJingJiaDianShu(); i < info.getData().size(); i++) {
                // Example: a skip count of 15 and 256 points give i from 15 to 255 and x from x0
                // to x0 + 240, which exactly fills the 241-slot block.
                float x = x0 + i - info.getJiHeJingJiaDianShu();


                // When more than 11 leading points are skipped, the first plotted slot takes its
                // price, its average below and its entry payload from index 11 instead of index i.
                if (i == info.getJiHeJingJiaDianShu() && info.getJiHeJingJiaDianShu() > 11) {
                    DzhMin.MinData data = info.getData().get(11);
                    float cjj = data.getChengJiaoJia();
                    if (cjj != 0) {
                        lastChengJiaoJia = cjj;
                    }
                    yVals.add(new Entry(lastChengJiaoJia, (int) x, data));
                } else {
                    DzhMin.MinData data = info.getData().get(i);
                    float cjj = data.getChengJiaoJia();
                    if (cjj != 0) {
                        lastChengJiaoJia = cjj;
                    }
                    yVals.add(new Entry(lastChengJiaoJia, (int) x, data));
                }

                if (i == info.getJiHeJingJiaDianShu() && info.getJiHeJingJiaDianShu() > 11) {
                    DzhMin.MinData data = info.getData().get(11);
                    float jj = data.getJunJia();
                    if (jj != 0) {
                        lastJunJia = jj;
                    }
                    yVals1.add(new Entry(lastJunJia, (int) x, data));
                } else {
                    DzhMin.MinData data = info.getData().get(i);
                    float jj = data.getJunJia();
                    if (jj != 0) {
                        lastJunJia = jj;
                    }
                    yVals1.add(new Entry(lastJunJia, (int) x, data));
                }
            }

        }

        // 成交价
        LineDataSet set1 = new LineDataSet(yVals, "成交价");
        // Price line: a 1-pixel line drawn without circles, values or fill. It is plotted on the
        // left axis and, unlike the average line, has highlighting enabled.
        set1.setColor(findColor(R.color.cj_line_color));
        set1.setCircleColor(Color.rgb(240, 238, 70));
        set1.setCircleRadius(1f);

        set1.setDrawCircles(false);
        set1.setDrawCircleHole(false);

        set1.setLineWidth(1f);


        set1.setFillColor(findColor(R.color.cj_line_color));
        set1.setDrawFilled(false);

        set1.setHighlightEnabled(true);
        set1.setHighLightColor(findColor(R.color.chart_highLight_color));
        set1.setHighlightLineWidth(1);

        set1.setValueTextColor(Color.rgb(240, 238, 70));
        set1.setValueTextSize(10f);
        set1.setDrawValues(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);

        LineDataSet set2 = new LineDataSet(yVals1, "均价");
        set2.setColor(findColor(R.color.jj_line_color));
        set2.setDrawStepped(false);

        set2.setDrawCircles(false);
        set2.setDrawCircleHole(false);

        set2.setDrawValues(false);
        set2.setDrawFilled(false);

        set2.setLineWidth(1f);

        set2.setHighlightEnabled(false);

        result.addDataSet(set1);
        result.addDataSet(set2);
    }

    /**
     * Builds the lower chart for all days. One colour per slot is pre-filled red across the 1205
     * slots, and createDayBar overwrites it at each plotted x. Per-day volumes are summed for the
     * label.
     */
    private CombinedData buildBarData(CombinedChart chart, MinBean min) {
        int bcolor = findColor(R.color.colorRed);
        int[] colors0 = new int[241 * 5];
        Boolean[] extra0 = new Boolean[241 * 5];
        for (int i = 0; i < (241 * 5); i++) {
            extra0[i] = false;
            colors0[i] = bcolor;
        }

        ArrayList<CandleEntry> yVals0 = new ArrayList<>();
        int count = 0;
        long maxchenjiaoliang = 0;// 五日成交量总和
        for (DzhMin info : min.getDayList()) {
            maxchenjiaoliang += createDayBar(info, count, yVals0, colors0);
            count++;
        }

        maxchenjiaoliang += createDayBar(min.getMin(), count, yVals0, colors0);
        // 成交量
        String strLiang = StockUtil.coverUnit(maxchenjiaoliang / 100);
        // The total is stored on minBean's current day, not on min, for the map that updataMin
        // posts. The label divides it by 100 before formatting with the 手 suffix; for example,
        // 1,234,567 becomes 12,345 through integer division.
        minBean.getMin().setSumChenJiao(maxchenjiaoliang);
        String chenjiaoliang = String.format("成交量%s", strLiang) + "手";
        // updateBarLable later reads this label back from the data set.
        CandleDataSet set0 = new CandleDataSet(yVals0, chenjiaoliang);
        set0.setDrawValues(false);
        set0.setColors(colors0);
        set0.setShadowColorSameAsCandle(true);
        // 影线宽度
        set0.setShadowWidth(1f);

        set0.setAxisDependency(YAxis.AxisDependency.LEFT);

        set0.setHighlightEnabled(true);
        set0.setHighLightColor(findColor(R.color.chart_highLight_color));
        set0.setHighlightLineWidth(1);
        set0.setDrawHorizontalHighlightIndicator(false);
        set0.setBarSpace(0.25f);

        CandleData data = new CandleData();
        data.addDataSet(set0);

        CombinedData combinedData = new CombinedData(xVals);
        combinedData.setData(data);
        return combinedData;
    }

    /**
     * Adds one volume bar per plotted minute and sets colors0 at the same x, using the same block
     * and skip layout as createDayLine so bars sit under the price points. Returns the day's
     * summed volume.
     */
    private long createDayBar(DzhMin info, int count, ArrayList<CandleEntry> yVals0, int[] colors0) {
        int x0 = count * (241);
        long dayMaxchenjiaoliang = 0;
        long chenjiaoe = 0;

        if (info != null && info.getData() != null && info.getData().size() > info.getJiHeJingJiaDianShu()) {
            for (int i = info.getJiHeJingJiaDianShu(); i < info.getData().size(); i++) {
                // x is both the chart position and the index into colors0, so it has to stay below
                // 241 * 5.
                int x = x0 + i - info.getJiHeJingJiaDianShu();
                if (i == info.getJiHeJingJiaDianShu() && info.getJiHeJingJiaDianShu() > 11) {
                    DzhMin.MinData data = info.getData().get(11);
                    //看看成交额
                    long ce = data.ChengJiaoE;
                    if (ce > chenjiaoe)
                        chenjiaoe = ce;

                    // Each bar is a candle with high and open at the volume and low and close at
                    // 0, so the body spans from 0 up to the volume. Its colour comes from colors0.
                    float vol0 = 0f;
                    float vol1 = data.getChengJiaoLiang();
                    float vol2 = data.getChengJiaoLiang();
                    float vol3 = 0f;
                    // Zero volume is grey. Otherwise, this first slot after a skip of more than 11
                    // compares the price at index i with the previous close: higher or equal is
                    // red, lower is green.
                    if (new BigDecimal(vol1).compareTo(new BigDecimal(0)) == 0) {
                        colors0[x] = findColor(R.color.colorGray);
                    } else {
                        BigDecimal bd1 = new BigDecimal(info.getData().get(i).getChengJiaoJia());
                        BigDecimal bd2 = new BigDecimal(info.getZuoShou().floatValue());
                        switch (bd1.compareTo(bd2)) {
                            case 1:
                                colors0[x] = findColor(R.color.colorRed);
                                break;
                            case -1:
                                colors0[x] = findColor(R.color.colorGreen);
                                break;
                            case 0:
                                colors0[x] = findColor(R.color.colorRed);
                                break;
                        }
                    }
                    // The volume added is that of index 11, matching the bar, not that of index i.
                    dayMaxchenjiaoliang += data.getChengJiaoLiang();
                    yVals0.add(new CandleEntry(x, vol1, vol0, vol2, vol3, data));
                } else {
                    DzhMin.MinData data = info.getData().get(i);
                    //看看成交额
                    long ce = data.ChengJiaoE;
                    if (ce > chenjiaoe)
                        chenjiaoe = ce;

                    float vol0 = 0f;
                    float vol1 = data.getChengJiaoLiang();
                    float vol2 = data.getChengJiaoLiang();
                    float vol3 = 0f;
                    // Other slots compare with the previous minute's price: 10.02 after 10.01 is
                    // red, 10.00 after 10.01 is green, and an unchanged price is red. At index 0
                    // the minute is compared with itself, so it is red.
                    if (new BigDecimal(vol1).compareTo(new BigDecimal(0)) == 0) {
                        colors0[x] = findColor(R.color.colorGray);
                    } else {
                        DzhMin.MinData dataZuo = data;
                        if (i > 0)
                            dataZuo = info.getData().get(i - 1);
                        BigDecimal bd1 = new BigDecimal(data.getChengJiaoJia());
                        BigDecimal bd2 = new BigDecimal(dataZuo.getChengJiaoJia());
                        switch (bd1.compareTo(bd2)) {
                            case 1:
                                colors0[x] = findColor(R.color.colorRed);
                                break;
                            case -1:
                                colors0[x] = findColor(R.color.colorGreen);
                                break;
                            case 0:
                                colors0[x] = findColor(R.color.colorRed);
                                break;
                        }
                    }
                    dayMaxchenjiaoliang += info.getData().get(i).getChengJiaoLiang();
                    yVals0.add(new CandleEntry(x, vol1, vol0, vol2, vol3, data));
                }
            }
        }

        return dayMaxchenjiaoliang;
    }

    /**
     * Single-day variant laid out from x = 0. Colours are appended in entry order rather than
     * indexed by x, and the sum is stored on minBean as in the five-day builder. The chart's
     * right-axis maximum is set to the largest ChengJiaoE seen.
     */
    private CombinedData buildBarData(CombinedChart chart, DzhMin info) {
        int x0 = 0;
        long sum = 0;
        ///////////////////成交量数据////////////////////////////
        List<Integer> colors0 = new ArrayList<>();
        List<Boolean> extra0 = new ArrayList<>();

        ArrayList<CandleEntry> yVals0 = new ArrayList<>();
        long chenjiaoe = 0;
        if (info != null && info.getData() != null && info.getData().size() > info.getJiHeJingJiaDianShu()) {
            for (int i = info.getJiHeJingJiaDianShu(); i < info.getData().size(); i++) {
                int x = x0 + i - info.getJiHeJingJiaDianShu();
                extra0.add(false);
                if (i == info.getJiHeJingJiaDianShu() && info.getJiHeJingJiaDianShu() > 11) {
                    DzhMin.MinData data = info.getData().get(11);
                    //看看成交额
                    long ce = data.ChengJiaoE;
                    if (ce > chenjiaoe)
                        chenjiaoe = ce;

                    float vol0 = 0f;
                    float vol1 = data.getChengJiaoLiang();
                    float vol2 = data.getChengJiaoLiang();
                    float vol3 = 0f;
                    if (new BigDecimal(vol1).compareTo(new BigDecimal(0)) == 0) {
                        colors0.add(findColor(R.color.colorGray));
                    } else {
                        BigDecimal bd1 = new BigDecimal(info.getData().get(i).getChengJiaoJia());
                        BigDecimal bd2 = new BigDecimal(info.getZuoShou().floatValue());
                        switch (bd1.compareTo(bd2)) {
                            case 1:
                                colors0.add(findColor(R.color.colorRed));
                                break;
                            case -1:
                                colors0.add(findColor(R.color.colorGreen));
                                break;
                            case 0:
                                colors0.add(findColor(R.color.colorRed));
                                break;
                        }
                    }
                    sum += data.getChengJiaoLiang();
                    yVals0.add(new CandleEntry(x, vol1, vol0, vol2, vol3, data));
                } else {
                    DzhMin.MinData data = info.getData().get(i);
                    //看看成交额
                    long ce = data.ChengJiaoE;
                    if (ce > chenjiaoe)
                        chenjiaoe = ce;

                    float vol0 = 0f;
                    float vol1 = data.getChengJiaoLiang();
                    float vol2 = data.getChengJiaoLiang();
                    float vol3 = 0f;
                    if (new BigDecimal(vol1).compareTo(new BigDecimal(0)) == 0) {
                        colors0.add(findColor(R.color.colorGray));
                    } else {
                        DzhMin.MinData dataZuo = data;
                        if (i > 0)
                            dataZuo = info.getData().get(i - 1);
                        BigDecimal bd1 = new BigDecimal(data.getChengJiaoJia());
                        BigDecimal bd2 = new BigDecimal(dataZuo.getChengJiaoJia());
                        switch (bd1.compareTo(bd2)) {
                            case 1:
                                colors0.add(findColor(R.color.colorRed));
                                break;
                            case -1:
                                colors0.add(findColor(R.color.colorGreen));
                                break;
                            case 0:
                                colors0.add(findColor(R.color.colorRed));
                                break;
                        }
                    }
                    sum += info.getData().get(i).getChengJiaoLiang();
                    yVals0.add(new CandleEntry(x, vol1, vol0, vol2, vol3, data));
                }
            }
        }
        // 成交量
        String strLiang = StockUtil.coverUnit(sum / 100L);
        minBean.getMin().setSumChenJiao(sum);
        String chenjiaoliang = String.format("成交量%s", strLiang) + "手";
        CandleDataSet set0 = new CandleDataSet(yVals0, chenjiaoliang);
        set0.setDrawValues(false);
        set0.setColors(colors0);
        set0.setShadowColorSameAsCandle(true);
        set0.setShadowWidth(1f);
        set0.setAxisDependency(YAxis.AxisDependency.LEFT);

        set0.setHighlightEnabled(true);
        set0.setHighLightColor(findColor(R.color.chart_highLight_color));
        set0.setHighlightLineWidth(1);
        set0.setDrawHorizontalHighlightIndicator(false);
        set0.setBarSpace(0.25f);

        CandleData data = new CandleData();
        data.addDataSet(set0);

        CombinedData combinedData = new CombinedData(xVals);
        combinedData.setData(data);

        chart.getAxisRight().setAxisMaxValue(chenjiaoe);
        return combinedData;
    }

    private int findColor(int colorResId) {
        // Resolves a colour resource through the fragment's Resources, so the fragment must be
        // attached when this is called.
        return getResources().getColor(colorResId);
    }

}
