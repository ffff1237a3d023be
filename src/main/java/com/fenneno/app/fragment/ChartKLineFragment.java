/*
 * Shows a security's candlestick chart with moving averages above a second chart that shows
 * volume, main-fund flow, MACD, KDJ, RSI or BOLL, and keeps both charts' zoom and highlight in
 * step. doRequest sends the moving-average request, and its reply in onEvent(WebSocketEvent)
 * triggers the K-line request. The indicator spinner position decides which other request
 * doRequestEx sends. Each reply is matched by its qid, parsed into one of the bean fields, and
 * announced as a ChartEvent on the bus. onEvent(ChartEvent) then redraws through updateLineData or
 * updateBarData and refreshes the readout text through updateIndicator. onResume must register on
 * the bus before any request, and onPause unregisters and cancels all seven qids; gesture
 * callbacks route touches into the shared highlight logic at the end of the class.
 */
package com.fenneno.app.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.android.frame.base.BaseFragment;
import com.android.frame.net.WebSocketEvent;
import com.android.frame.util.BusProvider;
import com.android.frame.util.JsonUtil;
import com.android.frame.util.Trace;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.fenneno.app.R;
import com.fenneno.app.activity.StockActivity;
import com.fenneno.app.events.ChartEvent;
import com.fenneno.app.events.RefreshEvent;
import com.fenneno.app.events.TabEvent;
import com.fenneno.app.utils.ChartUtil;
import com.fenneno.app.utils.StockUtil;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import service.dzh.DzhConsts;
import service.dzh.model.DzhResp;
import service.dzh.model.Indicator;
import service.dzh.model.KLine;
import service.dzh.model.KLineBean;
import service.dzh.model.L2Stat;
import service.dzh.model.L2StatBean;
import service.dzh.model.Macd;
import service.dzh.model.MacdBean;
import service.dzh.model.QidHelper;

/**
 * Listens to gestures from both charts, since initLineChart and initBarChart each register this
 * fragment as the gesture listener.
 */
public class ChartKLineFragment extends BaseFragment implements
        OnChartGestureListener {

    /**
     * Tag passed to Trace when parsing a socket reply fails.
     */
    public static final String TAG = ChartKLineFragment.class.getSimpleName();
    CombinedChart lineChart;
    CombinedChart barChart;
    ViewFlipper viewFlipper;
    Spinner mSpinner1, mSpinner2;
    RadioGroup rg;
    ArrayAdapter<String> mAdapter1, mAdapter2;
    TextView tv_kai, tv_shou, tv_gao, tv_di, tv_fu, tv_e, tv_ma5,
            tv_ma10, tv_ma20, tv_ma30;
    /**
     * 0 when StockUtil.isStock(obj) holds, 1 otherwise. A nonzero value hides the split spinner,
     * makes the indicator spinner swallow touches, and makes doRequestEx skip every indicator
     * request for positions 1 to 5.
     */
    int flag;
    /**
     * Time of the previous single tap, in milliseconds; onChartSingleTapped ignores a tap that
     * comes within 100 ms of it.
     */
    long singleTappedTime;
    /**
     * Security code read from the "ext.obj" argument; every DzhConsts request is sent for it.
     */
    String obj;

    /**
     * Period index from the arguments, default 2; getPeriod subtracts 2, so only 2 to 9 are valid,
     * with 2 giving "1day" and 5 giving "1min".
     */
    int index;
    String name;

    /**
     * Built from this fragment's toString(); getQid hands it a request key plus the period to form
     * the ids that requests are sent under and replies are matched against.
     */
    QidHelper qidHelper = new QidHelper(this.toString());

    @Override
    public int getContainerViewId() {
        return R.layout.fragment_info_common;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set before onCreate runs, because getArguments() is dereferenced here
        // without a null check.
        index = getArguments().getInt("index", 2);
        name = getArguments().getString("ext.name");
        obj = getArguments().getString("ext.obj");
        // flag and isStock come from the same check; isStock is kept as a boolean for the bar
        // chart's no-data text and for gating the fund-flow request.
        flag = StockUtil.isStock(obj) ? 0 : 1;
        isStock = StockUtil.isStock(obj);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides tv_mid in landscape; its click handler in initView is what requests landscape, so
        // it disappears once that takes effect.
        findViewById(R.id.tv_mid).setVisibility(
                newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE
                        : View.VISIBLE);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // Failures here are swallowed so the rest of the setup still runs; rg may then stay null,
        // which is why the spinner listener below guards its rg use with its own try.
        try {
            initHView(view);
        } catch (Exception e) {
        }
        tv_kai = (TextView) view.findViewById(R.id.fragment_root);
        tv_shou = (TextView) view.findViewById(R.id.fragment_root2);
        tv_gao = (TextView) view.findViewById(R.id.tv_kai);
        tv_di = (TextView) view.findViewById(R.id.tv_shou);
        tv_fu = (TextView) view.findViewById(R.id.tv_gao);
        tv_e = (TextView) view.findViewById(R.id.tv_di);
        viewFlipper = (ViewFlipper) view.findViewById(R.id.line_chart);
        tv_ma5 = (TextView) view.findViewById(R.id.tv_e);
        tv_ma10 = (TextView) view.findViewById(R.id.spinner1);
        tv_ma20 = (TextView) view.findViewById(R.id.tv_ma5);
        tv_ma30 = (TextView) view.findViewById(R.id.tv_ma10);

        mSpinner1 = (Spinner) view.findViewById(R.id.tv_fu);
        mSpinner2 = (Spinner) view.findViewById(R.id.tv_ma30);
        mAdapter2 = new ArrayAdapter<String>(this.getActivity(),
                R.layout.item_pop_min, getResources().getStringArray(
                R.array.stock_indicator));
        mAdapter2.setDropDownViewResource(R.layout.item_new_stock_today);
        mSpinner2.setAdapter(mAdapter2);
        // For non-stocks the split spinner is hidden, and the indicator spinner consumes every
        // touch because onTouch returns true, so it cannot be opened by hand.
        if (flag != 0) {
            mSpinner1.setVisibility(View.GONE);
            mSpinner2.setClickable(false);
            mSpinner2.setFocusable(false);
            mSpinner2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            mAdapter1 = new ArrayAdapter<String>(this.getActivity(),
                    R.layout.item_pop_min, getResources().getStringArray(
                    R.array.stock_split));
            mAdapter1.setDropDownViewResource(R.layout.item_new_stock_today);
            mSpinner1.setAdapter(mAdapter1);
            mSpinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view,
                                           int pos, long id) {
                    // Maps spinner position to a split value through split = {1, 2, 0}; picking
                    // position 2, for example, sets curSplit to 0. doRequest then re-sends the
                    // moving-average and indicator requests with the new value. A Spinner also
                    // reports its initial selection once laid out, which is how stocks get their
                    // first request, while onResume requests directly only when flag is nonzero.
                    curSplit = split[pos];
                    doRequest();
                }

                @Override
                public void onNothingSelected(AdapterView parent) {

                }
            });
        }

        mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view,
                                       int pos, long id) {
                // false lets doRequestEx reuse indicator data already held instead of requesting
                // it again; the radio group is then checked to match, inside a try because rg may
                // be null or have fewer children than the spinner has items.
                doRequestEx(pos, false);
                try {
                    rg.check(rg.getChildAt(pos).getId());
                } catch (Exception e) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {

            }
        });

        // Forces the activity into landscape; onConfigurationChanged then hides this view.
        view.findViewById(R.id.tv_mid).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChartKLineFragment.this.getActivity()
                                .setRequestedOrientation(
                                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                });
        // Both charts must exist before the empty updates and bindingChart below. updateBarData
        // also reads mSpinner2, so the spinner has to be set up first.
        initLineChart(view);
        initBarChart(view);

        // Null inputs install empty data, so the axis formatters show "--" until real data
        // arrives.
        updateLineData(null, null);
        updateBarData(null, null, null, null, null, null);

        bindingChart();
    }

    /**
     * Each radio child's click selects the spinner item at the same index. That fires the spinner
     * listener, which requests data and checks the radio button, so the two controls stay in step
     * from either side.
     */
    private void initHView(View view) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSpinner2.setSelection(rg.indexOfChild(view), true);
            }
        };
        rg = (RadioGroup) view.findViewById(R.id.rg);
        for (int i = 0, n = rg.getChildCount(); i < n; i++) {
            rg.getChildAt(i).setOnClickListener(onClick);
        }
    }

    /**
     * Sets up the price chart: it zooms only horizontally, anchored at the right, with dragging
     * and tap highlighting off, because highlights are driven by hand from the gesture callbacks.
     * The 1 to 3 scale range set here is replaced by updateLineData once data is known.
     */
    public void initLineChart(View view) {

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "OpenSans-Regular.ttf");

        lineChart = (CombinedChart) view.findViewById(R.id.tv_ma20);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription("");
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setDragEnabled(false);
        lineChart.setPinchZoom(true);
        lineChart.setScaleEnabled(true);
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleMode(Chart.ScaleMode.right);
        lineChart.setHighlightPerTapEnabled(false);
        lineChart.getViewPortHandler().setMinMaxScaleX(1f, 3);
        lineChart.setDragDecelerationEnabled(false);
        lineChart.setMinOffset(0f);

        lineChart.setDrawGridBackground(false);

        lineChart.setAutoScaleMinMaxEnabled(true);

        // Driven by highlightValue calls in hightLight(Highlight). A selected value shows that
        // bar's figures and posts TabEvent(false). Clearing the selection falls back to the latest
        // bar and posts TabEvent(true).
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                updateIndicator(h.getXIndex());
                BusProvider.getInstance().post(
                        new TabEvent(false));
            }

            @Override
            public void onNothingSelected() {
                updateIndicator();
                BusProvider.getInstance().post(
                        new TabEvent(true));
            }
        });

        // Candles are drawn first so the moving-average lines stay on top of them.
        lineChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.CANDLE,
                CombinedChart.DrawOrder.LINE});

        lineChart.setOnChartGestureListener(this);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(false);
        xAxis.setTextSize(Float.parseFloat(getResources().getString(
                R.string.chart_text_size)));
        xAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));
        // X labels are hidden here; the bar chart below draws the dates.
        xAxis.setDrawLabels(false);

        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setXOffset(0);
        leftAxis.setTypeface(tf);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setShowOnlyMinMax(true);
        leftAxis.setTextSize(Float.parseFloat(getResources().getString(
                R.string.chart_text_size)));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(
                R.color.cardview_shadow_start_color));
        leftAxis.setGridLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));

        // The left axis draws no labels and no padding; only the right axis carries price labels.
        leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        leftAxis.setDrawLabels(false);
        leftAxis.setSpaceTop(0);
        leftAxis.setSpaceBottom(0);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setXOffset(2);
        rightAxis.setTypeface(tf);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(true);
        rightAxis.setShowOnlyMinMax(false);
        rightAxis.enableGridDashedLine(10f, 10f, 0f);
        rightAxis.setShowMultiple(true);
        rightAxis.setMultipleValue(3);
        rightAxis.setTextSize(Float.parseFloat(getResources().getString(
                R.string.chart_text_size)));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));
        rightAxis.setGridColor(getResources().getColor(
                R.color.cardview_shadow_start_color));
        rightAxis.setGridLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));

        rightAxis
                .setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        // Shows "--" while the chart has no values; otherwise two decimals, so 12.3456 becomes
        // "12.35" and 0.5 becomes ".50", because the "#" before the point allows no leading zero.
        rightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                if (lineChart != null && lineChart.getData() != null
                        && ((CombinedData) lineChart.getData()).getYValCount() > 0) {
                    return new DecimalFormat("#.00").format(value);
                } else {
                    return "--";
                }
            }
        });
        rightAxis.setTextColor(getResources().getColor(R.color.text_1));
        rightAxis.setBorderLableFormat("00000000");
        rightAxis.setSpaceTop(0);
        rightAxis.setSpaceBottom(0);


        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

    }

    /**
     * Sets up the lower chart much like the price chart, with the same scale range and
     * right-anchored horizontal zoom. The no-data description depends on isStock, and dates are
     * drawn on the x axis.
     */
    public void initBarChart(View view) {

        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
                "OpenSans-Regular.ttf");

        barChart = (CombinedChart) view.findViewById(R.id.tv_up);
        barChart.setDescription("");
        barChart.setNoDataText("");
        if (isStock) {
            barChart.setNoDataTextDescription("该指标只适用于日K线");
        } else {
            barChart.setNoDataTextDescription("该指标不适用于当前证券");
        }
        barChart.setNoDataTextDescriptionColor(getResources().getColor(R.color.textColorBlueDeep));

        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setDragEnabled(false);
        barChart.setPinchZoom(true);
        barChart.setScaleEnabled(true);
        barChart.setScaleXEnabled(true);
        barChart.setScaleYEnabled(false);
        barChart.setScaleMode(Chart.ScaleMode.right);
        barChart.setHighlightPerTapEnabled(false);
        barChart.setDragDecelerationEnabled(false);
        barChart.setMinOffset(0f);
        barChart.getViewPortHandler().setMinMaxScaleX(1f, 3);
        barChart.setDrawGridBackground(false);
        barChart.setDrawHighlightLable(true);

        barChart.setAutoScaleMinMaxEnabled(true);


        barChart.setOnChartGestureListener(this);

        XAxis xAxis = barChart.getXAxis();

        xAxis.setTypeface(tf);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawZeroLine(false);
        xAxis.setDrawGridLines(false);
        // Draws x labels on both sides of the chart, with dashed vertical grid lines.
        xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);

        xAxis.setTextSize(Float.parseFloat(getResources().getString(
                R.string.chart_text_size)));
        xAxis.setTextColor(getResources().getColor(R.color.text_1));
        xAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));
        xAxis.setGridColor(getResources().getColor(
                R.color.cardview_shadow_start_color));
        xAxis.setGridLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));
        xAxis.enableGridDashedLine(10f, 10f, 0f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setDrawBorderLable(true);
        xAxis.setBorderLableFormat("20150000");

        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setXOffset(0);
        leftAxis.setTypeface(tf);
        leftAxis.setDrawAxisLine(true);
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setShowOnlyMinMax(false);

        leftAxis.setTextSize(Float.parseFloat(getResources().getString(
                R.string.chart_text_size)));
        leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));
        leftAxis.setGridColor(getResources().getColor(
                R.color.cardview_shadow_start_color));
        // Left-axis labels are always empty, so only the right axis shows values.
        leftAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                return "";
            }
        });
        leftAxis.setSpaceTop(0);
        leftAxis.setSpaceBottom(0);

        YAxis rightAxis = barChart.getAxisRight();
        rightAxis.setXOffset(2);
        rightAxis.setTypeface(tf);
        rightAxis.setDrawAxisLine(true);
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setShowOnlyMinMax(true);
        rightAxis.setShowMultiple(true);
        rightAxis.setMultipleValue(1);
        rightAxis.setTextSize(Float.parseFloat(getResources().getString(
                R.string.chart_text_size)));
        rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_kline_color));
        rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
                R.string.chart_line_width)));
        rightAxis.setGridColor(getResources().getColor(
                R.color.cardview_shadow_start_color));
        rightAxis
                .setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // Emptiness is judged by the price chart's data, so these labels read "--" until prices
        // have loaded. Values are divided by 100 and truncated before coverUnit, so 123456 is
        // passed as 1234; NaN is returned as the text "NaN". updateBarData replaces this formatter
        // on every redraw.
        rightAxis.setValueFormatter(new YAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, YAxis yAxis) {
                if (((CombinedData) lineChart.getData()).getYValCount() > 0) {
                    if (Float.isNaN(value)) {
                        return value + "";
                    }
                    return StockUtil.coverUnit((long) (value / 100));
                } else {
                    return "--";
                }
            }
        });
        rightAxis.setTextColor(getResources().getColor(R.color.text_1));
        rightAxis.setBorderLableFormat("00000000");
        rightAxis.setSpaceTop(0);
        rightAxis.setSpaceBottom(0);


        Legend legend = barChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Links the two charts to each other in both directions through the chart library's
     * setBinderChar.
     */
    public void bindingChart() {
        lineChart.setBinderChar(barChart);
        barChart.setBinderChar(lineChart);
    }

    /**
     * The pivot is always the price chart's top-right content corner, even when scaling the bar
     * chart, so both charts zoom about the same point. setZoom returns the matrix that refresh
     * applies; offsets are then recalculated and a redraw is posted.
     */
    public void scale(BarLineChartBase chartBase, float sx, float sy) {
        Matrix save = chartBase.getViewPortHandler().setZoom(sx, sy, lineChart.getContentRect().right, lineChart.getContentRect().top);
        chartBase.getViewPortHandler().refresh(save, chartBase, false);

        chartBase.calculateOffsets();
        chartBase.postInvalidate();

    }

    /**
     * Without K-line data this only installs the data, empty or not, and redraws. With n bars the
     * allowed zoom runs from n/160 to 3n/160, and the chart is zoomed to the maximum. That leaves
     * about 160/3, or 53, bars visible whatever n is: with 160 bars the zoom is 3, and with 80
     * bars it is 1.5.
     */
    public void updateLineData(KLineBean kLine, Indicator indicator) {
        lineChart.setData(ChartUtil.createCombinedData(getActivity(), kLine, indicator));
        if (kLine != null && kLine.getKLine() != null) {
            float scale = kLine.getKLine().getData().size() / 160f;
            lineChart.getViewPortHandler().setMinMaxScaleX(scale,
                    scale * 3f);
            scale(lineChart, scale*3f, 1f);
        }
        lineChart.invalidate();
    }

    /**
     * The selected spinner position decides the right-axis formatter, which series ChartUtil
     * builds, and which ViewFlipper child is shown. The flipper's children must therefore follow
     * the same order as the stock_indicator array. Limit lines are cleared first so none from the
     * previous indicator remain.
     */
    public void updateBarData(KLineBean kLine, L2StatBean l2Stat, MacdBean macd, Indicator kdj, Indicator rsi, Indicator boll) {
        YAxis rightYAxis = barChart.getAxisRight();
        YAxis axisLeft = barChart.getAxisLeft();
        int itemPosition = mSpinner2.getSelectedItemPosition();
        axisLeft.removeAllLimitLines();
        rightYAxis.removeAllLimitLines();

        switch (itemPosition) {
            case 0:
            case 1:
                // Positions 0 and 1 share the volume-style labels: the value is divided by 100 and
                // truncated before coverUnit, and "--" is shown while the price chart is empty.
                rightYAxis.setValueFormatter(new YAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, YAxis yAxis) {
                        if (((CombinedData) lineChart.getData()).getYValCount() > 0) {
                            if (Float.isNaN(value)) {
                                return value + "";
                            }
                            return StockUtil.coverUnit((long) (value / 100));
                        } else {
                            return "--";
                        }

                    }

                });
                break;
            case 2:
                // Oscillator positions show two decimals, for example 0.1234 as "0.12"; this
                // branch and the default build the same formatter.
                rightYAxis.setValueFormatter(new YAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, YAxis yAxis) {
                        if (((CombinedData) lineChart.getData()).getYValCount() > 0) {
                            return String.format("%.2f", value);
                        } else {
                            return "--";
                        }
                    }
                });
                break;
            default:
                rightYAxis.setValueFormatter(new YAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, YAxis yAxis) {
                        if (((CombinedData) lineChart.getData()).getYValCount() > 0) {
                            return String.format("%.2f", value);
                        } else {
                            return "--";
                        }
                    }
                });
                break;
        }

        barChart.setData(ChartUtil.createCombinedData(getActivity(), itemPosition, kLine, l2Stat, macd, kdj, rsi, boll));
        barChart.invalidate();
        // Uses the same n/160 zoom rule as updateLineData, so the two charts show the same bar
        // range when they share the K-line data.
        if (kLine != null && kLine.getKLine() != null) {
            float scale = kLine.getKLine().getData().size() / 160f;
            barChart.getViewPortHandler().setMinMaxScaleX(scale,
                    3f * scale);
            scale(barChart, 3f * scale, 1f);
        }

        viewFlipper.setDisplayedChild(itemPosition);
    }

    /**
     * Delegates to ChartUtil, with this fragment's activity as context.
     */
    LimitLine createLimitLine(float limit, String label, boolean dash, boolean isMin) {
        return ChartUtil.createLimitLine(getActivity(), limit, label, dash, isMin);
    }

    /**
     * Writes the readout for the flipper child now shown. Children 0 and 1 use one string, and 2
     * to 5 use three, with the DIF/EDA/M, K/D/J, RSI1-3 or MID/UP/LOW prefixes; fewer strings
     * throw ArrayIndexOutOfBoundsException. It returns unless resumed because the labels are
     * looked up through getActivity().
     */
    public void updateBarLable(String... chart) {
        if (!isResumed()) {
            return;
        }
        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                ((TextView) getActivity().findViewById(R.id.tv_low))
                        .setText(chart[0]);
                break;
            case 1:
                ((TextView) getActivity().findViewById(R.id.spinner2))
                        .setText(chart[0]);
                break;
            case 2:
                ((TextView) getActivity().findViewById(R.id.viewFlipper))
                        .setText("DIF:" + chart[0]);
                ((TextView) getActivity().findViewById(R.id.tv_zijinliuxiang))
                        .setText("EDA:" + chart[1]);
                ((TextView) getActivity().findViewById(R.id.tv_dif))
                        .setText("M:" + chart[2]);
                break;
            case 3:
                ((TextView) getActivity().findViewById(R.id.tv_eda))
                        .setText("K:" + chart[0]);
                ((TextView) getActivity().findViewById(R.id.tv_m))
                        .setText("D:" + chart[1]);
                ((TextView) getActivity().findViewById(R.id.tv_k))
                        .setText("J:" + chart[2]);
                break;
            case 4:
                ((TextView) getActivity().findViewById(R.id.tv_d))
                        .setText("RSI1:" + chart[0]);
                ((TextView) getActivity().findViewById(R.id.tv_j))
                        .setText("RSI2:" + chart[1]);
                ((TextView) getActivity().findViewById(R.id.tv_rsi1))
                        .setText("RSI3:" + chart[2]);
                break;
            case 5:
                ((TextView) getActivity().findViewById(R.id.tv_rsi2))
                        .setText("MID:" + chart[0]);
                ((TextView) getActivity().findViewById(R.id.tv_rsi3))
                        .setText("UP:" + chart[1]);
                ((TextView) getActivity().findViewById(R.id.tv_open))
                        .setText("LOW:" + chart[2]);
                break;

            default:
                break;
        }
    }

    /**
     * Reply holders that last across requests: onEvent(WebSocketEvent) fills them, and
     * updateIndicator and doRequestEx read them, the latter to decide whether to reuse data or
     * request it again.
     */
    KLineBean kLineBean = new KLineBean();
    L2StatBean l2StatBean = new L2StatBean(0);
    Indicator maBean = new Indicator();
    MacdBean macdBean = new MacdBean();
    Indicator kdjBean = new Indicator();
    Indicator rsiBean = new Indicator();
    Indicator bollBean = new Indicator();

    /**
     * Spinner position to split value; curSplit starts at split[0], which is 1, until the split
     * spinner reports a selection.
     */
    int[] split = {1, 2, 0};
    int curSplit = split[0];

    /**
     * pos is a chart x index, and the bar shown is data item pos + 1, compared against item pos as
     * the previous bar. The size check ensures both exist. The change is (close - previous close)
     * / previous close * 100, so 10.00 to 10.50 gives 5.00%; a previous close of 0 yields Infinity
     * or NaN, since this is float division.
     */
    public void updateIndicator(int pos) {
        if (pos < 0) {
            return;
        }
        if (kLineBean != null && kLineBean.getKLine() != null && kLineBean.getKLine().getData() != null
                && kLineBean.getKLine().getData().size() > pos + 1) {
            KLine.KLineData data = kLineBean.getKLine().getData().get(pos + 1);
            KLine.KLineData kLineData2 = kLineBean.getKLine().getData().get(pos);
            kLineData2.getShouPanJia();
            float kai = data.getKaiPanJia();
            float shou = data.getShouPanJia();
            float gao = data.getZuiGaoJia();
            float di = data.getZuiDiJia();
            float fu = (data.getShouPanJia() - kLineData2.getShouPanJia()) / kLineData2.getShouPanJia() * 100;

            StockUtil.setColoredText(tv_kai, "%.2f", kai, 0f);
            StockUtil.setColoredText(tv_shou, "%.2f", shou, 0f);
            StockUtil.setColoredText(tv_gao, "%.2f", gao, 0f);
            StockUtil.setColoredText(tv_di, "%.2f", di, 0f);
            StockUtil.setColoredText(tv_fu, "%.2f%%", fu, 0f);
            StockUtil.setChengJiaoEText(tv_e, data.getChengJiaoE());
        }

        // Reads the four values of the first indicator output at item pos + 1 as MA5, 10, 20 and
        // 30; only that output's series size is checked.
        if (maBean != null && maBean.getData() != null && maBean.getData().getRepDataZhiBiaoShuChu() != null
                && maBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() > pos + 1) {
            float ma5 = (float) maBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(pos + 1).getJieGuo().get(0);
            float ma10 = (float) maBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(pos + 1).getJieGuo().get(1);
            float ma20 = (float) maBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(pos + 1).getJieGuo().get(2);
            float ma30 = (float) maBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(pos + 1).getJieGuo().get(3);
            tv_ma5.setText("MA5:" + String.format("%.2f", ma5));
            tv_ma10.setText("10:" + String.format("%.2f", ma10));
            tv_ma20.setText("20:" + String.format("%.2f", ma20));
            tv_ma30.setText("30:" + String.format("%.2f", ma30));
        }

        // The readout below the lower chart follows whichever flipper child is shown, using the
        // same pos + 1 offset as the price readout.
        switch (viewFlipper.getDisplayedChild()) {
            case 0:
                if (kLineBean != null && kLineBean.getKLine() != null && kLineBean.getKLine().getData() != null
                        && kLineBean.getKLine().getData().size() > pos + 1) {
                    KLine.KLineData data = kLineBean.getKLine().getData().get(pos + 1);
                    // Volume is divided by 100 before coverUnit, matching the bar chart's axis
                    // labels. The bar's time and volume are also posted on the bus as a map keyed
                    // "time" and "chenjiao" for other subscribers.
                    updateBarLable(String.format("%s", StockUtil.coverUnit(data.getChengJiaoLiang() / 100)) + "手");
                    Map<String, Object> kvPairs = new HashMap<String, Object>();
                    kvPairs.put("time", data.getShiJian());
                    kvPairs.put("chenjiao", data.getChengJiaoLiang());
                    BusProvider.getInstance().post(kvPairs);

                }
                break;
            case 1:
                if (l2StatBean != null && l2StatBean.getL2Stat() != null && l2StatBean.getL2Stat().getData() != null
                        && l2StatBean.getL2Stat().getData().size() > pos + 1) {
                    L2Stat.StatData data3 = l2StatBean.getL2Stat().getData()
                            .get(pos + 1);
                    updateBarLable(String.format("%s", StockUtil.coverUnit(data3.getZhuLiZiJinE())));
                }
                break;
            case 2:
                if (macdBean != null && macdBean.getMacd() != null && macdBean.getMacd().getData() != null
                        && macdBean.getMacd().getData().size() > pos + 1) {
                    Macd.MacdData data4 = macdBean.getMacd().getData().get(pos + 1);
                    updateBarLable(String.valueOf(data4.getDif()), String.valueOf(data4.getDea()), String.valueOf(data4.getM()));
                }
                break;
            case 3:
                if (kdjBean != null && kdjBean.getData() != null && kdjBean.getData().getRepDataZhiBiaoShuChu() != null
                        && kdjBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() > pos + 1) {
                    Indicator.IndicatorData.IndicatorBean.ShuJu shuJu = kdjBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(pos + 1);
                    updateBarLable(String.valueOf(shuJu.getJieGuo().get(0)), String.valueOf(shuJu.getJieGuo().get(1)), String.valueOf(shuJu.getJieGuo().get(2)));
                }
                break;
            case 4:
                if (rsiBean != null && rsiBean.getData() != null && rsiBean.getData().getRepDataZhiBiaoShuChu() != null
                        && rsiBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() > pos + 1) {
                    Indicator.IndicatorData.IndicatorBean.ShuJu shuJu = rsiBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(pos + 1);
                    updateBarLable(String.valueOf(shuJu.getJieGuo().get(0)), String.valueOf(shuJu.getJieGuo().get(1)), String.valueOf(shuJu.getJieGuo().get(2)));
                }
                break;
            case 5:
                if (bollBean != null && bollBean.getData() != null && bollBean.getData().getRepDataZhiBiaoShuChu() != null
                        && bollBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() > pos + 1) {
                    Indicator.IndicatorData.IndicatorBean.ShuJu shuJu = bollBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(pos + 1);
                    updateBarLable(String.valueOf(shuJu.getJieGuo().get(0)), String.valueOf(shuJu.getJieGuo().get(1)), String.valueOf(shuJu.getJieGuo().get(2)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the latest bar: with 161 items pos is 159, so items 160 and 159 are read. K-line data
     * must already be held, because getKLine() and getData() are dereferenced here; a single item
     * gives pos -1, which returns at once.
     */
    public void updateIndicator() {
        updateIndicator(kLineBean.getKLine().getData().size() - 2);
    }

    /**
     * Posted only from this class, on the main thread. Type 3 redraws the price chart and redraws
     * the lower chart only when volume is selected, since only volume comes from the K-line; other
     * indicators keep their own chart. Types 4 to 8 each redraw the lower chart from one bean,
     * BOLL together with the K-line, and every handled type ends by refreshing the readout to the
     * latest bar.
     */
    @Subscribe
    public void onEvent(ChartEvent event) {
        switch (event.getType()) {
            case 3:
                updateLineData(kLineBean, maBean);
                switch (mSpinner2.getSelectedItemPosition()) {
                    case 0:
                        updateBarData(kLineBean, null, null, null, null, null);
                        updateIndicator();
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    default:
                        updateIndicator();
                        return;
                }
            case 4:
                updateBarData(null, l2StatBean, null, null, null, null);
                break;
            case 5:
                updateBarData(null, null, macdBean, null, null, null);
                break;
            case 6:
                updateBarData(null, null, null, kdjBean, null, null);
                break;
            case 7:
                updateBarData(null, null, null, null, rsiBean, null);
                break;
            case 8:
                updateBarData(kLineBean, null, null, null, null, bollBean);
                break;
            default:
                break;
        }
        updateIndicator();

    }

    /**
     * State 101 re-sends the requests. State 102 carries a reply: its envelope is checked for Err
     * == 0 and then dispatched by Qid. Qids include the period, so replies for another period
     * match nothing and are dropped. Any parse or lookup failure is logged and otherwise ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WebSocketEvent event) {
        switch (event.getState()) {
            case 101:
                doRequest();
                break;
            case 102:
                BusProvider.getInstance().post(RefreshEvent.FINISH);
                try {
                    DzhResp dzh = JsonUtil
                            .fromJson(event.getData(), DzhResp.class);
                    if (dzh.Err == 0) {
                        // K-line replies are parsed into kLineBean, and the redraw happens through
                        // ChartEvent(3).
                        if (dzh.Qid.equals(getQid(REQID_KLINE))) {
                            kLineBean.parseKLine(event
                                    .getData());
                            BusProvider.getInstance().post(
                                    new ChartEvent(3));
                            break;
                        } else if (dzh.Qid
                                .equals(getQid(REQID_INDICATOR))) {
                            Indicator indicator = JsonUtil.fromJson(
                                    event.getData(), Indicator.class);
                            if (indicator != null) {
                                maBean.setData(indicator.getData());
                            }

                            DzhConsts.dzh_kline(obj, getPeriod(),
                                    -161, 161, curSplit, 0,
                                    getQid(REQID_KLINE));
                            break;
                        } else if (dzh.Qid.equals(getQid(REQID_L2STAT))) {
                            l2StatBean.parseL2Stat(event
                                            .getData());
                            BusProvider.getInstance().post(
                                    new ChartEvent(4));
                            break;
                        } else if (dzh.Qid.equals(getQid(REQID_MACD))) {
                            macdBean
                                    .parseMacd(event.getData());
                            BusProvider.getInstance().post(
                                    new ChartEvent(5));
                            break;
                        } else if (dzh.Qid.equals(getQid(REQID_INDICATOR_KDJ))) {
                            Indicator indicator = JsonUtil.fromJson(
                                    event.getData(), Indicator.class);
                            if (indicator != null) {
                                kdjBean.setData(indicator.getData());
                            }
                            BusProvider.getInstance().post(
                                    new ChartEvent(6));
                            break;
                        } else if (dzh.Qid.equals(getQid(REQID_INDICATOR_RSI))) {
                            Indicator indicator = JsonUtil.fromJson(
                                    event.getData(), Indicator.class);
                            if (indicator != null) {
                                rsiBean.setData(indicator.getData());
                            }
                            BusProvider.getInstance().post(
                                    new ChartEvent(7));
                            break;
                        } else if (dzh.Qid.equals(getQid(REQID_INDICATOR_BOLL))) {
                            Indicator indicator = JsonUtil.fromJson(
                                    event.getData(), Indicator.class);
                            if (indicator != null) {
                                bollBean.setData(indicator.getData());
                            }
                            BusProvider.getInstance().post(
                                    new ChartEvent(8));
                            break;
                        }
                        break;
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "", e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Re-reads index because the caller may have changed the arguments; requests only once the
     * view exists, since doRequest reads the spinner.
     */
    public void refresh() {
        index = getArguments().getInt("index", 2);
        if (getView() != null) {
            doRequest();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers before requesting so replies to the requests below reach this fragment.
        BusProvider.getInstance().register(this);

        index = getArguments().getInt("index", 2);
        // Stocks get their first request from the split spinner's initial selection instead; see
        // initView.
        if (flag != 0) {
            doRequest();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters and cancels every request kind. The qids are built from the current period,
        // so only requests for that period are cancelled.
        BusProvider.getInstance().unregister(this);

        DzhConsts.dzh_cancel(getQid(REQID_KLINE));
        DzhConsts.dzh_cancel(getQid(REQID_INDICATOR));
        DzhConsts.dzh_cancel(getQid(REQID_L2STAT));
        DzhConsts.dzh_cancel(getQid(REQID_MACD));
        DzhConsts.dzh_cancel(getQid(REQID_INDICATOR_KDJ));
        DzhConsts.dzh_cancel(getQid(REQID_INDICATOR_RSI));
        DzhConsts.dzh_cancel(getQid(REQID_INDICATOR_BOLL));
    }

    /**
     * Request keys; getQid joins each with the period, so "macd" for daily data becomes "macd1day"
     * before it reaches qidHelper.
     */
    private static final String REQID_KLINE = "kline";
    private static final String REQID_L2STAT = "l2stat";
    private static final String REQID_MACD = "macd";
    private static final String REQID_INDICATOR = "indicator";
    private static final String REQID_INDICATOR_BOLL = "boll";
    private static final String REQID_INDICATOR_KDJ = "kdj";
    private static final String REQID_INDICATOR_RSI = "rsi";

    /**
     * Always starts with the moving-average request, which chains the K-line request when its
     * reply comes. It then asks for the selected indicator with clean = true, so MACD, KDJ, RSI
     * and BOLL are fetched again rather than reused.
     */
    @Override
    public void doRequest() {
        DzhConsts.dzh_indicator(obj, getPeriod(),
                curSplit, 0, getQid(REQID_INDICATOR));
        doRequestEx(mSpinner2.getSelectedItemPosition(), true);
    }

    /**
     * With clean false, data already held is shown through its ChartEvent; otherwise a request is
     * sent. Position 0 never sends a request, because volume comes with the K-line. Position 1 is
     * fetched only for stocks on the daily period, index 2; elsewhere the chart is cleared to its
     * no-data text, and once fund-flow data is held it is reused whatever clean says.
     */
    public void doRequestEx(int itemPosition, boolean clean) {
        switch (itemPosition) {
            case 0:
                if (kLineBean != null && kLineBean.getKLine() != null && kLineBean.getKLine().getData() != null && kLineBean.getKLine().getData().size() > 0) {
                    BusProvider.getInstance()
                            .post(new ChartEvent(3));
                }
                break;
            case 1:
                if (flag == 0) {
                    if (index == 2 && isStock) {
                        if (l2StatBean != null && l2StatBean.getL2Stat().getData() != null && l2StatBean.getL2Stat().getData().size() > 0) {
                            BusProvider.getInstance().post(
                                    new ChartEvent(4));
                        } else {
                            DzhConsts.dzh_l2stat(obj, 0, getQid(REQID_L2STAT));
                        }
                    } else {
                        updateBarData(null, null, null, null, null, null);
                    }
                }
                break;
            case 2:
                if (flag == 0) {
                    if (!clean && macdBean != null && macdBean.getMacd() != null && macdBean.getMacd().getData() != null && macdBean.getMacd().getData().size() > 0) {
                        BusProvider.getInstance().post(new ChartEvent(5));
                    } else {
                        DzhConsts.dzh_macd(obj, getPeriod(),
                                curSplit, 0, getQid(REQID_MACD));
                    }
                }
                break;
            case 3:
                if (flag == 0) {
                    if (!clean && kdjBean != null && kdjBean.getData() != null && kdjBean.getData().getRepDataZhiBiaoShuChu() != null && kdjBean.getData().getRepDataZhiBiaoShuChu().size() > 0) {
                        BusProvider.getInstance().post(new ChartEvent(6));
                    } else {
                        DzhConsts.dzh_kdj(obj, getPeriod(),
                                curSplit, 0, getQid(REQID_INDICATOR_KDJ));
                    }
                }
                break;
            case 4:
                if (flag == 0) {
                    if (!clean && rsiBean != null && rsiBean.getData() != null && rsiBean.getData().getRepDataZhiBiaoShuChu() != null && rsiBean.getData().getRepDataZhiBiaoShuChu().size() > 0) {
                        BusProvider.getInstance().post(new ChartEvent(7));
                    } else {
                        DzhConsts.dzh_rsi(obj, getPeriod(),
                                curSplit, 0, getQid(REQID_INDICATOR_RSI));
                    }
                }
                break;
            case 5:
                if (flag == 0) {
                    if (!clean && bollBean != null && bollBean.getData() != null && bollBean.getData().getRepDataZhiBiaoShuChu() != null && bollBean.getData().getRepDataZhiBiaoShuChu().size() > 0) {
                        BusProvider.getInstance().post(new ChartEvent(8));
                    } else {
                        DzhConsts.dzh_boll(obj, getPeriod(),
                                curSplit, 0, getQid(REQID_INDICATOR_BOLL));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps index 2 to 9 onto the period names: 2 gives "1day", 4 gives "month", and 9 gives
     * "60min"; any other index throws ArrayIndexOutOfBoundsException.
     */
    public String getPeriod() {
        String[] res = {"1day", "week", "month", "1min", "5min", "15min", "30min", "60min"};
        return res[index - 2];
    }

    /**
     * Appending the period keeps ids for different periods apart, so a reply to a request made
     * before the period changed matches no current qid.
     */
    public String getQid(String in) {
        return qidHelper.getQid(in + getPeriod());
    }

    /**
     * Assumes the host is a StockActivity, or the cast throws. It turns off the shared static
     * refresh switch for the whole gesture; hightLight(Highlight) turns it back on when a
     * highlight is cleared.
     */
    @Override
    public void onChartGestureStart(Chart chart, MotionEvent me,
                                    ChartTouchListener.ChartGesture lastPerformedGesture) {
        StockActivity activity = (StockActivity) getActivity();
        StockActivity.canDoRefresh = false;
    }

    /**
     * Clears the highlight on the handler, 1 ms later, after the current touch dispatch has
     * finished. Removing the pending runnable first means repeated gesture ends queue only one
     * clear.
     */
    @Override
    public void onChartGestureEnd(Chart chart, MotionEvent me,
                                  ChartTouchListener.ChartGesture lastPerformedGesture) {
        hightLightEnd();
    }

    /**
     * A long press shows the highlight at once and keeps it, with no toggling.
     */
    @Override
    public void onChartLongPressed(Chart chart, MotionEvent me) {
        hightLight(me, MODE_DRAG);
    }

    @Override
    public void onChartDoubleTapped(Chart chart, MotionEvent me) {

    }

    /**
     * Taps within 100 ms of the previous one are ignored. On the lower chart, and only for stocks,
     * a tap moves to the next indicator and wraps around: with 6 items, position 5 becomes (5 + 1)
     * % 6 = 0. On the price chart a tap toggles the highlight. The time is recorded after every
     * tap, even an ignored one.
     */
    @Override
    public void onChartSingleTapped(Chart chart, MotionEvent me) {
        if (chart == barChart && System.currentTimeMillis() - singleTappedTime > 100 && flag == 0) {
            int curCount = mSpinner2.getSelectedItemPosition();
            curCount += 1;
            curCount = curCount % mAdapter2.getCount();
            mSpinner2.setSelection(curCount, true);
        } else if (chart == lineChart && System.currentTimeMillis() - singleTappedTime > 100) {
            hightLight(me, MODE_CLICK);
        }
        singleTappedTime = System.currentTimeMillis();
    }

    @Override
    public void onChartFling(Chart chart, MotionEvent me1, MotionEvent me2,
                             float velocityX, float velocityY) {

        // Fling, scale and translate all clear the highlight so it cannot point at a bar that has
        // moved.
        hightLight(null);
    }

    @Override
    public void onChartScale(Chart chart, MotionEvent me, float scaleX,
                             float scaleY) {
        hightLight(null);
    }

    @Override
    public void onChartTranslate(Chart chart, MotionEvent me, float dX, float dY) {
        hightLight(null);
    }

    /**
     * hightLightMode holds the mode of the last touch highlight. isHightLight tracks whether one
     * is shown, and a click toggles it.
     */
    int hightLightMode;
    boolean isHightLight;
    boolean isStock;
    private static final int MODE_CLICK = 0;
    private static final int MODE_DRAG = 1;

    /**
     * The highlight is always looked up on the price chart at the touch coordinates, even for a
     * touch on the lower chart. In click mode the flag flips first, so the first tap shows the
     * highlight and the next clears it; drag mode always shows it.
     */
    public void hightLight(MotionEvent me, int mode) {
        Highlight h = lineChart.getHighlightByTouchPoint(me.getX(),
                me.getY());
        if (mode == MODE_CLICK) {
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

    public void hightLightEnd() {
        hightLightHandler.removeCallbacks(hightLightRunnable);
        hightLightHandler.postDelayed(hightLightRunnable, 1);
    }

    /**
     * Bound to the Looper of the thread that constructs the fragment, so the clearing runnable
     * runs there.
     */
    Handler hightLightHandler = new Handler();

    /**
     * Posted by hightLightEnd to clear the highlight once the gesture has ended.
     */
    Runnable hightLightRunnable = new Runnable() {
        @Override
        public void run() {
            hightLight(null);
        }
    };

    /**
     * Applies one Highlight to both charts so their crosshairs share an x index. Each call fires
     * the price chart's selection listener, which updates the readout and posts TabEvent. While a
     * highlight is shown, parents may not intercept touches; clearing it lets them intercept again
     * and turns the activity's refresh back on.
     */
    public void hightLight(Highlight h) {
        if (h != null) {
            isHightLight = true;
            if (lineChart.getData() != null) {
                lineChart.highlightValue(h, true);
                lineChart.getParent().requestDisallowInterceptTouchEvent(
                        true);
            }
            if (barChart.getData() != null) {
                barChart.highlightValue(h, true);
                barChart.getParent().requestDisallowInterceptTouchEvent(
                        true);
            }
        } else {
            isHightLight = false;
            if (lineChart.getData() != null) {
                lineChart.highlightValue(null, true);
                lineChart.getParent().requestDisallowInterceptTouchEvent(
                        false);
            }
            if (barChart.getData() != null) {
                barChart.highlightValue(null, true);
                barChart.getParent().requestDisallowInterceptTouchEvent(
                        false);
            }
            StockActivity activity = (StockActivity) getActivity();
            StockActivity.canDoRefresh = true;
        }
    }
}
