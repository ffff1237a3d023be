/*
 * Shows an intraday price line chart with a volume candle chart below it, plus a five-level order
 * panel (SellView) and a recent-trades panel (TicketView). doRequest sends up to three requests,
 * each tagged with a qid from qidHelper. WebSocketEvent replies are matched by qid and parsed into
 * the shared minBean, sellBean and tickBean. A ChartEvent is then posted, and its main-thread
 * handler redraws from those same beans. Bus registration and request cancellation follow onResume
 * and onPause. Touch gestures on either chart drive one highlight across both charts and switch
 * the static canDoRefresh flags on StockActivity and StockPageFragment.
 */
package com.fenneno.module.stock;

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
import com.fenneno.app.bean.SellBean;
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
import service.dzh.model.BaseResp;
import service.dzh.model.DzhMin;
import service.dzh.model.MinBean;
import service.dzh.model.QidHelper;
import service.dzh.model.StkDataSell;
import service.dzh.model.Tick;
import service.dzh.model.TickBean;

/**
 * Listens to gestures on both charts itself, because initLineChart and initBarChart each register
 * this fragment as the OnChartGestureListener.
 */
public class ChartMinFragment extends BaseFragment implements OnChartGestureListener {
    public static final String TAG = ChartMinFragment.class.getSimpleName();

    /**
     * The cast only succeeds when the host activity is a StockActivity; onCreate checks this
     * before calling it.
     */
    public StockActivity getStockActivity() {
        return (StockActivity) super.getBaseActivity();
    }

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_min;
    }

    /**
     * flag and type are copied once here and not re-read.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments "ext.name" and "ext.obj". isStock is derived from obj here and
        // decides which requests doRequest sends and whether contentSell stays visible.
        name = getArguments().getString("ext.name");
        obj = getArguments().getString("ext.obj");
        isStock = StockUtil.isStock(obj);
        if (getActivity() instanceof StockActivity) {
            flag = getStockActivity().flag;
            type = getStockActivity().type;
        } else {
            // In StockPagerActivity the page (ChartFragmentN's parent) holds them.
            StockPageFragment page = (StockPageFragment) getParentFragment().getParentFragment();
            flag = page.flag;
            type = page.type;
        }
        // Replaces the beans made by the field initializers. The WebSocketEvent handler parses
        // replies into these exact instances, and the ChartEvent handler reads them back, so they
        // must not be swapped for other objects later.
        minBean = new MinBean();
        tickBean = new TickBean();
        sellBean = new StkDataSell();
    }

    public void refresh() {
        // contentSell is null until initView runs. A refresh before the view exists still sends
        // the requests but skips the visibility change.
        if (contentSell != null) {
            if (isStock == false) {
                contentSell.setVisibility(View.GONE);
            }
        }
        doRequest();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The switch button that forces landscape is hidden while already in landscape and shown
        // again in portrait.
        findViewById(R.id.btn_switch_h).setVisibility((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        rg = (RadioGroup) rootView.findViewById(R.id.rg);
        tv_time = (TextView) rootView.findViewById(R.id.tv_time);
        tv_jia = (TextView) rootView.findViewById(R.id.tv_jia);
        tv_fu = (TextView) rootView.findViewById(R.id.tv_fu);
        tv_e = (TextView) rootView.findViewById(R.id.tv_e);
        tv_liang = (TextView) rootView.findViewById(R.id.tv_liang);
        sellView = (SellView) rootView.findViewById(R.id.sellView);
        ticketView = (TicketView) rootView.findViewById(R.id.ticketView);
        contentSell = rootView.findViewById(R.id.contentSell);
        tv_chenjiaoliang = (TextView) rootView.findViewById(R.id.tv_chenjiaoliang);
        // Both charts must be set up before the update calls that follow, because those read their
        // axes. The first drawing uses the empty beans from onCreate, so the axes fall back to the
        // -1..1 ranges until real data arrives.
        initLineChart(rootView);
        initBarChart(rootView);
        updateLineData(minBean);
        updateBarData(minBean);
        updateBarLable();
        updataSell(sellBean);
        updataTick(tickBean);
        // Bound only after both charts exist, since each chart is handed the other one.
        bindingChart();
        rootView.findViewById(R.id.btn_switch_h).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The right button shows the trades panel and the left one shows the order panel.
                // onResume applies the same rule when the fragment comes back.
                if (checkedId == service.dzh.R.id.btn_right) {
                    sellView.setVisibility(View.GONE);
                    ticketView.setVisibility(View.VISIBLE);
                } else {
                    sellView.setVisibility(View.VISIBLE);
                    ticketView.setVisibility(View.GONE);
                }
            }
        });

        contentSell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the panel area flips to the other panel by checking the opposite radio
                // button, which lets the listener above change the visibility.
                if (sellView.getVisibility() == View.GONE) {
                    rg.check(service.dzh.R.id.btn_left);
                } else {
                    rg.check(service.dzh.R.id.btn_right);
                }
            }
        });
    }

    LineChart lineChart;
    CandleStickChart barChart;

    public void bindingChart() {
        // Links the charts in both directions through setBinderChar, so each holds a reference to
        // the other.
        lineChart.setBinderChar(barChart);
        barChart.setBinderChar(lineChart);
    }

    public void initLineChart(View rootView) {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        lineChart = (LineChart) rootView.findViewById(R.id.line_chart);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("");
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(true);
        lineChart.setPinchZoom(false);
        lineChart.setScaleEnabled(false);
        lineChart.setHighlightPerTapEnabled(true);
        // One-pixel offsets on every side with zero minimum offset make the plot fill the view.
        // This is why the y labels are drawn inside the chart.
        lineChart.setViewPortOffsets(1, 1, 1, 1);
        lineChart.setMinOffset(0);
        lineChart.setDrawGridBackground(false);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // The highlighted x index is passed to updateIndicator to fill the text fields for
                // that minute. The TabEvent(false) and TabEvent(true) posts tell bus listeners
                // whether a value is currently selected.
                updateIndicator(minBean, h.getXIndex());
                BusProvider.getInstance().post(new TabEvent(false));
            }

            @Override
            public void onNothingSelected() {
                BusProvider.getInstance().post(new TabEvent(true));
            }
        });
        lineChart.setOnChartGestureListener(ChartMinFragment.this);
        // Two colours handed to setTextColors on both y axes; the order is green first, then red.
        int[] colors = new int[]{getResources().getColor(R.color.colorGreen), getResources().getColor(R.color.colorRed)};

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTypeface(tf);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawZeroLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
        xAxis.setGridLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        xAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
        // The price chart draws no x labels. The time labels come only from the volume chart below
        // it.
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
        // Only the min and max labels are drawn. With the ranges set in updateLineData these are
        // the axis bounds, for example 9.00 and 11.00.
        leftAxis.setShowOnlyMinMax(true);
        leftAxis.setTextSize(Float.parseFloat(getResources().getString(R.string.chart_text_size)));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // Shows "--" while the chart has no y values, so the fallback -1..1 range is never
                // printed as prices. Otherwise it formats with two decimals, for example 10.5
                // becomes "10.50".
                return lineChart.getData().getYValCount() > 0 ? new DecimalFormat("#.00").format(value) : "--";
            }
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
        rightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                // The right axis holds a ratio, so it is multiplied by 100. For example, 0.1
                // prints as "10.00%"; with no data it prints "--".
                return lineChart.getData().getYValCount() > 0 ? String.format("%.2f", value * 100) + "%" : "--";
            }
        });
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);
    }

    public void initBarChart(View rootView) {
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Regular.ttf");
        barChart = (CandleStickChart) rootView.findViewById(R.id.bar_chart);
        barChart.setDescription("");
        barChart.setNoDataTextDescription("");
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDragEnabled(true);
        barChart.setPinchZoom(false);
        barChart.setScaleEnabled(false);
        barChart.setMinOffset(0);
        // Taps on the volume chart do not highlight it directly. Highlighting it goes through
        // hightLight, which reuses the point found on the line chart.
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDrawHighlightLable(false);
        barChart.setDrawGridBackground(false);
        barChart.setOnChartGestureListener(this);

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
        xAxis.setDrawLabels(true);
        // Sets "15:00" as the border label format and enables border labels, so an end-of-day
        // label can be drawn at the chart edge.
        xAxis.setBorderLableFormat("15:00");
        xAxis.setDrawBorderLable(true);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
        xAxis.setValueFormatter(new XAxisValueFormatter() {
            @Override
            public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
                String str = "";
                // Labels appear only when flag is 0; every other flag gets empty strings. Every
                // index not listed in the switch also returns "", so only three ticks are
                // labelled.
                if (ChartMinFragment.this.flag == 0) {
                    // With isJinjiaVisible the layout puts the labels at 0, 135 and 255; without
                    // it they sit at 0, 120 and 240. type 3 starts at "9:25" instead of "9:15".
                    if (isJinjiaVisible) {
                        switch (index) {
                            case 0:
                                str = type == 3 ? "9:25" : "9:15";
                                break;
                            case 135:
                                str = "11:30/13:00";
                                break;
                            case 255:
                                str = "15:00";
                                break;
                        }
                    } else {
                        switch (index) {
                            case 0:
                                str = "9:30";
                                break;
                            case 120:
                                str = "11:30/13:00";
                                break;
                            case 240:
                                str = "15:00";
                                break;
                        }
                    }
                }
                return str;
            }
        });
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setXOffset(0);
        leftAxis.setTypeface(tf);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setShowOnlyMinMax(false);
        // Draws dashed grid lines at multiples of 1 on the volume chart's left axis while its
        // labels stay hidden.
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
        // The legend is set up here, but updateBarLable later disables it and shows its label in
        // tv_chenjiaoliang instead.
        legend.setEnabled(true);
        legend.setTextSize(Float.parseFloat(getString(R.string.chart_text_size)));
        legend.setTextColor(getResources().getColor(R.color.colorGray));
        legend.setFormSize(Float.parseFloat(getString(R.string.chart_text_size)));
        legend.setPosition(Legend.LegendPosition.ABOVE_CHART_LEFT);
    }

    public void updateLineData(MinBean minBean) {
        YAxis leftAxis = lineChart.getAxisLeft();
        YAxis rightAxis = lineChart.getAxisRight();
        XAxis xAxis = lineChart.getXAxis();
        // Limit lines are cleared first because this runs on every minute update. Without the
        // clear, each update would stack another copy of every line.
        xAxis.removeAllLimitLines();
        rightAxis.removeAllLimitLines();
        leftAxis.removeAllLimitLines();
        if (flag == 0) {
            // The x-axis separators are offset by this count. For example, a count of 15 puts a
            // solid line at 15 and dashed lines at 75, 135 and 195. Index 135 is also where the
            // label formatter prints "11:30/13:00" when isJinjiaVisible is true. When
            // isJinjiaVisible is false the offset is 0 and the dashed lines fall at 60, 120 and
            // 180.
            int jijia = isJinjiaVisible ? minBean.getMin().getJiHeJingJiaDianShu() : 0;
            // For obj values accepted by isGuzhiQihuo the offset is fixed at 5, whatever the data
            // reports.
            if (StockUtil.isGuzhiQihuo(obj)) {
                jijia = 5;
            }
            if (jijia != 0) xAxis.addLimitLine(createLimitLine(jijia, "", false, false));
            xAxis.addLimitLine(createLimitLine(60 + jijia, "", true, false));
            xAxis.addLimitLine(createLimitLine(60 * 2 + jijia, "", true, false));
            xAxis.addLimitLine(createLimitLine(60 * 3 + jijia, "", true, false));
        }
        if (minBean != null && minBean.getMin() != null && minBean.getMin().getZuoShou() != null) {
            // The left axis is centred on getZuoShou with a half-range of getZhangdie. For
            // example, 10 and 1 give a range of 9 to 11, dashed lines at 10.5 and 9.5, and a solid
            // line at 10 labelled "10.0". The right axis gets the same range as a ratio, -0.1 to
            // 0.1.
            float x = minBean.getMin().getZhangdie();
            leftAxis.setAxisMaxValue(minBean.getMin().getZuoShou() + x);
            leftAxis.setAxisMinValue(minBean.getMin().getZuoShou() - x);
            leftAxis.addLimitLine(createLimitLine(minBean.getMin().getZuoShou() + x / 2, "", true, false));
            leftAxis.addLimitLine(createLimitLine(minBean.getMin().getZuoShou(), minBean.getMin().getZuoShou() + "", false, false));
            leftAxis.addLimitLine(createLimitLine(minBean.getMin().getZuoShou() - x / 2, "", true, false));
            rightAxis.setAxisMaxValue(x / minBean.getMin().getZuoShou());
            rightAxis.setAxisMinValue(-x / minBean.getMin().getZuoShou());
        } else {
            // With no data the axes fall back to -1..1 with lines at 0.5, 0 and -0.5, and the
            // formatters print "--".
            leftAxis.setAxisMaxValue(1);
            leftAxis.setAxisMinValue(-1);
            leftAxis.addLimitLine(createLimitLine(0.5f, "", true, false));
            leftAxis.addLimitLine(createLimitLine(0, "", false, false));
            leftAxis.addLimitLine(createLimitLine(-0.5f, "", true, false));
            rightAxis.setAxisMaxValue(1);
            rightAxis.setAxisMinValue(-1);
        }
        // Stocks, type 3, and flag 0 all use the overload that takes isJinjiaVisible. Other flags
        // use the overload with a fixed count, 331 for flag 1 and 406 otherwise.
        if (isStock) {
            lineChart.setData(ChartUtil.createLineData(getActivity(), minBean, isJinjiaVisible));
        } else if (type == 3) {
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

    public void updateBarData(MinBean minBean) {
        YAxis rightAxis = barChart.getAxisRight();
        YAxis leftAxis = barChart.getAxisLeft();
        XAxis xAxis = barChart.getXAxis();
        xAxis.removeAllLimitLines();
        rightAxis.removeAllLimitLines();
        leftAxis.removeAllLimitLines();
        // Volume never goes below zero, so the left axis is pinned at 0.
        leftAxis.setAxisMinValue(0);
        if (flag == 0) {
            int jijia = isJinjiaVisible ? minBean.getMin().getJiHeJingJiaDianShu() : 0;
            if (StockUtil.isGuzhiQihuo(obj)) {
                jijia = 5;
            }
            if (jijia != 0) xAxis.addLimitLine(createLimitLine(jijia, "", false, false));
            xAxis.addLimitLine(createLimitLine(60 + jijia, "", true, false));
            xAxis.addLimitLine(createLimitLine(60 * 2 + jijia, "", true, false));
            xAxis.addLimitLine(createLimitLine(60 * 3 + jijia, "", true, false));
        }
        // The right axis runs from 0 to the largest minute volume. A null or zero maximum falls
        // back to -1..1, so the axis never gets an empty 0..0 range.
        if (minBean != null && minBean.getMin() != null && minBean.getMin().getMaxChengJiaoLiang() != null && minBean.getMin().getMaxChengJiaoLiang().longValue() != 0) {
            rightAxis.setAxisMaxValue(minBean.getMin().getMaxChengJiaoLiang().longValue());
            rightAxis.setAxisMinValue(0);
        } else {
            rightAxis.setAxisMaxValue(1);
            rightAxis.setAxisMinValue(-1);
        }
        if (isStock) {
            barChart.setData(ChartUtil.createCandleDataEx(getActivity(), minBean, isJinjiaVisible));
        } else if (type == 3) {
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

    public void updateBarLable() {
        String lable = "";
        // Takes the label of the first candle data set, or "" when there is no data.
        if (barChart.getCandleData() != null && barChart.getCandleData().getDataSetByIndex(0) != null) {
            lable = barChart.getCandleData().getDataSetByIndex(0).getLabel();
        }

        Legend legend = barChart.getLegend();
        List<Integer> mColorList = new ArrayList<>();
        List<String> mLableList = new ArrayList<>();
        // The legend is replaced with one custom entry with form size 0 and is then disabled. The
        // label text appears only through tv_chenjiaoliang.
        mColorList.add(-2);
        mLableList.add(lable);
        legend.setCustom(mColorList, mLableList);
        legend.setFormSize(0);
        legend.setXOffset(0);
        legend.setEnabled(false);
        tv_chenjiaoliang.setText(lable);
    }

    public void updateIndicator(MinBean minBean, int index) {
        if (minBean != null && minBean.getMin() != null) {
            if (minBean.getMin().getData().size() > 0) {
                // The offset is applied only when isJinjiaVisible is false. In that case chart
                // index i maps to data element i + count; for example, a count of 15 and index 10
                // read element 25. When it is true, the index maps one to one.
                int jijia = isJinjiaVisible ? 0 : minBean.getMin().getJiHeJingJiaDianShu();
                if (minBean.getMin().getData().size() >= jijia) {
                    // The element is cast to DzhMin.MinData and its time, price, change, amount
                    // and volume are formatted into the five text fields. Price and change are
                    // computed against getZuoShou.
                    DzhMin.MinData minData = (DzhMin.MinData) minBean.getMin().getData().get(index + jijia);
                    StockUtil.setShortTime(tv_time, minData.getShiJian());
                    StockUtil.setChenJiaoJiaText(tv_jia, minData.getChengJiaoJia(), minBean.getMin().getZuoShou());
                    StockUtil.setZhangfuText(tv_fu, minData.getChengJiaoJia(), minBean.getMin().getZuoShou());
                    StockUtil.setChengJiaoEText(tv_e, minData.getChengJiaoE());
                    StockUtil.setChengJiaoLiangText(tv_liang, minData.getChengJiaoLiang());
                }
            }
        }
    }

    SellView sellView;
    TicketView ticketView;
    RadioGroup rg;
    TextView tv_time, tv_jia, tv_fu, tv_e, tv_liang, tv_chenjiaoliang;
    View contentSell;

    public void updataSell(StkDataSell event) {
        // Uses only the first RepDataStkData entry. A null or empty reply leaves the panel
        // unchanged and skips the redraw.
        if (event != null && event.getData() != null && event.getData().getRepDataStkData() != null && event.getData().getRepDataStkData().size() > 0) {
            StkDataSell.Data.RepDataStkData data = event.getData().getRepDataStkData().get(0);
            // The MaiChu arrays run from level 5 down to level 1 and fill rows 0 to 4. The MaiRu
            // arrays run from level 1 up to level 5 and fill rows 6 to 10. Row 5 is left for the
            // latest trade that updataTick writes. The view's list must hold at least 11 rows.
            long[] maichuliangArray = {data.getWeiTuoMaiChuLiang5(), data.getWeiTuoMaiChuLiang4(), data.getWeiTuoMaiChuLiang3(), data.getWeiTuoMaiChuLiang2(), data.getWeiTuoMaiChuLiang1()};
            float[] maichujiaArray = {data.getWeiTuoMaiChuJia5(), data.getWeiTuoMaiChuJia4(), data.getWeiTuoMaiChuJia3(), data.getWeiTuoMaiChuJia2(), data.getWeiTuoMaiChuJia1()};
            long[] mairuliangArray = {data.getWeiTuoMaiRuLiang1(), data.getWeiTuoMaiRuLiang2(), data.getWeiTuoMaiRuLiang3(), data.getWeiTuoMaiRuLiang4(), data.getWeiTuoMaiRuLiang5()};
            float[] mairujiaArray = {data.getWeiTuoMaiRuJia1(), data.getWeiTuoMaiRuJia2(), data.getWeiTuoMaiRuJia3(), data.getWeiTuoMaiRuJia4(), data.getWeiTuoMaiRuJia5()};
            for (int i = 0; i < 5; i++) {
                // Each row gets the same getZuoShou so the view can colour prices against it, and
                // is marked valid so it is drawn.
                sellView.getDataList().get(i).setChengJiaoJia(maichujiaArray[i]);
                sellView.getDataList().get(i).setChengJiaoLiang(maichuliangArray[i]);
                sellView.getDataList().get(i).setZuoShou(data.getZuoShou());
                sellView.getDataList().get(i).setValid(true);
            }
            for (int i = 6; i < 11; i++) {
                sellView.getDataList().get(i).setChengJiaoJia(mairujiaArray[i - 6]);
                sellView.getDataList().get(i).setChengJiaoLiang(mairuliangArray[i - 6]);
                sellView.getDataList().get(i).setZuoShou(data.getZuoShou());
                sellView.getDataList().get(i).setValid(true);
            }
            sellView.requestView();
        }
    }

    public void updataTick(TickBean event) {
        // Needs at least two trades, because element 0 is skipped. For example, with 20 elements,
        // elements 1 to 16 fill rows 0 to 15 and elements 17 to 19 are ignored by the list.
        if (event != null && event.getTick() != null && event.getTick().getData() != null && event.getTick().getData().size() > 1) {
            for (int i = 1; i < event.getTick().getData().size(); i++) {
                if (i <= 16) {
                    Tick.TickData data = event.getTick().getData().get(i);
                    ticketView.getDataList().get(i - 1).setShiJian(data.getShiJian());
                    ticketView.getDataList().get(i - 1).setChengJiaoJia(data.getChengJiaoJia());
                    ticketView.getDataList().get(i - 1).setChengJiaoLiang(data.getChengJiaoLiangE());
                    ticketView.getDataList().get(i - 1).setMaiMaiFangXiang(data.getMaiMaiFangXiang());
                    // The reference price comes from minBean, not from the tick reply, so
                    // minBean.getMin() must already be non-null here.
                    if (minBean.getMin().getZuoShou() != null) {
                        ticketView.getDataList().get(i - 1).setZuoShou(minBean.getMin().getZuoShou());
                    }
                    ticketView.getDataList().get(i - 1).setValid(true);
                }
            }
            // The last element of the tick list also fills the middle row 5 of the order panel,
            // between the two price ladders.
            sellView.getDataList().get(5).setChengJiaoJia(event.getTick().getData().get(event.getTick().getData().size() - 1).getChengJiaoJia());
            sellView.getDataList().get(5).setChengJiaoLiang(event.getTick().getData().get(event.getTick().getData().size() - 1).getChengJiaoLiangE());
            if (minBean.getMin().getZuoShou() != null) {
                sellView.getDataList().get(5).setZuoShou(minBean.getMin().getZuoShou());
            }
            sellView.getDataList().get(5).setMaiMaiFangXiang(event.getTick().getData().get(event.getTick().getData().size() - 1).getMaiMaiFangXiang());
            sellView.getDataList().get(5).setValid(true);
        }
        // Both views redraw even when the reply was too short, so they show whatever rows they
        // already held.
        ticketView.requestView();
        sellView.requestView();
    }

    public void updataMin(MinBean event) {
        // Line and volume data are rebuilt and then both charts are invalidated so they redraw
        // with the new axes and limit lines.
        updateLineData(event);
        updateBarData(event);
        lineChart.invalidate();
        barChart.invalidate();
        updateBarLable();
        minBean.getMin().getJiHeJingJiaDianShu();
        // Reads the data list from the minBean field and the volume total from the event. Both
        // refer to the same object in the ChartEvent path.
        List<DzhMin.MinData> list = minBean.getMin().getData();
        try {
            // An empty list makes this read index -1 and throw. The catch logs it, so no time and
            // volume map is posted.
            DzhMin.MinData minData = list.get(list.size() - 1);
            Map<String, Object> map = new HashMap<>();
            // Posts a plain map to the bus with keys "time" and "chenjiao". Any subscriber for Map
            // receives the latest minute time and the total volume.
            map.put("time", minData.getShiJian());
            map.put("chenjiao", event.getMin().getSumChenJiao());
            BusProvider.getInstance().post(map);
        } catch (Exception e) {
            Trace.e("min", e + "");
        }
    }

    LimitLine createLimitLine(float value, String label, boolean enableDashed, boolean dot) {
        // Delegates to ChartUtil with the activity context; the last flag is passed through
        // unchanged.
        return ChartUtil.createLimitLine(getActivity(), value, label, enableDashed, dot);
    }

    public String name;
    public String obj;
    /**
     * Shared buffers: the WebSocketEvent handler writes into them and the ChartEvent handler reads
     * them.
     */
    public MinBean minBean = new MinBean();
    public TickBean tickBean = new TickBean();
    public StkDataSell sellBean = new StkDataSell();
    public boolean isStock = true;
    /**
     * flag and type are copied from the host in onCreate. flag picks the axis layout and data
     * overload, and flag 2 also zeroes the count in every parsed minute reply.
     */
    int flag = 0;
    int type;//类型
    /**
     * Starts true. While it is true, chart index 0 is data element 0 and the x-axis uses the
     * 0/135/255 label layout.
     */
    boolean isJinjiaVisible = true;
    /**
     * Seeded with this fragment's toString(). Its getQid results for "chart_min", "chart_sell" and
     * "chart_tick" tag requests and are compared against reply qids.
     */
    QidHelper qidHelper = new QidHelper(this.toString());

    /**
     * Runs on the main thread, so all chart and view updates happen here rather than in the reply
     * handler that posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ChartEvent event) {
        switch (event.getType()) {
            case ChartEvent.MIN:
                updataMin(minBean);
                break;
            case ChartEvent.SELL:
                updataSell(sellBean);
                break;
            case ChartEvent.TICK:
                updataTick(tickBean);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        // State 101 sends the requests again. State 102 carries a reply and always posts
        // RefreshEvent.FINISH first, even when the reply is later ignored.
        switch (event.getState()) {
            case 101:
                doRequest();
                break;
            case 102:
                BusProvider.getInstance().post(RefreshEvent.FINISH);
                try {
                    BaseResp dzh = JsonUtil.fromJson(event.getData(), BaseResp.class);
                    // Replies with a non-zero Err are dropped. The others are routed by qid, so
                    // replies tagged with another fragment's qids are ignored here.
                    if (dzh.Err == 0) {
                        if (dzh.Qid.equals(qidHelper.getQid("chart_min"))) {
                            minBean.parseMin(event.getData(), false);
                            // For flag 2 the parsed count is forced to 0, which removes the x-axis
                            // offset and the label shift for that mode.
                            if (flag == 2) {
                                minBean.getMin().setJiHeJingJiaDianShu(0);
                            }
                            BusProvider.getInstance().post(new ChartEvent(ChartEvent.MIN));
                        } else if (dzh.Qid.equals(qidHelper.getQid("chart_sell"))) {
                            // The whole reply is parsed again as StkDataSell and only its data is
                            // copied, so sellBean keeps its identity.
                            StkDataSell sell = JsonUtil.fromJson(event.getData(), StkDataSell.class);
                            if (sell != null) {
                                sellBean.setData(sell.getData());
                                BusProvider.getInstance().post(new ChartEvent(ChartEvent.SELL));
                            }
                        } else if (dzh.Qid.equals(qidHelper.getQid("chart_tick"))) {
                            tickBean.parseTick(event.getData());
                            BusProvider.getInstance().post(new ChartEvent(ChartEvent.TICK));
                        }
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
        }
    }

    /**
     * Has no thread mode, so it runs on the posting thread. It signals START before sending the
     * requests.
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

    @Override
    public void onResume() {
        super.onResume();
        // Registers before requesting, so replies that arrive right away still reach this
        // fragment.
        BusProvider.getInstance().register(this);
        doRequest();
        if (rg.getCheckedRadioButtonId() == service.dzh.R.id.btn_right) {
            sellView.setVisibility(View.GONE);
            ticketView.setVisibility(View.VISIBLE);
        } else {
            sellView.setVisibility(View.VISIBLE);
            ticketView.setVisibility(View.GONE);
        }

        // The order and trades area is shown only when obj is a stock.
        contentSell.setVisibility(StockUtil.isStock(obj) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters and cancels all three qids, so no replies are handled while paused.
        BusProvider.getInstance().unregister(this);
        cancel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending highlight clear so it cannot run after the fragment stops.
        hightLightHandler.removeCallbacks(hightLightRunnable);
    }

    public void cancel() {
        DzhConsts.dzh_cancel(qidHelper.getQid("chart_min"));
        DzhConsts.dzh_cancel(qidHelper.getQid("chart_sell"));
        DzhConsts.dzh_cancel(qidHelper.getQid("chart_tick"));
    }

    public void doRequest() {
        // Cancels the three qids before re-issuing them, so each refresh reuses the same ids.
        // Non-stocks request only the minute data, passing 0 instead of 1.
        cancel();
        if (isStock) {
            DzhConsts.dzh_min(obj, 1, qidHelper.getQid("chart_min"));
            DzhConsts.dzh_stkdata_sell(obj, 1, qidHelper.getQid("chart_sell"));
            DzhConsts.dzh_quote_tick(obj, 1, qidHelper.getQid("chart_tick"));
        } else {
            DzhConsts.dzh_min(obj, 0, qidHelper.getQid("chart_min"));
        }
    }

    @Override
    public void onChartGestureStart(Chart chart, MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // A chart gesture turns off pull-to-refresh on both hosts. Only clearing the highlight in
        // hightLight(Highlight) turns it back on.
        StockActivity.canDoRefresh = StockPageFragment.canDoRefresh = false;
    }

    @Override
    public void onChartGestureEnd(Chart chart, MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
        // Clears the highlight when the gesture was a long press (mode 1) or when no tap highlight
        // is active. A tap-started highlight therefore stays until the next tap.
        if (hightLightMode == 1 || !isHightLight)
            hightLightEnd();

    }

    @Override
    public void onChartLongPressed(Chart chart, MotionEvent me) {
        hightLight(me, 1);
    }

    @Override
    public void onChartDoubleTapped(Chart chart, MotionEvent me) {

    }

    @Override
    public void onChartSingleTapped(Chart chart, MotionEvent me) {
        // A tap within 100 ms of the previous one is ignored, but it still resets the timer.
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

    public void hightLight(MotionEvent me, int type) {
        // The touch point is always resolved against the line chart, and the same Highlight is
        // applied to the volume chart.
        Highlight h = lineChart.getHighlightByTouchPoint(me.getX(), me.getY());
        // Type 0 (tap) toggles: the first tap highlights and the next one clears by passing null.
        // Type 1 (long press) always highlights. The type is stored as hightLightMode for
        // onChartGestureEnd.
        if (type == 0) {
            isHightLight = !isHightLight;
            if (!isHightLight)
                h = null;
            hightLight(h);
        } else {
            hightLight(h);
        }
        hightLightMode = type;
    }

    Handler hightLightHandler = new Handler();
    Runnable hightLightRunnable = new Runnable() {
        @Override
        public void run() {
            hightLight(null);
        }
    };

    public void hightLightEnd() {
        // Any earlier pending clear is removed, then a new one is posted with a 1 ms delay, so the
        // clear runs after the current touch handling ends.
        hightLightHandler.removeCallbacks(hightLightRunnable);
        hightLightHandler.postDelayed(hightLightRunnable, 1);
    }

    boolean isHightLight;
    int hightLightMode;
    long singleTappedTime;

    public void hightLight(Highlight h) {
        if (h != null) {
            isHightLight = true;
            if (lineChart.getData() != null) {
                lineChart.highlightValue(h, true);
                // While a value is highlighted, the parent is asked not to intercept touches, so
                // dragging along the chart moves the highlight instead of scrolling the page.
                lineChart.getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (barChart.getData() != null) {
                barChart.highlightValue(h, true);
                barChart.getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else {
            isHightLight = false;

            // Each chart is touched only when it has data. Clearing also releases the parent's
            // touch interception and turns pull-to-refresh back on for both hosts.
            if (lineChart.getData() != null) {
                lineChart.highlightValue(null, true);
                lineChart.getParent().requestDisallowInterceptTouchEvent(false);
            }
            if (barChart.getData() != null) {
                barChart.highlightValue(null, true);
                barChart.getParent().requestDisallowInterceptTouchEvent(false);
            }
            StockActivity.canDoRefresh = StockPageFragment.canDoRefresh = true;
        }
    }
}
