/*
 * Each query goes out through DzhConsts with an id built from the query name and the current
 * period. onEvent(WebSocketEvent) matches each reply to its bean, stores it and posts a
 * ChartEvent. The ChartEvent handler rebuilds the charts from the stored beans and refreshes the
 * value labels. The K-line itself is only requested once the MA reply has arrived, so every
 * doRequest runs MA first and K-line second. Touch gestures on either chart drive one highlight
 * shared by both charts, and the line chart's selection listener turns that highlight into label
 * text.
 */
package com.fenneno.module.stock;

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
import service.dzh.model.BaseResp;
import service.dzh.model.Indicator;
import service.dzh.model.KLine;
import service.dzh.model.KLineBean;
import service.dzh.model.L2Stat;
import service.dzh.model.L2StatBean;
import service.dzh.model.Macd;
import service.dzh.model.MacdBean;
import service.dzh.model.QidHelper;

/**
 * Shows a candlestick chart with moving averages (lineChart) above a switchable indicator chart
 * (barChart), fed by websocket responses matched on query ids.
 */
public class ChartKLineFragment extends BaseFragment implements
		OnChartGestureListener {

	public static final String TAG = ChartKLineFragment.class.getSimpleName();

	ViewFlipper viewFlipper;
	TextView tv_kai, tv_shou, tv_gao, tv_di, tv_fu, tv_e, tv_ma5, tv_ma10,
			tv_ma20, tv_ma30;

	/**
	 * obj is the security code sent with every DzhConsts request and tested by StockUtil.isStock
	 * in onCreate.
	 */
	String name, obj;
	/**
	 * A spinner1 position maps through this array to curSplit, which every request carries;
	 * position 0 gives 1, so curSplit starts as 1 before any selection.
	 */
	int[] split = { 1, 2, 0 };
	/**
	 * index picks the period in getPeriod as res[index - 2], so the default 2 means "1day"; it is
	 * reread from the arguments in onCreate, onResume and refresh.
	 */
	int index;
	int curSplit = split[0];
	/**
	 * flag is 0 for stocks and 1 otherwise; only flag 0 shows spinner1 and lets indicator
	 * positions 1 to 5 load.
	 */
	int flag;
	CombinedChart lineChart, barChart;
	boolean isStock;

	Spinner mSpinner1, mSpinner2;
	ArrayAdapter<String> mAdapter1, mAdapter2;

	/**
	 * Seeded with this instance's toString; getQid builds every request and cancel id through it.
	 */
	QidHelper qidHelper = new QidHelper(this.toString());
	/**
	 * These beans live as long as the fragment and act as caches: replies overwrite them, and
	 * doRequestEx redraws from them when reload is false.
	 */
	L2StatBean l2StatBean = new L2StatBean(0);
	KLineBean kLineBean = new KLineBean();
	Indicator maBean = new Indicator();
	MacdBean macdBean = new MacdBean();
	Indicator kdjBean = new Indicator();
	Indicator rsiBean = new Indicator();
	Indicator bollBean = new Indicator();

	@Override
	public int getContainerViewId() {
		return R.layout.fragment_kline;
	}

	/**
	 * getArguments must be non-null here or this throws; isStock and flag both come from the same
	 * StockUtil.isStock(obj) test.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getArguments().getInt("index", 2);
		name = getArguments().getString("ext.name");
		obj = getArguments().getString("ext.obj");
		flag = StockUtil.isStock(obj) ? 0 : 1;

		isStock = StockUtil.isStock(obj);
	}

	/**
	 * The button is hidden in landscape and shown otherwise, matching its click action, which
	 * requests landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		findViewById(R.id.btn_switch_h).setVisibility(
				newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE
						: View.VISIBLE);
	}

	/**
	 * Order matters: spinners and viewFlipper must be bound before updateBarData reads mSpinner2's
	 * position and sets the flipper's child, and both charts must exist before the empty updates
	 * and bindingChart.
	 */
	@Override
	public void initView(View view, Bundle savedInstanceState) {
		// Any failure in radio-group setup is swallowed, which can leave rg null; the spinner2
		// listener tolerates that with its own catch.
		try {
			initHView(view);
		} catch (Exception e) {
		}

		tv_kai = (TextView) view.findViewById(R.id.tv_kai);
		tv_shou = (TextView) view.findViewById(R.id.tv_shou);
		tv_gao = (TextView) view.findViewById(R.id.tv_gao);
		tv_di = (TextView) view.findViewById(R.id.tv_di);
		tv_fu = (TextView) view.findViewById(R.id.tv_fu);
		tv_e = (TextView) view.findViewById(R.id.tv_e);
		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewFlipper);

		tv_ma5 = (TextView) view.findViewById(R.id.tv_ma5);
		tv_ma10 = (TextView) view.findViewById(R.id.tv_ma10);
		tv_ma20 = (TextView) view.findViewById(R.id.tv_ma20);
		tv_ma30 = (TextView) view.findViewById(R.id.tv_ma30);

		mSpinner1 = (Spinner) view.findViewById(R.id.spinner1);
		mSpinner2 = (Spinner) view.findViewById(R.id.spinner2);

		mAdapter2 = new ArrayAdapter<String>(getActivity(),
				R.layout.item_spinner_1,
				getResources().getStringArray(R.array.stock_indicator));
		mAdapter2.setDropDownViewResource(R.layout.item_spinner_0);
		mSpinner2.setAdapter(mAdapter2);

		// For non-stocks, spinner1 is hidden and spinner2 is frozen. The touch listener consumes
		// every event, so the indicator only changes when the selection is set from code, as the
		// radio group does.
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
			// For stocks, choosing a split stores its mapped value in curSplit and reissues every
			// request, since the split is part of each one.
			mAdapter1 = new ArrayAdapter<String>(getActivity(),
					R.layout.item_spinner_1,
					getResources().getStringArray(R.array.stock_split));
			mAdapter1.setDropDownViewResource(R.layout.item_spinner_0);
			mSpinner1.setAdapter(mAdapter1);

			mSpinner1
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							curSplit = split[position];
							doRequest();// 分割线 复权线请求

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
		}

		// An indicator change loads it, or redraws it from cache, with reload false. It then
		// mirrors the choice onto the radio group; a missing rg or child is ignored by the catch.
		mSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				doRequestEx(position, false);
				try {
					rg.check(rg.getChildAt(position).getId());
				} catch (Exception e) {

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		view.findViewById(R.id.btn_switch_h).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						getActivity().setRequestedOrientation(
								ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				});
		initLineChart(view);
		initBarChart(view);
		// Both charts start out drawn with no beans until the first replies arrive.
		updateLineData(null, null);
		updateBarData(null, null, null, null, null, null);
		bindingChart();
	}

	RadioGroup rg;

	/**
	 * Every child of rg becomes a shortcut for spinner2: a click selects the spinner entry at the
	 * child's index, which fires spinner2's listener. The children must therefore follow the
	 * stock_indicator order.
	 */
	private void initHView(View view) {
		View.OnClickListener onClick = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mSpinner2.setSelection(rg.indexOfChild(view), true);
			}
		};
		rg = (RadioGroup) view.findViewById(R.id.rg);
		int n = rg.getChildCount();
		for (int i = 0; i < n; i++) {
			rg.getChildAt(i).setOnClickListener(onClick);
		}
	}

	/**
	 * Only horizontal scaling is allowed, between 1x and 3x until updateLineData resets the range
	 * from the data size. Per-tap highlighting is off because taps reach hightLight through the
	 * gesture callbacks instead.
	 */
	public void initLineChart(View view) {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");

		lineChart = (CombinedChart) view.findViewById(R.id.line_chart);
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
		lineChart.getViewPortHandler().setMinMaxScaleX(1, 3);
		lineChart.setDragDecelerationEnabled(false);
		lineChart.setMinOffset(0);
		lineChart.setDrawGridBackground(false);
		lineChart.setAutoScaleMinMaxEnabled(true);

		// Fires when hightLight calls highlightValue with callListener true. A selected x index
		// fills the labels and posts TabEvent(false); a cleared highlight shows the newest bar and
		// posts TabEvent(true).
		lineChart
				.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

					@Override
					public void onValueSelected(Entry e, int dataSetIndex,
							Highlight h) {
						updateIndicator(h.getXIndex());

						BusProvider.getInstance().post(new TabEvent(false));
					}

					@Override
					public void onNothingSelected() {
						updateIndicator();

						BusProvider.getInstance().post(new TabEvent(true));
					}
				});
		// Candles are drawn first, so the moving-average lines are painted over them.
		lineChart.setDrawOrder(new CombinedChart.DrawOrder[] {
				CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE });
		lineChart.setOnChartGestureListener(this);

		XAxis xAxis = lineChart.getXAxis();
		xAxis.setDrawAxisLine(false);
		xAxis.setDrawGridLines(false);
		xAxis.setTextSize(Float.parseFloat(getResources().getString(
				R.string.chart_text_size)));
		xAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
		xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		xAxis.setDrawLabels(false);// 不显示时间

		YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.setXOffset(0);
		leftAxis.setTypeface(tf);
		leftAxis.setDrawAxisLine(true);
		leftAxis.setDrawZeroLine(false);
		leftAxis.setDrawGridLines(false);
		leftAxis.setShowOnlyMinMax(true);
		leftAxis.setTextSize(Float.parseFloat(getResources().getString(
				R.string.chart_text_size)));
		leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
		leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		leftAxis.setGridColor(getResources().getColor(
				R.color.chart_gridline_color));
		leftAxis.setGridLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		leftAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
		leftAxis.setDrawLabels(false);// 不显示左侧值
		leftAxis.setSpaceTop(0f);
		leftAxis.setSpaceBottom(0f);

		YAxis rightAxis = lineChart.getAxisRight();
		rightAxis.setXOffset(2f);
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
		rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
		rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		rightAxis.setGridColor(getResources().getColor(
				R.color.chart_gridline_color));
		rightAxis.setGridLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		// Prints two decimals once the chart holds any y value, and "--" while it is empty; with
		// pattern "#.00", 12.3 gives "12.30" and 0.5 gives ".50".
		rightAxis.setValueFormatter(new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				return lineChart != null
						&& lineChart.getData() != null
						&& ((CombinedData) lineChart.getData()).getYValCount() > 0 ? new DecimalFormat(
						"#.00").format(value) : "--";
			}
		});
		rightAxis.setTextColor(getResources().getColor(R.color.text_2));
		rightAxis.setBorderLableFormat("00000000");
		rightAxis.setSpaceTop(0f);
		rightAxis.setSpaceBottom(0f);

		Legend legend = lineChart.getLegend();
		legend.setEnabled(false);
	}

	/**
	 * Sets the same 1x to 3x horizontal zoom limit and gesture listener as the line chart. The
	 * no-data description is fixed here from isStock and is not revisited later.
	 */
	public void initBarChart(View view) {
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Regular.ttf");

		barChart = (CombinedChart) view.findViewById(R.id.bar_chart);
		barChart.setDescription("");// 图表说明
		barChart.setNoDataText("");
		if (isStock)
			barChart.setNoDataTextDescription("该指标只适用于日K线");
		else
			barChart.setNoDataTextDescription("该指标不适用于当前证券");
		barChart.setNoDataTextDescriptionColor(getResources().getColor(
				R.color.textColorGray));
		barChart.setDoubleTapToZoomEnabled(false);// 缩放
		barChart.setDragEnabled(false);// 拖动
		barChart.setPinchZoom(true);// 图表比例不改变
		barChart.setScaleEnabled(true);// 启用缩放
		barChart.setScaleXEnabled(true);// 启用x轴缩放
		barChart.setScaleYEnabled(false);// 关闭Y轴缩放
		barChart.setScaleMode(Chart.ScaleMode.right);
		barChart.setHighlightPerTapEnabled(false);

		barChart.setDragDecelerationEnabled(false);
		barChart.setMinOffset(0);
		barChart.getViewPortHandler().setMinMaxScaleX(1, 3);// 最大缩放x3倍
		barChart.setDrawGridBackground(false);// 网格背景
		barChart.setDrawHighlightLable(true);
		barChart.setAutoScaleMinMaxEnabled(true);
		barChart.setOnChartGestureListener(this);

		XAxis xAxis = barChart.getXAxis();
		xAxis.setTypeface(tf);
		xAxis.setDrawAxisLine(true);
		xAxis.setDrawZeroLine(false);
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTH_SIDED);
		xAxis.setTextSize(Float.parseFloat(getResources().getString(
				R.string.chart_text_size)));
		xAxis.setTextColor(getResources().getColor(R.color.text_2));
		xAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
		xAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		xAxis.setGridColor(getResources().getColor(R.color.chart_gridline_color));
		xAxis.setGridLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		xAxis.enableGridDashedLine(10f, 10f, 0f);
		xAxis.setAvoidFirstLastClipping(true);
		xAxis.setDrawBorderLable(true);
		xAxis.setBorderLableFormat("20150000");

		YAxis leftAxis = barChart.getAxisLeft();
		leftAxis.setXOffset(0);// 设置内置偏移
		leftAxis.setTypeface(tf);
		leftAxis.setDrawAxisLine(true);
		leftAxis.setDrawZeroLine(false);
		leftAxis.setDrawGridLines(false);
		leftAxis.setShowOnlyMinMax(false);
		leftAxis.setTextSize(Float.parseFloat(getResources().getString(
				R.string.chart_text_size)));
		leftAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
		leftAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		leftAxis.setGridColor(getResources().getColor(
				R.color.chart_gridline_color));
		// Left labels are blanked through the formatter, so only the right axis shows values.
		leftAxis.setValueFormatter(new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				return "";
			}
		});// 设置Y轴标签
		leftAxis.setSpaceTop(0f);
		leftAxis.setSpaceBottom(0f);

		YAxis rightAxis = barChart.getAxisRight();
		rightAxis.setXOffset(2f);// 设置内置偏移
		rightAxis.setTypeface(tf);
		rightAxis.setDrawAxisLine(true);
		rightAxis.setDrawZeroLine(false);
		rightAxis.setDrawGridLines(false);
		rightAxis.setShowOnlyMinMax(true);
		rightAxis.setShowMultiple(true);
		rightAxis.setMultipleValue(1);
		rightAxis.setTextSize(Float.parseFloat(getResources().getString(
				R.string.chart_text_size)));
		rightAxis.setAxisLineColor(getResources().getColor(R.color.chart_line_color));
		rightAxis.setAxisLineWidth(Float.parseFloat(getResources().getString(
				R.string.chart_line_width)));
		rightAxis.setGridColor(getResources().getColor(
				R.color.chart_gridline_color));
		rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
		// Initial formatter, replaced on every updateBarData call. It checks lineChart's data
		// rather than this chart's, so labels read "--" until the line chart has y values. Other
		// values are divided by 100 and truncated to long before coverUnit, e.g. 123456 becomes
		// 1234.
		rightAxis.setValueFormatter(new YAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, YAxis yAxis) {
				return ((CombinedData) lineChart.getData()).getYValCount() > 0 ? Float
						.isNaN(value) ? String.valueOf(value) : StockUtil
						.coverUnit((long) (value / 100)) : "--";
			}
		});
		rightAxis.setTextColor(getResources().getColor(R.color.text_2));
		rightAxis.setBorderLableFormat("00000000");
		rightAxis.setSpaceTop(0f);
		rightAxis.setSpaceBottom(0f);

		Legend legend = barChart.getLegend();
		legend.setEnabled(false);
	}

	/**
	 * Each chart is handed the other through setBinderChar, so this must run after both init
	 * methods.
	 */
	public void bindingChart() {
		lineChart.setBinderChar(barChart);
		barChart.setBinderChar(lineChart);
	}

	/**
	 * Zooms the given chart to scaleX around the top-right corner of lineChart's content area, the
	 * same pivot for both charts, which keeps the right end in view. refresh applies the matrix,
	 * then offsets are recomputed and a redraw is posted.
	 */
	public void scale(BarLineChartBase chartBase, float scaleX, float scaleY) {
		Matrix save = chartBase.getViewPortHandler().setZoom(scaleX, scaleY,
				lineChart.getContentRect().right, lineChart.getContentRect().top);
		chartBase.getViewPortHandler().refresh(save, chartBase, false);
		chartBase.calculateOffsets();
		chartBase.postInvalidate();
	}

	/**
	 * Either bean may be null. The zoom range is tied to the bar count over 160. With 161 bars sx
	 * is about 1.006, so the chart zooms to about 3.02 and shows roughly 161 / 3.02 ≈ 53 bars. Any
	 * count ends at about 160 / 3 visible bars.
	 */
	public void updateLineData(KLineBean kData, Indicator maData) {
		lineChart.setData(ChartUtil.createCombinedData(getActivity(), kData,
				maData));

		if (kData != null && kData.getKLine() != null) {
			float sx = (float) kData.getKLine().getData().size() / 160;
			lineChart.getViewPortHandler().setMinMaxScaleX(sx, sx * 3);
			scale(lineChart, sx * 3, 1f);
		}
		lineChart.invalidate();
	}

	/**
	 * Positions 0 and 1 format values by dividing by 100 through coverUnit, and positions 2 and
	 * above print two decimals. The flipper is then set to the same position, so its children must
	 * follow the indicator array order that updateBarLable's cases also assume.
	 */
	public void updateBarData(KLineBean kData, L2StatBean l2StatData,
			MacdBean macdData, Indicator kdjData, Indicator rsiData,
			Indicator bollData) {
		YAxis rightAxis = barChart.getAxisRight();
		YAxis leftAxis = barChart.getAxisLeft();

		// Limit lines left from a previous indicator are dropped on every call; nothing in this
		// method adds new ones.
		leftAxis.removeAllLimitLines();
		rightAxis.removeAllLimitLines();

		switch (mSpinner2.getSelectedItemPosition()) {
		case 0:
		case 1:
			rightAxis.setValueFormatter(new YAxisValueFormatter() {
				@Override
				public String getFormattedValue(float value, YAxis yAxis) {
					return ((CombinedData) lineChart.getData())
							.getYValCount() > 0 ? Float.isNaN(value) ? String
							.valueOf(value) : StockUtil.coverUnit((long) (value / 100))
							: "--";
				}
			});
			break;
		case 2:
			rightAxis.setValueFormatter(new YAxisValueFormatter() {
				@Override
				public String getFormattedValue(float value, YAxis yAxis) {
					return ((CombinedData) lineChart.getData())
							.getYValCount() > 0 ? String.format("%.2f", value)
							: "--";
				}
			});
			break;
		default:
			rightAxis.setValueFormatter(new YAxisValueFormatter() {
				@Override
				public String getFormattedValue(float value, YAxis yAxis) {
					return ((CombinedData) lineChart.getData())
							.getYValCount() > 0 ? String.format("%.2f", value)
							: "--";
				}
			});
			break;
		}

		// ChartUtil is told what to build by the selected position, not by which bean is non-null;
		// callers pass only the bean for that indicator.
		barChart.setData(ChartUtil.createCombinedData(getActivity(),
				mSpinner2.getSelectedItemPosition(), kData, l2StatData,
				macdData, kdjData, rsiData, bollData));
		barChart.invalidate();

		// Only calls that pass the K-line (volume and BOLL) reset the bar chart's scale range; the
		// other indicators keep the previous range.
		if (kData != null && kData.getKLine() != null) {
			float sx = (float) kData.getKLine().getData().size() / 160;
			barChart.getViewPortHandler().setMinMaxScaleX(sx, sx * 3);
			scale(barChart, sx * 3, 1f);
		}

		viewFlipper.setDisplayedChild(mSpinner2.getSelectedItemPosition());
	}

	/**
	 * Thin wrapper over ChartUtil.createLimitLine using this fragment's activity.
	 */
	LimitLine createLimitLine(float pos, String label, boolean right,
			boolean extended) {
		return ChartUtil
				.createLimitLine(getActivity(), pos, label, right, extended);
	}

	/**
	 * Writes label text for the indicator currently shown in viewFlipper, finding the views
	 * through the activity. Children 0 and 1 read one string and children 2 to 5 read three;
	 * passing fewer to those throws ArrayIndexOutOfBoundsException. Returns early unless the
	 * fragment is resumed.
	 */
	public void updateBarLable(String... chart) {
		if (!isResumed())
			return;

		switch (viewFlipper.getDisplayedChild()) {
		case 0:
			((TextView) getActivity().findViewById(R.id.tv_chengjiaoliang))
					.setText(chart[0]);
			break;
		case 1:
			((TextView) getActivity().findViewById(R.id.tv_zijinliuxiang))
					.setText(chart[0]);
			break;
		case 2:
			((TextView) getActivity().findViewById(R.id.tv_dif))
					.setText("DIF:" + chart[0]);
			((TextView) getActivity().findViewById(R.id.tv_eda))
					.setText("EDA:" + chart[1]);
			((TextView) getActivity().findViewById(R.id.tv_m))
					.setText("M:" + chart[2]);
			break;
		case 3:
			((TextView) getActivity().findViewById(R.id.tv_k))
					.setText("K:" + chart[0]);
			((TextView) getActivity().findViewById(R.id.tv_d))
					.setText("D:" + chart[1]);
			((TextView) getActivity().findViewById(R.id.tv_j))
					.setText("J:" + chart[2]);
			break;
		case 4:
			((TextView) getActivity().findViewById(R.id.tv_rsi1))
					.setText("RSI1:" + chart[0]);
			((TextView) getActivity().findViewById(R.id.tv_rsi2))
					.setText("RSI2:" + chart[1]);
			((TextView) getActivity().findViewById(R.id.tv_rsi3))
					.setText("RSI3:" + chart[2]);
			break;
		case 5:
			((TextView) getActivity().findViewById(R.id.tv_mid))
					.setText("MID:" + chart[0]);
			((TextView) getActivity().findViewById(R.id.tv_up))
					.setText("UP:" + chart[1]);
			((TextView) getActivity().findViewById(R.id.tv_low))
					.setText("LOW:" + chart[2]);
			break;
		default:
			break;
		}

	}

	/**
	 * Chart x index i maps to data entry i + 1 in every bean, so entry i serves as the previous
	 * bar. Each block checks size > xIndex + 1 before reading, and a block whose data is missing
	 * leaves its labels unchanged.
	 */
	public void updateIndicator(int xIndex) {
		if (xIndex < 0)
			return;

		KLine.KLineData kd = null;

		if (kLineBean != null && kLineBean.getKLine() != null
				&& kLineBean.getKLine().getData() != null
				&& kLineBean.getKLine().getData().size() > xIndex + 1) {
			kd = (KLine.KLineData) kLineBean.getKLine().getData().get(xIndex + 1);
			KLine.KLineData pd = (KLine.KLineData) kLineBean.getKLine().getData().get(xIndex);
			float shouShou = pd.getShouPanJia();
			float kai = kd.getKaiPanJia();
			float shou = kd.getShouPanJia();
			float gao = kd.getZuiGaoJia();
			float di = kd.getZuiDiJia();
			// The change percent is measured against the previous close. Closes of 10.00 then
			// 10.50 give (10.50 - 10.00) / 10.00 * 100 = 5.00%. A zero previous close yields an
			// infinite or NaN float, not an exception.
			float fu = ((kd.getShouPanJia() - shouShou) / shouShou) * 100;
			StockUtil.setColoredText(tv_kai, "%.2f", kai, 0);
			StockUtil.setColoredText(tv_shou, "%.2f", shou, 0);
			StockUtil.setColoredText(tv_gao, "%.2f", gao, 0);
			StockUtil.setColoredText(tv_di, "%.2f", di, 0);
			StockUtil.setColoredText(tv_fu, "%.2f%%", fu, 0);
			StockUtil.setChengJiaoEText(tv_e, kd.getChengJiaoE());
		}

		// The first MA output holds four results per bar, shown in order as the MA5, 10, 20 and 30
		// labels.
		if (maBean != null && maBean.getData() != null
				&& maBean.getData().getRepDataZhiBiaoShuChu() != null
				&& maBean.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu()
						.size() > xIndex + 1) {
			float value5 = maBean.getData().getRepDataZhiBiaoShuChu().get(0)
					.getShuJu().get(xIndex + 1).getJieGuo().get(0);
			float value10 = maBean.getData().getRepDataZhiBiaoShuChu().get(0)
					.getShuJu().get(xIndex + 1).getJieGuo().get(1);
			float value20 = maBean.getData().getRepDataZhiBiaoShuChu().get(0)
					.getShuJu().get(xIndex + 1).getJieGuo().get(2);
			float value30 = maBean.getData().getRepDataZhiBiaoShuChu().get(0)
					.getShuJu().get(xIndex + 1).getJieGuo().get(3);
			tv_ma5.setText("MA5:" + String.format("%.2f", value5));
			tv_ma10.setText("10:" + String.format("%.2f", value10));
			tv_ma20.setText("20:" + String.format("%.2f", value20));
			tv_ma30.setText("30:" + String.format("%.2f", value30));
		}

		// The lower labels follow the flipper's child, which updateBarData keeps equal to
		// spinner2's position.
		switch (viewFlipper.getDisplayedChild()) {
		case 0:
			if (kLineBean != null && kLineBean.getKLine() != null
					&& kLineBean.getKLine().getData() != null
					&& kLineBean.getKLine().getData().size() > xIndex + 1) {
				kd = (KLine.KLineData) kLineBean.getKLine().getData().get(xIndex + 1);
				// Volume is divided by 100 before coverUnit and suffixed with 手, e.g. 123400
				// becomes 1234 before formatting.
				updateBarLable(String.format("%s",
						StockUtil.coverUnit(kd.getChengJiaoLiang() / 100))
						+ "手");

				// The bar's time and volume go out on the bus as a plain map for other
				// subscribers.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("time", kd.getShiJian());
				map.put("chenjiao", kd.getChengJiaoLiang());

				BusProvider.getInstance().post(map);
			}
			break;
		case 1:
			if (l2StatBean != null && l2StatBean.getL2Stat() != null
					&& l2StatBean.getL2Stat().getData() != null
					&& l2StatBean.getL2Stat().getData().size() > xIndex + 1) {
				L2Stat.StatData sd = (L2Stat.StatData) l2StatBean.getL2Stat().getData().get(xIndex + 1);
				updateBarLable(String.format("%s",
						StockUtil.coverUnit(sd.getZhuLiZiJinE())));
			}
			break;
		case 2:
			if (macdBean != null && macdBean.getMacd() != null
					&& macdBean.getMacd().getData() != null
					&& macdBean.getMacd().getData().size() > xIndex + 1) {
				Macd.MacdData md = (Macd.MacdData) macdBean.getMacd().getData().get(xIndex + 1);
				updateBarLable(String.valueOf(md.getDif()),
						String.valueOf(md.getDea()), String.valueOf(md.getM()));
			}
			break;
		case 3:
			if (kdjBean != null && kdjBean.getData() != null
					&& kdjBean.getData().getRepDataZhiBiaoShuChu() != null
					&& kdjBean.getData().getRepDataZhiBiaoShuChu().get(0)
							.getShuJu().size() > xIndex + 1) {
				Indicator.IndicatorData.IndicatorBean.ShuJu sj = kdjBean.getData().getRepDataZhiBiaoShuChu().get(0)
						.getShuJu().get(xIndex + 1);
				updateBarLable(String.valueOf(sj.getJieGuo().get(0)),
						String.valueOf(sj.getJieGuo().get(1)),
						String.valueOf(sj.getJieGuo().get(2)));
			}
			break;
		case 4:
			if (rsiBean != null && rsiBean.getData() != null
					&& rsiBean.getData().getRepDataZhiBiaoShuChu() != null
					&& rsiBean.getData().getRepDataZhiBiaoShuChu().get(0)
							.getShuJu().size() > xIndex + 1) {
				Indicator.IndicatorData.IndicatorBean.ShuJu sj = rsiBean.getData().getRepDataZhiBiaoShuChu().get(0)
						.getShuJu().get(xIndex + 1);
				updateBarLable(String.valueOf(sj.getJieGuo().get(0)),
						String.valueOf(sj.getJieGuo().get(1)),
						String.valueOf(sj.getJieGuo().get(2)));
			}
			break;
		case 5:
			if (bollBean != null && bollBean.getData() != null
					&& bollBean.getData().getRepDataZhiBiaoShuChu() != null
					&& bollBean.getData().getRepDataZhiBiaoShuChu().get(0)
							.getShuJu().size() > xIndex + 1) {
				Indicator.IndicatorData.IndicatorBean.ShuJu sj = bollBean.getData().getRepDataZhiBiaoShuChu().get(0)
						.getShuJu().get(xIndex + 1);
				updateBarLable(String.valueOf(sj.getJieGuo().get(0)),
						String.valueOf(sj.getJieGuo().get(1)),
						String.valueOf(sj.getJieGuo().get(2)));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the newest bar: size - 2 is the chart index whose data entry, size - 1, is the last.
	 * kLineBean.getKLine() must already be loaded; with a single entry the index is -1 and the
	 * call returns at once.
	 */
	public void updateIndicator() {
		updateIndicator(kLineBean.getKLine().getData().size() - 2);
	}

	/**
	 * No thread mode is given, so this runs on the posting thread; this class posts ChartEvent
	 * from its main-thread socket handler and from UI callbacks. Each type redraws from the cached
	 * beans and then refreshes the labels at the newest bar.
	 */
	@Subscribe
	public void onEvent(ChartEvent event) {
		switch (event.getType()) {
		case ChartEvent.KLINE:
			updateLineData(kLineBean, maBean);
			// On a K-line reply the bar chart is rebuilt only when volume is selected; other
			// selections keep their chart until their own event arrives.
			switch (mSpinner2.getSelectedItemPosition()) {
			case 0:
				updateBarData(kLineBean, null, null, null, null, null);// chengjiao
				updateIndicator();
				break;
			default:
				updateIndicator();
				break;
			}
			break;
		case ChartEvent.L2STAT:
			updateBarData(null, l2StatBean, null, null, null, null);
			updateIndicator();
			break;
		case ChartEvent.MACD:
			updateBarData(null, null, macdBean, null, null, null);
			updateIndicator();
			break;
		case ChartEvent.KDJ:
			updateBarData(null, null, null, kdjBean, null, null);
			updateIndicator();
			break;
		case ChartEvent.RSI:
			updateBarData(null, null, null, null, rsiBean, null);
			updateIndicator();
			break;
		case ChartEvent.BOLL:
			updateBarData(kLineBean, null, null, null, null, bollBean);// 压力线依赖于K线
			updateIndicator();
			break;
		default:
			updateIndicator();
			break;
		}

	}

	/**
	 * State 101 reissues every request, and state 102 carries a reply whose Qid is compared
	 * against each getQid result. RefreshEvent.FINISH is posted for every 102, even before
	 * parsing. A reply with Err not 0 posts nothing, and any exception is logged and dropped.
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
				BaseResp resp = JsonUtil.fromJson(event.getData(),
						BaseResp.class);

				if (resp.Err == 0) {
					if (resp.Qid.equals(getQid("kline"))) {
						kLineBean.parseKLine(event.getData());
						BusProvider.getInstance().post(new ChartEvent(ChartEvent.KLINE));
					} else if (resp.Qid.equals(getQid("indicator"))) {
						Indicator bean = JsonUtil.fromJson(event.getData(),
								Indicator.class);
						if (bean != null) {
							maBean.setData(bean.getData());
						}
						DzhConsts.dzh_kline(obj, getPeriod(), -161, 161,
								curSplit, 0, getQid("kline"));
					} else if (resp.Qid.equals(getQid("l2stat"))) {
						l2StatBean.parseL2Stat(event.getData());
						BusProvider.getInstance().post(new ChartEvent(ChartEvent.L2STAT));
					} else if (resp.Qid.equals(getQid("macd"))) {
						macdBean.parseMacd(event.getData());
						BusProvider.getInstance().post(new ChartEvent(ChartEvent.MACD));
					} else if (resp.Qid.equals(getQid("kdj"))) {
						Indicator bean = JsonUtil.fromJson(event.getData(),
								Indicator.class);
						if (bean != null)
							kdjBean.setData(bean.getData());
						BusProvider.getInstance().post(new ChartEvent(ChartEvent.KDJ));
					} else if (resp.Qid.equals(getQid("rsi"))) {
						Indicator bean = JsonUtil.fromJson(event.getData(),
								Indicator.class);
						if (bean != null)
							rsiBean.setData(bean.getData());
						BusProvider.getInstance().post(new ChartEvent(ChartEvent.RSI));
					} else if (resp.Qid.equals(getQid("boll"))) {
						Indicator bean = JsonUtil.fromJson(event.getData(),
								Indicator.class);
						if (bean != null)
							bollBean.setData(bean.getData());
						BusProvider.getInstance().post(new ChartEvent(ChartEvent.BOLL));
					}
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
	 * Requests again only once the view exists, since doRequest reads mSpinner2.
	 */
	public void refresh() {
		index = getArguments().getInt("index", 2);
		if (getView() != null)
			doRequest();
	}

	/**
	 * Set on the first pause and never cleared, so every later resume requests data.
	 */
	boolean wasPaused;

	@Override
	public void onResume() {
		super.onResume();

		BusProvider.getInstance().register(this);
		index = getArguments().getInt("index", 2);
		// Non-stocks always request here. For stocks, the first request comes from spinner1's
		// selection callback, and later resumes request here.
		if (flag != 0 || wasPaused)
			doRequest();
	}

	/**
	 * Stops bus delivery and cancels all seven query ids. The ids include the current period, so a
	 * cancel only matches requests made while index had the same value.
	 */
	@Override
	public void onPause() {
		super.onPause();

		BusProvider.getInstance().unregister(this);
		wasPaused = true;
		DzhConsts.dzh_cancel(getQid("kline"));
		DzhConsts.dzh_cancel(getQid("indicator"));
		DzhConsts.dzh_cancel(getQid("l2stat"));
		DzhConsts.dzh_cancel(getQid("macd"));
		DzhConsts.dzh_cancel(getQid("kdj"));
		DzhConsts.dzh_cancel(getQid("rsi"));
		DzhConsts.dzh_cancel(getQid("boll"));
	}

	/**
	 * Always reissues the MA request, which in turn fetches the K-line, and forces a reload of the
	 * selected lower indicator.
	 */
	@Override
	public void doRequest() {
		DzhConsts.dzh_indicator(obj, getPeriod(), curSplit, 0,
				getQid("indicator"));
		doRequestEx(mSpinner2.getSelectedItemPosition(), true);
	}

	/**
	 * With reload true, MACD, KDJ, RSI and BOLL are requested again. With false, they are redrawn
	 * by posting their ChartEvent when the bean already holds data. Volume never requests here
	 * because it arrives with the K-line.
	 */
	public void doRequestEx(int position, boolean reload) {
		switch (position) {
		case 0:
			if (kLineBean != null && kLineBean.getKLine() != null
					&& kLineBean.getKLine().getData() != null
					&& kLineBean.getKLine().getData().size() > 0)
				BusProvider.getInstance().post(new ChartEvent(ChartEvent.KLINE));
			break;
		case 1:
			// Fund flow loads only for stocks on the daily period (index 2), and cached data is
			// reused even when reload is true. Any other stock period clears the bar chart. The
			// else binds to the inner if, so non-stocks do nothing.
			if (flag == 0)
				if (index == 2 && isStock) {
					if (l2StatBean != null
							&& l2StatBean.getL2Stat().getData() != null
							&& l2StatBean.getL2Stat().getData().size() > 0)
						BusProvider.getInstance().post(new ChartEvent(ChartEvent.L2STAT));
					else
						DzhConsts.dzh_l2stat(obj, 0, getQid("l2stat"));
				} else
					updateBarData(null, null, null, null, null, null);
			break;
		case 2:
			// Here and in every case below, the else pairs with the inner if, so non-stocks skip
			// both the request and the redraw.
			if (flag == 0)
				if (reload
						|| macdBean == null
						|| macdBean.getMacd() == null
						|| macdBean.getMacd().getData() == null
						|| macdBean.getMacd().getData().size() <= 0)
					DzhConsts.dzh_macd(obj, getPeriod(), curSplit, 0,
							getQid("macd"));
				else
					BusProvider.getInstance().post(new ChartEvent(ChartEvent.MACD));
			break;
		case 3:
			if (flag == 0)
				if (reload
						|| kdjBean == null
						|| kdjBean.getData() == null
						|| kdjBean.getData().getRepDataZhiBiaoShuChu() == null
						|| kdjBean.getData().getRepDataZhiBiaoShuChu().size() <= 0)
					DzhConsts.dzh_kdj(obj, getPeriod(), curSplit, 0,
							getQid("kdj"));
				else
					BusProvider.getInstance().post(new ChartEvent(ChartEvent.KDJ));
			break;
		case 4:
			if (flag == 0)
				if (reload
						|| rsiBean == null
						|| rsiBean.getData() == null
						|| rsiBean.getData().getRepDataZhiBiaoShuChu() == null
						|| rsiBean.getData().getRepDataZhiBiaoShuChu().size() <= 0)
					DzhConsts.dzh_rsi(obj, getPeriod(), curSplit, 0,
							getQid("rsi"));
				else
					BusProvider.getInstance().post(new ChartEvent(ChartEvent.RSI));
			break;
		case 5:
			if (flag == 0)
				if (reload
						|| bollBean == null
						|| bollBean.getData() == null
						|| bollBean.getData().getRepDataZhiBiaoShuChu() == null
						|| bollBean.getData().getRepDataZhiBiaoShuChu().size() <= 0)
					DzhConsts.dzh_boll(obj, getPeriod(), curSplit, 0,
							getQid("boll"));
				else
					BusProvider.getInstance().post(new ChartEvent(ChartEvent.BOLL));
			break;
		default:
			break;
		}
	}

	/**
	 * Maps index 2 to 9 onto period names, e.g. index 6 gives res[4], "5min". Any index outside 2
	 * to 9 throws ArrayIndexOutOfBoundsException.
	 */
	public String getPeriod() {
		String[] res = { "1day", "week", "month", "1min", "5min", "15min",
				"30min", "60min" };
		return res[index - 2];
	}

	/**
	 * Appending the period keeps ids distinct per period, e.g. "kline" at index 2 asks the helper
	 * for "kline1day".
	 */
	public String getQid(String in) {
		return qidHelper.getQid(in + getPeriod());
	}

	@Override
	public void onChartGestureStart(Chart chart, MotionEvent me,
			ChartTouchListener.ChartGesture lastPerformedGesture) {
		// The static flags go back to true only when hightLight clears the highlight.
		StockActivity.canDoRefresh = StockPageFragment.canDoRefresh = false;// 阻止父View截获touch
	}

	@Override
	public void onChartGestureEnd(Chart chart, MotionEvent me,
			ChartTouchListener.ChartGesture lastPerformedGesture) {
		// The end of a long press, or of a gesture with nothing highlighted, clears the highlight
		// shortly afterwards; a tap highlight stays.
		if (hightLightMode == 1 || !isHightLight)
			hightLightEnd();
	}

	@Override
	public void onChartLongPressed(Chart chart, MotionEvent me) {
		// Mode 1 means the highlight always shows and onChartGestureEnd clears it shortly after
		// the press ends.
		hightLight(me, 1);
	}

	@Override
	public void onChartDoubleTapped(Chart chart, MotionEvent me) {

	}

	@Override
	public void onChartSingleTapped(Chart chart, MotionEvent me) {
		// A tap within 100 ms of the previous one is ignored, though every tap resets the timer.
		// On the bar chart, stocks cycle to the next indicator and wrap: with six entries,
		// position 5 goes to 0. On the line chart a tap toggles the highlight.
		if (chart == barChart && System.currentTimeMillis() - singleTappedTime > 100 && flag == 0) {
			int position = (mSpinner2.getSelectedItemPosition() + 1)
					% mAdapter2.getCount();
			mSpinner2.setSelection(position, true);
		} else if (chart == lineChart && System.currentTimeMillis() - singleTappedTime > 100)
			hightLight(me, 0);

		singleTappedTime = System.currentTimeMillis();
	}

	/**
	 * isHightLight tracks whether a highlight is shown; hightLightMode records whether the last
	 * one came from a tap (0) or a long press (1).
	 */
	boolean isHightLight;
	long singleTappedTime;
	int hightLightMode;

	@Override
	public void onChartFling(Chart chart, MotionEvent me1, MotionEvent me2,
			float velocityX, float velocityY) {
		// Flings, scales and drags all clear the highlight on both charts.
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

	public void hightLight(MotionEvent me, int mode) {
		// The point is looked up on lineChart even when the touch came from barChart, so both
		// charts highlight the same x index.
		Highlight h = lineChart.getHighlightByTouchPoint(me.getX(), me.getY());

		// Tap mode toggles: a second tap clears the highlight instead of moving it.
		if (mode == 0) {
			isHightLight = !isHightLight;
			if (!isHightLight)
				h = null;
			hightLight(h);
		} else {// 长按
			hightLight(h);
		}
		hightLightMode = mode;
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; the runnable clears the
	 * highlight.
	 */
	Handler hightLightHandler = new Handler();
	Runnable hightLightRunnable = new Runnable() {

		@Override
		public void run() {
			hightLight(null);
		}
	};

	/**
	 * Removing before posting leaves at most one clear pending, and the 1 ms delay runs it after
	 * the current touch handling on that looper.
	 */
	public void hightLightEnd() {
		hightLightHandler.removeCallbacks(hightLightRunnable);
		hightLightHandler.postDelayed(hightLightRunnable, 1);
	}

	/**
	 * highlightValue with true fires lineChart's selection listener, which updates the labels and
	 * posts TabEvent; a chart without data is skipped. Clearing also lets parent views intercept
	 * touches again and resets the static refresh flags.
	 */
	public void hightLight(Highlight h) {
		if (h != null) {
			isHightLight = true;
			if (lineChart.getData() != null) {
				lineChart.highlightValue(h, true);// 按值高亮
				lineChart.getParent().requestDisallowInterceptTouchEvent(true);// 阻止父View截获touch
			}
			if (barChart.getData() != null) {
				barChart.highlightValue(h, true);// 按值高亮
				barChart.getParent().requestDisallowInterceptTouchEvent(true);// 阻止父View截获touch
			}
		} else {
			isHightLight = false;
			if (lineChart.getData() != null) {
				lineChart.highlightValue(null, true);// 按值不高亮
				lineChart.getParent().requestDisallowInterceptTouchEvent(false);// 允许父View截获touch
			}
			if (barChart.getData() != null) {
				barChart.highlightValue(null, true);// 按值不高亮
				barChart.getParent().requestDisallowInterceptTouchEvent(false);// 允许父View截获touch
			}
			StockActivity.canDoRefresh = StockPageFragment.canDoRefresh = true;
		}
	}
}
