/*
 * Shows an intraday chart screen: a price line chart above a candle-style volume chart, plus a
 * switchable panel of quote levels or recent trades. doRequest cancels and then reissues keyed
 * subscriptions through DzhConsts. Replies arrive as WebSocketEvent on a background thread and are
 * parsed into the shared minBean, sellBean and tickBean; a ChartEvent then makes the matching
 * update method redraw on the main thread. The fragment registers on the bus in onResume and, in
 * onPause, unregisters and cancels its requests. Touches on either chart drive one shared
 * highlight, which fills the indicator text views and keeps the host's canDoRefresh false until
 * the highlight is cleared.
 */
package com.fenneno.app.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.events.ChartEvent;
import com.fenneno.app.events.RefreshEvent;
import com.fenneno.app.events.TabEvent;
import com.fenneno.app.utils.ChartUtil;
import com.fenneno.app.utils.StockUtil;
import com.fenneno.app.widget.SellView;
import com.fenneno.app.widget.TicketView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.dzh.DzhConsts;
import service.dzh.model.DzhMin;
import service.dzh.model.DzhResp;
import service.dzh.model.MinBean;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataSell;
import service.dzh.model.Tick;
import service.dzh.model.TickBean;

/**
 * Set as the gesture listener of both charts, so every touch callback below may come from either
 * chart.
 */
public class ChartMinFragment extends BaseFragment implements OnChartGestureListener {

    public static final String TAG = ChartMinFragment.class
            .getSimpleName();

    /**
     * onCreate and the gesture callbacks rely on the host being a StockActivity; any other host
     * makes this cast throw ClassCastException.
     */
    public StockActivity getStockActivity() {
        return (StockActivity) super.getBaseActivity();
    }


    LineChart lineChart;
    CandleStickChart barChart;

    /**
     * Indicator views filled by updateIndicator for the highlighted point; they are bound in
     * initView and stay null until it runs.
     */
    TextView tv_time;
    TextView tv_jia;
    TextView tv_fu;
    TextView tv_e;
    TextView tv_liang;
    SellView sellView;
    View contentSell;
    TextView tv_chenjiaoliang;
    TicketView ticketView;
    RadioGroup rg;

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_login;
    }

    /**
     * Both are read from the fragment arguments in onCreate; obj is the code passed to every
     * request and to the StockUtil checks.
     */
    public String name;
    public String obj;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so the fragment has to be created with a bundle holding
        // "ext.name" and "ext.obj".
        name = getArguments().getString("ext.name");
        obj = getArguments().getString("ext.obj");
        // isStock decides whether doRequest asks for three streams or only the min stream, and
        // whether the quote panel is shown.
        isStock = StockUtil.isStock(obj);
        // flag and type are copied once here, so later changes on the activity are not seen; they
        // pick the x labels, guide lines and data builder used by the update methods.
        flag = getStockActivity().flag;
        type = getStockActivity().type;
        // Fresh beans are made on each onCreate; the WebSocket handler later fills these same
        // instances in place rather than replacing them.
        minBean = new MinBean();
        tickBean = new TickBean();
        sellBean = new StkDataSell();
    }

    /**
     * Instruments that are not stocks have no quote panel, so it is hidden before requesting
     * again; if the view is not built yet, only the request is sent.
     */
    public void refresh() {
        if (contentSell != null) {
            if (!isStock) {
                contentSell.setVisibility(View.GONE);
            }
        }
        doRequest();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The landscape button is hidden once the screen is landscape and shown again in portrait.
        findViewById(R.id.tv_mid).setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        rg = (RadioGroup) view.findViewById(R.id.rg);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_jia = (TextView) view.findViewById(R.id.tv_weixin);
        tv_fu = (TextView) view.findViewById(R.id.tv_gao);
        tv_e = (TextView) view.findViewById(R.id.tv_di);
        tv_liang = (TextView) view.findViewById(R.id.tv_qq);
        sellView = (SellView) view.findViewById(R.id.tv_time3);
        ticketView = (TicketView) view.findViewById(R.id.contentSell);
        contentSell = view.findViewById(R.id.tv_time2);
        tv_chenjiaoliang = (TextView) view.findViewById(R.id.tv_jia);
        // Both charts are built before any update call, because updateLineData and updateBarData
        // read their axes and bindingChart needs both; the update calls then draw whatever the
        // beans currently hold.
        initLineChart(view);
        initBarChart(view);
        updateLineData(minBean);
        updateBarData(minBean);
        updateBarLable();
        updataSell(sellBean);
        updataTick(tickBean);
        bindingChart();
        view.findViewById(R.id.tv_mid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        // btn_left shows the trade list (ticketView) and any other checked id shows the quote
        // levels (sellView); onResume applies the same rule to restore the state.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.btn_left) {
                    sellView.setVisibility(View.GONE);
                    ticketView.setVisibility(View.VISIBLE);
                } else {
                    sellView.setVisibility(View.VISIBLE);
                    ticketView.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the panel flips to the hidden view by checking the other radio button, which
        // fires the listener above.
        contentSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sellView.getVisibility() == View.GONE) {
                    rg.check(R.id.listView3);
                } else {
                    rg.check(R.id.btn_left);
                }
            }
        });
    }


    /**
     * Each chart is handed the other through setBinderChar, so the link runs both ways; both
     * charts must already be initialised.
     */
    public void bindingChart() {
        lineChart.setBinderChar(barChart);
        barChart.setBinderChar(lineChart);
    }

    /**
     * Configures the upper price chart; it is the only chart with per-tap highlighting, and its
     * touch points drive the highlight on both charts.
     */
    public void initLineChart(View view) {

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        // no description text
        lineChart = (LineChart) view.findViewById(R.id.tv_ma20);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("");

        // Zoom and scale are off, so the x range stays fixed and only drags and taps reach the
        // gesture listener.
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setPinchZoom(false);
        lineChart.setScaleEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);

        // One-pixel offsets keep the plot nearly edge to edge; the y labels are drawn inside the
        // chart by the positions set below.
        lineChart.setViewPortOffsets(1, 1, 1, 1);
        lineChart.setMinOffset(0f);

        lineChart.setDrawGridBackground(false);

        // A selection shows that x index in the indicator views and posts TabEvent(false);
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

        int[] colorTs = {getResources().getColor(R.color.colorGrayDeep), getResources().getColor(R.color.colorPrimaryDark)};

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
        // The line chart draws no x labels; the time labels come only from the volume chart below.
        xAxis.setDrawLabels(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.enableGridDashedLine(10f, 10f, 0f);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setXOffset(0);
        leftAxis.setTypeface(tf);
        leftAxis.setTextColors(colorTs);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        // Only the min and max labels are drawn, which updateLineData sets to the two ends of the
        // zuoShou ± zhangdie range.
        leftAxis.setShowOnlyMinMax(true);
        leftAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);

        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Prints two decimals, so 9.5 shows as "9.50"; "--" is shown when the line data
                // has no y values. The chart must already have data when this runs, because
                // getData() is not null-checked.
                return lineChart.getData().getYValCount() > 0 ? new DecimalFormat("#.00").format(value) : "--";
            }
        });

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setXOffset(0);
        rightAxis.setTypeface(tf);
        rightAxis.setTextColors(colorTs);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setShowOnlyMinMax(true);
        rightAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        rightAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        rightAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        // right axis shows the change as a percentage
        rightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // The range set in updateLineData is a fraction of zuoShou, so 0.1 is shown as
                // "10.00%" and -0.05 as "-5.00%".
                return lineChart.getData().getYValCount() > 0 ? String.format("%.2f", value * 100) + "%" : "--";
            }
        });

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Configures the lower volume chart; tap highlighting is off because hightLight sets its
     * highlight from the line chart's touch point.
     */
    public void initBarChart(View view) {

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        // no description text
        barChart = (CandleStickChart) view.findViewById(R.id.tv_up);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("");

        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setMinOffset(0f);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDrawHighlightLable(false);

        barChart.setDrawGridBackground(false);
        barChart.setOnChartGestureListener(this);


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
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setDrawLabels(true);
        xAxis.setBorderLableFormat("15:00");
        xAxis.setDrawBorderLable(true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        // time labels only at the session boundaries
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                String time = "";
                if (flag == 0) {
                    if (isJinjiaVisible) {
                        switch (index) {
                            case 0:
                                time = type == 3 ? "9:25" : "9:15";
                                break;
                            case 135:
                                time = "11:30/13:00";
                                break;
                            case 255:
                                time = "15:00";
                                break;
                        }
                    } else {
                        switch (index) {
                            case 0:
                                time = "9:30";
                                break;
                            case 120:
                                time = "11:30/13:00";
                                break;
                            case 240:
                                time = "15:00";
                                break;
                        }
                    }
                }
                return time;
            }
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
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(R.color.cardview_shadow_start_color));
        leftAxis.setDrawLabels(false);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setXOffset(0);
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
        // The legend is set up here, but updateBarLable later replaces its entries and disables
        // it.
        legend.setEnabled(true);
        legend.setTextSize(Float.parseFloat(getString(R.string.chart_text_size)));
        legend.setTextColor(getResources().getColor(R.color.colorFill));
        legend.setFormSize(Float.parseFloat(getString(R.string.chart_text_size)));
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
    }

    /**
     * Every limit line is removed first, so repeated calls rebuild the guides instead of piling up
     * duplicates.
     */
    public void updateLineData(MinBean minBean) {
        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();
        XAxis xAxis = lineChart.getXAxis();
        xAxis.removeAllLimitLines();
        rightAxis.removeAllLimitLines();
        leftAxis.removeAllLimitLines();
        // Vertical guides are drawn only when flag is 0: a solid one at the leading offset j if j
        // is nonzero, then dashed ones at j+60, j+120 and j+180. With j = 15 they fall at 15, 75,
        // 135 and 195. When StockUtil.isGuzhiQihuo(obj) holds, j is forced to 5, giving 5, 65, 125
        // and 185. With isJinjiaVisible false, j is 0 and only 60, 120 and 180 are drawn.
        if (flag == 0) {
            String time = "";
            int jiHeJingJiaDianShu = isJinjiaVisible ? minBean.getMin().getJiHeJingJiaDianShu() : 0;
            if (StockUtil.isGuzhiQihuo(obj)) {
                jiHeJingJiaDianShu = 5;
            }
            if (jiHeJingJiaDianShu != 0) {
                xAxis.addLimitLine(createLimitLine(jiHeJingJiaDianShu, time, false, false));
            }
            xAxis.addLimitLine(createLimitLine(jiHeJingJiaDianShu + 60, time, true, false));
            xAxis.addLimitLine(createLimitLine(jiHeJingJiaDianShu + 120, time, true, false));
            xAxis.addLimitLine(createLimitLine(jiHeJingJiaDianShu + 180, time, true, false));
        }

        // The left axis spans zuoShou ± zhangdie, with dashed lines halfway and a solid line
        // labelled with zuoShou; the right axis covers the same span as a fraction of zuoShou.
        // With zuoShou 10 and zhangdie 1, the left axis runs 9 to 11 with dashed lines at 10.5 and
        // 9.5, and the right axis runs ±0.1, shown as ±10.00%.
        if (minBean != null && minBean.getMin() != null && minBean.getMin().getZuoShou() != null) {
            float max = minBean.getMin().getZhangdie();
            leftAxis.setAxisMaxValue(minBean.getMin().getZuoShou() + max);
            leftAxis.setAxisMinValue(minBean.getMin().getZuoShou() - max);
            leftAxis.addLimitLine(createLimitLine(minBean.getMin().getZuoShou() + max / 2, "", true, false));
            leftAxis.addLimitLine(createLimitLine(minBean.getMin().getZuoShou(), minBean.getMin().getZuoShou() + "", false, false));
            leftAxis.addLimitLine(createLimitLine(minBean.getMin().getZuoShou() - max / 2, "", true, false));

            rightAxis.setAxisMaxValue(max / minBean.getMin().getZuoShou());
            rightAxis.setAxisMinValue(-max / minBean.getMin().getZuoShou());
        } else {
            leftAxis.setAxisMaxValue(1f);
            leftAxis.setAxisMinValue(-1f);
            leftAxis.addLimitLine(createLimitLine(0.5f, "", true, false));
            leftAxis.addLimitLine(createLimitLine(0f, "", false, false));
            leftAxis.addLimitLine(createLimitLine(-0.5f, "", true, false));
            rightAxis.setAxisMaxValue(1f);
            rightAxis.setAxisMinValue(-1f);
        }

        // Stocks, type 3 and flag 0 all use the builder that takes isJinjiaVisible; otherwise flag
        // 1 passes 331 and any other flag passes 406 to the overload that takes an int.
        if (isStock) {
            lineChart.setData(ChartUtil.createLineData(getActivity(), minBean, isJinjiaVisible));
        } else {
            if (type == 3) {
                lineChart.setData(ChartUtil.createLineData(getActivity(), minBean, isJinjiaVisible));
            } else {
                if (flag == 0) {
                    lineChart.setData(ChartUtil.createLineData(getActivity(), minBean, isJinjiaVisible));

                } else if (flag == 1) {
                    lineChart.setData(ChartUtil.createLineData(getActivity(), 331, minBean));
                } else {
                    lineChart.setData(ChartUtil.createLineData(getActivity(), 406, minBean));
                }
            }
        }
    }


    /**
     * Mirrors updateLineData for the volume chart: it uses the same vertical guides and the same
     * choice of builder, and pins the left axis at 0.
     */
    public void updateBarData(MinBean minBean) {
        YAxis rightAxis = barChart.getAxisRight();
        YAxis leftAxis = barChart.getAxisLeft();
        XAxis xAxis = barChart.getXAxis();
        xAxis.removeAllLimitLines();
        rightAxis.removeAllLimitLines();
        leftAxis.removeAllLimitLines();
        leftAxis.setAxisMinValue(0);
        if (flag == 0) {
            int jiHeJingJiaDianShu = isJinjiaVisible ? minBean.getMin().getJiHeJingJiaDianShu() : 0;
            if (StockUtil.isGuzhiQihuo(obj)) {
                jiHeJingJiaDianShu = 5;
            }
            if (jiHeJingJiaDianShu != 0) {
                xAxis.addLimitLine(createLimitLine(jiHeJingJiaDianShu, "", false, false));
            }
            xAxis.addLimitLine(createLimitLine(jiHeJingJiaDianShu + 60, "", true, false));
            xAxis.addLimitLine(createLimitLine(jiHeJingJiaDianShu + 120, "", true, false));
            xAxis.addLimitLine(createLimitLine(jiHeJingJiaDianShu + 180, "", true, false));

        }
        // The right axis runs from 0 to getMaxChengJiaoLiang; a null or zero maximum falls back to
        // -1..1, so the range never has zero height.
        if (minBean != null && minBean.getMin() != null && minBean.getMin().getMaxChengJiaoLiang() != null && minBean.getMin().getMaxChengJiaoLiang() != 0) {

            rightAxis.setAxisMaxValue(minBean.getMin().getMaxChengJiaoLiang());
            rightAxis.setAxisMinValue(0);
        } else {
            rightAxis.setAxisMaxValue(1f);
            rightAxis.setAxisMinValue(-1f);
        }

        if (isStock) {
            barChart.setData(ChartUtil.createCandleDataEx(getActivity(), minBean, isJinjiaVisible));
        } else {
            if (type == 3) {
                barChart.setData(ChartUtil.createCandleDataEx(getActivity(), minBean, isJinjiaVisible));
            } else {
                if (flag == 0) {
                    barChart.setData(ChartUtil.createCandleDataEx(getActivity(), minBean, isJinjiaVisible));
                } else if (flag == 1) {
                    barChart.setData(ChartUtil.createCandleDataEx(getActivity(), 331, minBean));
                } else {
                    barChart.setData(ChartUtil.createCandleDataEx(getActivity(), 406, minBean));
                }
            }
        }
    }

    /**
     * Copies the label of the first candle data set into tv_chenjiaoliang, or an empty string when
     * there is no data set. The legend gets one custom entry with zero form size and is then
     * disabled, so the label appears only through the text view.
     */
    public void updateBarLable() {
        String lable = "";
        if (barChart.getCandleData() != null && barChart.getCandleData().getDataSetByIndex(0) != null) {
            lable = barChart.getCandleData().getDataSetByIndex(0).getLabel();
        }
        Legend legend = barChart.getLegend();
        List<Integer> colors = new ArrayList<>();
        List<String> lables = new ArrayList<>();
        colors.add(-2);
        lables.add(lable);
        legend.setCustom(colors, lables);
        legend.setFormSize(0f);
        legend.setXOffset(0f);
        legend.setEnabled(false);
        tv_chenjiaoliang.setText(lable);
    }

    /**
     * Copied from the host in onCreate; 0 turns on the session time labels and guide lines, and 2
     * makes each min reply clear the leading point count.
     */
    int flag = 0;
    /**
     * When true, the leading jiHeJingJiaDianShu points are part of the charts; when false, they
     * are skipped, which shifts indices in updateIndicator and the guide positions.
     */
    boolean isJinjiaVisible = true;

    /**
     * Maps a chart x index back into the raw data list: with the leading points hidden, the chart
     * starts after them, so skip is added. With skip 15, x index 0 reads data item 15. StockUtil
     * then formats each text view, using zuoShou where needed.
     */
    public void updateIndicator(MinBean minBean, int index) {
        if (minBean != null && minBean.getMin() != null && minBean.getMin().getData().size() > 0) {
            int skip = isJinjiaVisible ? 0 : minBean.getMin().getJiHeJingJiaDianShu();
            if (minBean.getMin().getData().size() >= skip) {
                DzhMin.MinData data = minBean.getMin().getData().get(index + skip);
                StockUtil.setShortTime(tv_time, data.getShiJian());
                StockUtil.setChenJiaoJiaText(tv_jia, data.getChengJiaoJia(), minBean.getMin().getZuoShou());
                StockUtil.setZhangfuText(tv_fu, data.getChengJiaoJia(), minBean.getMin().getZuoShou().floatValue());
                StockUtil.setChengJiaoEText(tv_e, data.getChengJiaoE());
                StockUtil.setChengJiaoLiangText(tv_liang, data.getChengJiaoLiang());
            }
        }

    }

    /**
     * Copied from the host in onCreate; 3 changes the first time label and, for instruments that
     * are not stocks, selects the isJinjiaVisible builders.
     */
    int type;

    /**
     * Fills the quote rows from the first record of the reply and does nothing when the reply has
     * no records. sellView's list must hold at least 11 rows; row 5 is left for updataTick.
     */
    public void updataSell(StkDataSell bean) {
        if (bean != null && bean.getData() != null && bean.getData().getRepDataStkData() != null && bean.getData().getRepDataStkData().size() > 0) {
            StkDataSell.Data.RepDataStkData event = bean.getData().getRepDataStkData().get(0);
            long[] maichuliangArray = {event.getWeiTuoMaiChuLiang5(), event.getWeiTuoMaiChuLiang4(), event.getWeiTuoMaiChuLiang3(), event.getWeiTuoMaiChuLiang2(), event.getWeiTuoMaiChuLiang1()};
            float[] maichujiaArray = {event.getWeiTuoMaiChuJia5(), event.getWeiTuoMaiChuJia4(), event.getWeiTuoMaiChuJia3(), event.getWeiTuoMaiChuJia2(), event.getWeiTuoMaiChuJia1()};
            long[] mairuliangArray = {event.getWeiTuoMaiRuLiang1(), event.getWeiTuoMaiRuLiang2(), event.getWeiTuoMaiRuLiang3(), event.getWeiTuoMaiRuLiang4(), event.getWeiTuoMaiRuLiang5()};
            float[] mairujiaArray = {event.getWeiTuoMaiRuJia1(), event.getWeiTuoMaiRuJia2(), event.getWeiTuoMaiRuJia3(), event.getWeiTuoMaiRuJia4(), event.getWeiTuoMaiRuJia5()};

            // rows 0-4: ask levels 5..1, row 5: latest trade, rows 6-10: bid levels 1..5
            for (int i = 0; i < 5; i++) {
                sellView.getDataList().get(i).setChengJiaoJia(maichujiaArray[i]);
                sellView.getDataList().get(i).setChengJiaoLiang(maichuliangArray[i]);
                sellView.getDataList().get(i).setZuoShou(event.getZuoShou());
                sellView.getDataList().get(i).setValid(true);
            }

            for (int i = 6; i < 11; i++) {
                sellView.getDataList().get(i).setChengJiaoJia(mairujiaArray[i - 6]);
                sellView.getDataList().get(i).setChengJiaoLiang(mairuliangArray[i - 6]);
                sellView.getDataList().get(i).setZuoShou(event.getZuoShou());
                sellView.getDataList().get(i).setValid(true);
            }
            // Called once after all ten rows are set, so the view redraws a single time.
            sellView.requestView();
        }
    }

    /**
     * Needs at least two ticks: element 0 is skipped, and elements 1 to 16 fill trade rows 0 to
     * 15. A reply of 5 ticks fills rows 0 to 3 and leaves the other rows as they were.
     * ticketView's list must hold enough rows for this.
     */
    public void updataTick(TickBean event) {
        if (event != null && event.getTick() != null && event.getTick().getData() != null && event.getTick().getData().size() > 1) {
            for (int i = 1; i < event.getTick().getData().size() && i <= 16; i++) {
                Tick.TickData data = event.getTick().getData().get(i);
                ticketView.getDataList().get(i - 1).setShiJian(data.getShiJian());
                ticketView.getDataList().get(i - 1).setChengJiaoJia(data.getChengJiaoJia());
                ticketView.getDataList().get(i - 1).setChengJiaoLiang(data.getChengJiaoLiangE());
                ticketView.getDataList().get(i - 1).setMaiMaiFangXiang(data.getMaiMaiFangXiang());
                if (minBean.getMin().getZuoShou() != null) {
                    ticketView.getDataList().get(i - 1).setZuoShou(minBean.getMin().getZuoShou());
                }
                ticketView.getDataList().get(i - 1).setValid(true);
            }
            // The last tick in the list becomes row 5 of the quote view, between the two groups of
            // five levels.
            sellView.getDataList().get(5).setChengJiaoJia(event.getTick().getData().get(event.getTick().getData().size() - 1).getChengJiaoJia());
            sellView.getDataList().get(5).setChengJiaoLiang(event.getTick().getData().get(event.getTick().getData().size() - 1).getChengJiaoLiangE());
            if (minBean.getMin().getZuoShou() != null) {
                sellView.getDataList().get(5).setZuoShou(minBean.getMin().getZuoShou());
            }
            sellView.getDataList().get(5).setMaiMaiFangXiang(event.getTick().getData().get(event.getTick().getData().size() - 1).getMaiMaiFangXiang());
            sellView.getDataList().get(5).setValid(true);
        }
        // Both views are redrawn even when the reply was too short to change anything.
        ticketView.requestView();
        sellView.requestView();
    }

    /**
     * State shared between threads: the background handler parses replies into these instances,
     * and the main-thread update methods read them. ChartEvent carries only the kind of update,
     * not the data.
     */
    public StkDataSell sellBean = new StkDataSell();
    public TickBean tickBean = new TickBean();
    public MinBean minBean = new MinBean();

    public boolean isStock = true;

    /**
     * Redraws both charts, then posts a map with the time of the last data point and the total
     * from getSumChenJiao for other subscribers. An empty data list makes list.get(-1) throw; that
     * is caught and logged after the charts are already updated.
     */
    public void updataMin(MinBean minBean) {
        updateLineData(minBean);
        updateBarData(minBean);
        lineChart.invalidate();
        barChart.invalidate();
        updateBarLable();
        this.minBean.getMin().getJiHeJingJiaDianShu();
        List<DzhMin.MinData> list = this.minBean.getMin().getData();
        try {
            DzhMin.MinData data = list.get(list.size() - 1);
            Map<String, Object> map = new HashMap<>();
            map.put("time", data.getShiJian());
            map.put("chenjiao", minBean.getMin().getSumChenJiao());
            BusProvider.getInstance().post(map);
        } catch (Exception e) {
            Trace.e("min", e + "");
        }
    }

    /**
     * The first argument is the axis value where the line is placed; the activity supplies the
     * context ChartUtil needs.
     */
    LimitLine createLimitLine(float axisMaxValue, String text, boolean isDash, boolean isFrame) {
        return ChartUtil.createLimitLine(getActivity(), axisMaxValue, text, isDash, isFrame);
    }

    /**
     * Runs on the main thread, so view updates happen here; types 0, 1 and 2 match the events
     * posted for min, sell and tick replies, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChartEvent event) {
        switch (event.getType()) {
            case 0:
                updataMin(minBean);
                break;
            case 1:
                updataSell(sellBean);
                break;
            case 2:
                updataTick(tickBean);
                break;
        }
    }

    /**
     * Runs on a bus background thread, so JSON parsing stays off the main thread; it only writes
     * the beans and posts ChartEvent for the view work. State 101 re-sends all requests, state 102
     * carries a reply and first posts RefreshEvent.FINISH, and other states are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(WebSocketEvent event) {

        switch (event.getState()) {
            case 101:
                doRequest();
                break;
            case 102:
                BusProvider.getInstance().post(RefreshEvent.FINISH);
                try {
                    DzhResp dzh = JsonUtil.fromJson(event.getData(), DzhResp.class);
                    // Only replies with Err 0 are handled. The Qid, built by this fragment's
                    // qidHelper, routes each reply to its parser, so replies with other keys are
                    // dropped. Any parse error is logged and swallowed.
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("chart_min"))) {
                            minBean.parseMin(event.getData(), false);
                            // With flag 2, the leading point count is cleared after each parse, so
                            // the charts and updateIndicator treat the data as starting at index
                            // 0.
                            if (flag == 2) {
                                minBean.getMin().setJiHeJingJiaDianShu(0);
                            }
                            BusProvider.getInstance().post(new ChartEvent(0));
                        } else if (dzh.Qid.equals(qidHelper.getQid("chart_sell"))) {
                            StkDataSell sell = JsonUtil.fromJson(event.getData(), StkDataSell.class);
                            if (sell != null) {
                                sellBean.setData(sell.getData());
                                BusProvider.getInstance().post(new ChartEvent(1));
                            }
                        } else if (dzh.Qid.equals(qidHelper.getQid("chart_tick"))) {
                            tickBean.parseTick(event.getData());
                            BusProvider.getInstance().post(new ChartEvent(2));
                        }
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
        }

    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread. REFRESH is answered with
     * START before the requests are re-sent; the matching FINISH is posted when the next reply
     * arrives.
     */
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
     * Registers on the bus before sending requests, so replies can be received. It then restores
     * the panel views from the radio state and shows the panel only for stocks; rg must exist, so
     * initView has to have run.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        doRequest();
        if (rg.getCheckedRadioButtonId() == R.id.btn_left) {
            sellView.setVisibility(View.GONE);
            ticketView.setVisibility(View.VISIBLE);
        } else {
            sellView.setVisibility(View.VISIBLE);
            ticketView.setVisibility(View.GONE);
        }
        contentSell.setVisibility(StockUtil.isStock(obj) ? View.VISIBLE : View.GONE);
    }

    /**
     * Unregistering and cancelling all three keys means no updates arrive while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
        cancel();
    }

    /**
     * Drops any pending highlight clear, so it cannot run after the fragment has stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        hightLightHandler.removeCallbacks(hightLightRunnable);
        super.onStop();
    }

    /**
     * Built during field initialisation from this fragment's toString(), so each instance has its
     * own qid keys for requests, cancels and reply matching.
     */
    QidHelper qidHelper = new QidHelper(toString());

    /**
     * All three keys are cancelled even for instruments that requested only the min stream.
     */
    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("chart_min"));
        DzhConsts.dzh_cancel(qidHelper.getQid("chart_sell"));
        DzhConsts.dzh_cancel(qidHelper.getQid("chart_tick"));
    }

    /**
     * Cancels first, so requesting again replaces existing subscriptions instead of adding to
     * them. Stocks subscribe to min, quote levels and ticks with 1; other instruments subscribe
     * only to min with 0.
     */
    @Override
    public void doRequest() {
        cancel();
        if (isStock) {
            DzhConsts.dzh_min(obj, 1, qidHelper.getQid("chart_min"));
            DzhConsts.dzh_stkdata_sell(obj, 1, qidHelper.getQid("chart_sell"));
            DzhConsts.dzh_quote_tick(obj, 1, qidHelper.getQid("chart_tick"));
        } else {
            DzhConsts.dzh_min(obj, 0, qidHelper.getQid("chart_min"));
        }
    }

    /**
     * Any gesture on either chart turns off the host's refresh; it is turned back on only when
     * hightLight(Highlight) clears the highlight.
     */
    @Override
    public void onChartGestureStart(Chart chart, MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        StockActivity activity = (StockActivity) getActivity();
        activity.canDoRefresh = false;
    }

    /**
     * The end of every gesture schedules the highlight to be cleared.
     */
    @Override
    public void onChartGestureEnd(Chart chart, MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        hightLightEnd();
    }

    @Override
    public void onChartLongPressed(Chart chart, MotionEvent me) {
        // A long press uses mode 1, which always shows the highlight instead of toggling it.
        hightLight(me, 1);
    }

    @Override
    public void onChartDoubleTapped(Chart chart, MotionEvent me) {
    }

    /**
     * isHightLight records whether a highlight is shown and drives the tap toggle;
     * singleTappedTime is used to ignore repeated taps.
     */
    boolean isHightLight;
    int hightLightMode;
    long singleTappedTime;
    Handler hightLightHandler = new Handler();
    /**
     * Clears the highlight on both charts; posted by hightLightEnd and removed in onStop.
     */
    Runnable hightLightRunnable = new Runnable() {
        @Override
        public void run() {
            hightLight(null);
        }
    };

    /**
     * A tap within 100 ms of the previous one is ignored, so a duplicate tap callback cannot
     * toggle twice. The timestamp is updated in both cases, so a quick run of taps keeps being
     * ignored.
     */
    @Override
    public void onChartSingleTapped(Chart chart, MotionEvent me) {
        if ((System.currentTimeMillis() - singleTappedTime) > 100) {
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
     * The touch point is resolved against the line chart only and applied to both charts. Mode 0
     * toggles, so the first tap shows the highlight and the next one hides it; mode 1 always shows
     * it. me must be non-null.
     */
    public void hightLight(MotionEvent me, int type) {
        Highlight h = lineChart.getHighlightByTouchPoint(me.getX(), me.getY());
        if (type == 0) {
            isHightLight = !isHightLight;
            hightLight(isHightLight ? h : null);
        } else {
            hightLight(h);
        }
        hightLightMode = type;
    }

    /**
     * Removing first keeps at most one clear pending; the 1 ms delay runs the clear after the
     * current touch handling has returned.
     */
    public void hightLightEnd() {
        hightLightHandler.removeCallbacks(hightLightRunnable);
        hightLightHandler.postDelayed(hightLightRunnable, 1);
    }

    /**
     * Applies h to each chart that has data; passing true lets the line chart's selection listener
     * update the indicator views. While a highlight is shown, the parents are told not to
     * intercept touches, so a scrolling container does not take the drag. Clearing releases the
     * parents and turns the host's refresh back on.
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
}
