/*
 * Builds MPAndroidChart data objects (line, candle and combined data, plus limit lines) from
 * market model beans for intraday minute charts, five-day minute charts, daily candles, daily
 * volume and fund-flow bars, indicator lines and calendar-aligned daily series. Bar-style panels
 * are drawn as candles whose bodies run from zero, or from a baseline, to the value, with a color
 * list and an extra flag list kept parallel to the entries. Calendar-aligned builders first make
 * count labels with getDate and getDateString, oldest on the left and today on the right, then
 * walk the data backward from its last element, placing an element on a slot by weekday counting
 * or by checkDate. The five-day minute builders place each day in its own 241-slot block at offset
 * (dayNumber + 4) * 241. The methods are static and keep no state of their own; the volume
 * builders write their summed volume back to the model through setSumChenJiao.
 */
package com.fenneno.app.utils;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.fenneno.app.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import service.dzh.model.BlockStat;
import service.dzh.model.BlockStatBean;
import service.dzh.model.DzhMin;
import service.dzh.model.Indicator;
import service.dzh.model.KLine;
import service.dzh.model.KLineBean;
import service.dzh.model.L2Stat;
import service.dzh.model.L2StatBean;
import service.dzh.model.Macd;
import service.dzh.model.MacdBean;
import service.dzh.model.MinBean;

/**
 * Holder of static chart-data builders; it has no fields, so every call depends only on its
 * arguments and on resources read from the given Context.
 */
public class ChartUtil
{
    /**
     * Builds the intraday price chart as two line sets from minBean.getMin(). With isJinjiaVisible
     * the axis has 256 slots and every data point is plotted at its own index. Otherwise the axis
     * has 241 slots, the first getJiHeJingJiaDianShu points are dropped and the rest are shifted
     * left so the first kept point sits at x 0. A null bean, null data or empty data still returns
     * both sets, empty, over the full axis.
     */
    public static LineData createLineData(Context context, MinBean minBean, boolean isJinjiaVisible)
    {
        DzhMin dzhMin = minBean == null ? null : minBean.getMin();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Entry> yJVals = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // Labels are just "0" to "255" or "0" to "240". The label count fixes the axis width no
        // matter how many points arrive, so a partial day fills only the left part of the axis.
        if (isJinjiaVisible)
        {
            for (int i = 0; i < 256; i++)
            {
                xVals.add(i + "");
            }
        } else
        {
            for (int i = 0; i < 241; i++)
            {
                xVals.add(i + "");
            }
        }
        if (isJinjiaVisible)
        {

            if (dzhMin != null && dzhMin.getData() != null && dzhMin.getData().size() > 0)
            {
                // y and my hold the last nonzero value seen, so a zero reading repeats the one
                // before it: prices 10.1, 0, 10.3 plot as 10.1, 10.1, 10.3. A zero at the very
                // start stays 0 because nothing has been seen yet.
                float y = 0;
                float my = 0;
                for (int i = 0; i < dzhMin.getData().size(); i++)
                {
                    float yValue = dzhMin.getData().get(i).getChengJiaoJia();
                    if (yValue != 0)
                        y = yValue;
                    yVals.add(new Entry(y, i));
                    yValue = dzhMin.getData().get(i).getJunJia();
                    if (yValue != 0)
                        my = yValue;
                    yJVals.add(new Entry(my, i));
                }
            }

        } else
        {

            if (dzhMin != null && dzhMin.getData() != null && dzhMin.getData().size() > 0)
            {
                float y = 0;
                float my = 0;
                // Entry x is i minus getJiHeJingJiaDianShu. With a count of 15, data index 15
                // lands at x 0, index 16 at x 1, and so on.
                for (int i = dzhMin.getJiHeJingJiaDianShu(); i < dzhMin.getData().size(); i++)
                {
                    float yValue;
                    // When the skipped count is above 11, the first kept slot takes its values
                    // from element 11 instead of element i. With a count of 15, x 0 shows element
                    // 11 and x 1 shows element 16. With a count of 11 or less, the first kept slot
                    // uses its own element.
                    if (i == dzhMin.getJiHeJingJiaDianShu() && dzhMin.getJiHeJingJiaDianShu() > 11)
                    {
                        yValue = dzhMin.getData().get(11).getChengJiaoJia();
                        if (yValue != 0)
                            y = yValue;
                        yVals.add(new Entry(y, i - dzhMin.getJiHeJingJiaDianShu()));
                    } else
                    {
                        yValue = dzhMin.getData().get(i).getChengJiaoJia();
                        if (yValue != 0)
                            y = yValue;
                        yVals.add(new Entry(y, i - dzhMin.getJiHeJingJiaDianShu()));
                    }

                    if (i == dzhMin.getJiHeJingJiaDianShu() && dzhMin.getJiHeJingJiaDianShu() > 11)
                    {
                        yValue = dzhMin.getData().get(11).getJunJia();
                        if (yValue != 0)
                            my = yValue;
                        yJVals.add(new Entry(my, i - dzhMin.getJiHeJingJiaDianShu()));
                    } else
                    {
                        yValue = dzhMin.getData().get(i).getJunJia();
                        if (yValue != 0)
                            my = yValue;
                        yJVals.add(new Entry(my, i - dzhMin.getJiHeJingJiaDianShu()));
                    }
                }
            }
        }
        // The average set is added before the price set, so in the returned LineData it is index 0
        // and the price line is index 1. Highlighting is off on the average set, so touch
        // highlighting follows only the price line.
        LineDataSet jjSet = new LineDataSet(yJVals, "DataSet jj");
        jjSet.setColor(context.getResources().getColor(R.color.jj_line_color));
        jjSet.setDrawStepped(false);
        jjSet.setDrawCircles(false);
        jjSet.setDrawCircleHole(false);
        jjSet.setDrawValues(false);
        jjSet.setDrawFilled(false);
        // Line widths come from string resources parsed with Float.parseFloat, so a resource that
        // is not a plain number throws NumberFormatException here.
        jjSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_jjline_width)));
        jjSet.setHighlightEnabled(false);
        LineDataSet cjSet = new LineDataSet(yVals, "DataSet cj");
        cjSet.setColor(context.getResources().getColor(R.color.cj_line_color));
        cjSet.setDrawCircles(false);
        cjSet.setDrawCircleHole(false);
        cjSet.setDrawValues(false);
        cjSet.setDrawFilled(false);
        cjSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_cjline_width)));
        cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));
        // A fill color is set, but fill drawing stays off, so the color has no visible effect
        // unless filling is turned on.
        cjSet.setFillColor(context.getResources().getColor(R.color.colorFill));
        cjSet.setDrawFilled(false);
        dataSets.add(jjSet);
        dataSets.add(cjSet);
        return new LineData(xVals, dataSets);
    }

    /**
     * Builds the intraday volume bars as a candle set, over the same 256- or 241-slot axis and
     * with the same skipping and shifting as the price lines. Each candle has its high shadow and
     * open at the volume and its low shadow and close at 0, so the body spans from 0 up to the
     * volume. It also sums all plotted volume, stores the sum on the model and puts it in the set
     * label.
     */
    public static CandleData createCandleDataEx(Context context, MinBean minBean, boolean isJinjiaVisible)
    {
        DzhMin dzhMin = minBean == null ? null : minBean.getMin();
        long maxChenjiao = 0;
        List<Integer> colors = new ArrayList<Integer>();
        List<Boolean> extra = new ArrayList<Boolean>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();

        if (isJinjiaVisible)
        {
            for (int i = 0; i < 256; i++)
            {
                xVals.add(i + "");
            }
        } else
        {
            for (int i = 0; i < 241; i++)
            {
                xVals.add(i + "");
            }
        }
        // With isJinjiaVisible, each data point becomes a bar at its own index and no point is
        // skipped.
        if (isJinjiaVisible)
        {
            if (dzhMin != null && dzhMin.getData() != null && dzhMin.getData().size() > 0)
            {
                for (int i = 0; i < dzhMin.getData().size(); i++)
                {
                    extra.add(false);
                    float cjvalue = dzhMin.getData().get(i).getChengJiaoLiang();
                    float open = dzhMin.getData().get(i).getChengJiaoLiang();
                    float low = 0;
                    float close = 0;
                    // BigDecimal of a float compares the exact value, so only a volume of exactly
                    // zero is gray; any other value is colored by price direction below.
                    if (new BigDecimal(cjvalue).compareTo(new BigDecimal(0)) == 0)
                    {
                        colors.add(context.getResources().getColor(R.color.colorGray));
                    } else
                    {
                        DzhMin.MinData data = dzhMin.getData().get(i);
                        DzhMin.MinData datafor = data;
                        // The first point has no predecessor and is compared with itself. The
                        // result is equal, so that bar is red.
                        if (i > 0)
                        {
                            datafor = dzhMin.getData().get(i - 1);
                        }
                        // BigDecimal.compareTo returns only -1, 0 or 1, so every nonzero-volume
                        // bar adds exactly one color. A price below the previous point's price is
                        // green; equal or higher is red.
                        switch (new BigDecimal(data.getChengJiaoJia()).compareTo(new BigDecimal(datafor.getChengJiaoJia())))
                        {
                            case -1:
                                colors.add(context.getResources().getColor(R.color.colorGreen));
                                break;
                            case 0:
                                colors.add(context.getResources().getColor(R.color.colorRed));
                                break;
                            case 1:
                                colors.add(context.getResources().getColor(R.color.colorRed));
                                break;
                        }
                    }

                    // Despite its name, maxChenjiao is a running total of every plotted volume,
                    // not a maximum.
                    maxChenjiao += dzhMin.getData().get(i).getChengJiaoLiang();
                    yVals.add(new CandleEntry(i, open, low, cjvalue, close));
                }
            }
        } else
        {
            // The guard needs more points than getJiHeJingJiaDianShu, so a day that has only the
            // skipped points yields an empty set instead of starting the loop past the end.
            if (dzhMin != null && dzhMin.getData() != null
                    && dzhMin.getData().size() > dzhMin.getJiHeJingJiaDianShu())
            {
                for (int i = dzhMin.getJiHeJingJiaDianShu(); i < dzhMin.getData().size(); i++)
                {
                    extra.add(false);
                    // For the first kept slot with a skipped count above 11, volume comes from
                    // element 11, but color comes from comparing element i's price with getZuoShou
                    // instead of with the previous point.
                    if (i == dzhMin.getJiHeJingJiaDianShu() && dzhMin.getJiHeJingJiaDianShu() > 11)
                    {
                        float cjvalue = dzhMin.getData().get(11).getChengJiaoLiang();
                        float open = dzhMin.getData().get(11).getChengJiaoLiang();
                        float low = 0;
                        float close = 0;
                        if (new BigDecimal(cjvalue).compareTo(new BigDecimal(0)) == 0)
                        {
                            colors.add(context.getResources().getColor(R.color.colorGray));
                        } else
                        {

                            switch (new BigDecimal(dzhMin.getData().get(i).getChengJiaoJia()).compareTo(new BigDecimal(dzhMin.getZuoShou().floatValue())))
                            {
                                case -1:
                                    colors.add(context.getResources().getColor(R.color.colorGreen));
                                    break;
                                case 0:
                                    colors.add(context.getResources().getColor(R.color.colorRed));
                                    break;
                                case 1:
                                    colors.add(context.getResources().getColor(R.color.colorRed));
                                    break;
                            }
                        }
                        maxChenjiao += dzhMin.getData().get(11).getChengJiaoLiang();
                        yVals.add(new CandleEntry(i - dzhMin.getJiHeJingJiaDianShu(), open, low, cjvalue, close));
                    } else
                    {
                        float cjvalue = dzhMin.getData().get(i).getChengJiaoLiang();
                        float open = dzhMin.getData().get(i).getChengJiaoLiang();
                        float low = 0;
                        float close = 0;
                        if (new BigDecimal(cjvalue).compareTo(new BigDecimal(0)) == 0)
                        {
                            colors.add(context.getResources().getColor(R.color.colorGray));
                        } else
                        {
                            DzhMin.MinData data = dzhMin.getData().get(i);
                            DzhMin.MinData datafor = data;
                            if (i > 0)
                            {
                                datafor = dzhMin.getData().get(i - 1);
                            }
                            switch (new BigDecimal(data.getChengJiaoJia()).compareTo(new BigDecimal(datafor.getChengJiaoJia())))
                            {
                                case -1:
                                    colors.add(context.getResources().getColor(R.color.colorGreen));
                                    break;
                                case 0:
                                    colors.add(context.getResources().getColor(R.color.colorRed));
                                    break;
                                case 1:
                                    colors.add(context.getResources().getColor(R.color.colorRed));
                                    break;
                            }
                        }

                        maxChenjiao += dzhMin.getData().get(i).getChengJiaoLiang();
                        yVals.add(new CandleEntry(i - dzhMin.getJiHeJingJiaDianShu(), open, low, cjvalue, close));
                    }
                }
            }
        }

        // Integer division by 100 drops the remainder before formatting, so a total of 12345 is
        // passed to coverUnit as 123. The unformatted total is stored on the model.
        String strLiang = StockUtil.coverUnit(maxChenjiao / 100);
        if (dzhMin != null)
            dzhMin.setSumChenJiao(maxChenjiao);
        String chenjiaoliang = String.format("成交量%s", strLiang) + "手";
        // colors and extra each gain one item per entry, so item k of each list belongs to candle
        // k.
        CandleDataSet cjSet = new CandleDataSet(yVals, chenjiaoliang);
        cjSet.setDrawValues(false);
        cjSet.setColors(colors);
        cjSet.setExtraData(extra);
        cjSet.setShadowColorSameAsCandle(true);
        cjSet.setShadowWidth(Float.parseFloat(context.getString(R.string.chart_shadow_width)));
        cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
        cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));

        cjSet.setDrawHorizontalHighlightIndicator(false);
        // Bar space 0.25 trims a quarter of a slot from each side of every body, leaving bars half
        // a slot wide with a gap between neighbours.
        cjSet.setBarSpace(0.25f);
        dataSets.add(cjSet);
        return new CandleData(xVals, dataSets);
    }

    /**
     * Same price and average lines as the non-auction branch of the other createLineData, but the
     * caller picks the axis length through count. Points always start at getJiHeJingJiaDianShu and
     * are shifted to x 0, with zero readings repeating the last nonzero value.
     */
    public static LineData createLineData(Context context, int count, MinBean minBean)
    {
        DzhMin dzhMin = minBean == null ? null : minBean.getMin();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Entry> yJVals = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        for (int i = 0; i < count; i++)
        {
            xVals.add(i + "");
        }
        // Requires more points than the skipped count; otherwise both sets are returned empty over
        // count labels.
        if (dzhMin != null && dzhMin.getData() != null && dzhMin.getData().size() > dzhMin.getJiHeJingJiaDianShu())
        {
            float y = 0;
            float my = 0;
            for (int i = dzhMin.getJiHeJingJiaDianShu(); i < dzhMin.getData().size(); i++)
            {
                float yValue = 0;
                // Same element-11 substitution for the first kept slot when the skipped count is
                // above 11, applied to price here and to average below.
                if (i == dzhMin.getJiHeJingJiaDianShu() && dzhMin.getJiHeJingJiaDianShu() > 11)
                {
                    yValue = dzhMin.getData().get(11).getChengJiaoJia();
                    if (yValue != 0)
                        y = yValue;
                    yVals.add(new Entry(y, i - dzhMin.getJiHeJingJiaDianShu()));
                } else
                {
                    yValue = dzhMin.getData().get(i).getChengJiaoJia();
                    if (yValue != 0)
                        y = yValue;
                    yVals.add(new Entry(y, i - dzhMin.getJiHeJingJiaDianShu()));
                }

                yValue = 0;
                if (i == dzhMin.getJiHeJingJiaDianShu() && dzhMin.getJiHeJingJiaDianShu() > 11)
                {
                    yValue = dzhMin.getData().get(11).getJunJia();
                    if (yValue != 0)
                        my = yValue;
                    yJVals.add(new Entry(my, i - dzhMin.getJiHeJingJiaDianShu()));
                } else
                {
                    yValue = dzhMin.getData().get(i).getJunJia();
                    if (yValue != 0)
                        my = yValue;
                    yJVals.add(new Entry(my, i - dzhMin.getJiHeJingJiaDianShu()));
                }
            }
        }
        LineDataSet jjSet = new LineDataSet(yJVals, "DataSet jj");
        jjSet.setColor(context.getResources().getColor(R.color.jj_line_color));
        jjSet.setDrawStepped(false);
        jjSet.setDrawCircles(false);
        jjSet.setDrawCircleHole(false);
        jjSet.setDrawValues(false);
        jjSet.setDrawFilled(false);
        jjSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_jjline_width)));
        jjSet.setHighlightEnabled(false);
        LineDataSet cjSet = new LineDataSet(yVals, "DataSet cj");
        cjSet.setColor(context.getResources().getColor(R.color.cj_line_color));
        cjSet.setDrawCircles(false);
        cjSet.setDrawCircleHole(false);
        cjSet.setDrawValues(false);
        cjSet.setDrawFilled(false);
        cjSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_cjline_width)));
        cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));
        cjSet.setFillColor(context.getResources().getColor(R.color.colorFill));
        cjSet.setDrawFilled(false);
        dataSets.add(jjSet);
        dataSets.add(cjSet);
        return new LineData(xVals, dataSets);
    }

    /**
     * Volume bars matching the count-based createLineData: the same skip, shift and element-11
     * rule, zero volume in gray, falling price in green and equal or rising price in red. The
     * summed volume goes into the label and back onto the model.
     */
    public static CandleData createCandleDataEx(Context context, int count, MinBean minBean)
    {
        DzhMin dzhMin = minBean == null ? null : minBean.getMin();
        long maxChenjiao = 0;
        List<Integer> colors = new ArrayList<Integer>();
        List<Boolean> extra = new ArrayList<Boolean>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        for (int i = 0; i < count; i++)
        {
            xVals.add(i + "");
        }
        if (dzhMin != null && dzhMin.getData() != null
                && dzhMin.getData().size() > dzhMin.getJiHeJingJiaDianShu())
        {
            for (int i = dzhMin.getJiHeJingJiaDianShu(); i < dzhMin.getData().size(); i++)
            {
                extra.add(false);
                // The first kept slot, when more than 11 points are skipped, takes element 11's
                // volume but is colored by element i's price against getZuoShou.
                if (i == dzhMin.getJiHeJingJiaDianShu() && dzhMin.getJiHeJingJiaDianShu() > 11)
                {
                    float cjvalue = dzhMin.getData().get(11).getChengJiaoLiang();
                    float open = dzhMin.getData().get(11).getChengJiaoLiang();
                    float low = 0;
                    float close = 0;
                    if (new BigDecimal(cjvalue).compareTo(new BigDecimal(0)) == 0)
                    {
                        colors.add(context.getResources().getColor(R.color.colorGray));
                    } else
                    {

                        switch (new BigDecimal(dzhMin.getData().get(i).getChengJiaoJia()).compareTo(new BigDecimal(dzhMin.getZuoShou().floatValue())))
                        {
                            case -1:
                                colors.add(context.getResources().getColor(R.color.colorGreen));
                                break;
                            case 0:
                                colors.add(context.getResources().getColor(R.color.colorRed));
                                break;
                            case 1:
                                colors.add(context.getResources().getColor(R.color.colorRed));
                                break;
                        }
                    }
                    maxChenjiao += dzhMin.getData().get(11).getChengJiaoLiang();
                    yVals.add(new CandleEntry(i - dzhMin.getJiHeJingJiaDianShu(), open, low, cjvalue, close));
                } else
                {
                    float cjvalue = dzhMin.getData().get(i).getChengJiaoLiang();
                    float open = dzhMin.getData().get(i).getChengJiaoLiang();
                    float low = 0;
                    float close = 0;
                    if (new BigDecimal(cjvalue).compareTo(new BigDecimal(0)) == 0)
                    {
                        colors.add(context.getResources().getColor(R.color.colorGray));
                    } else
                    {
                        DzhMin.MinData data = dzhMin.getData().get(i);
                        DzhMin.MinData datafor = data;
                        if (i > 0)
                        {
                            datafor = dzhMin.getData().get(i - 1);
                        }
                        // The cases are listed in a different order than in the other builders,
                        // but the mapping is the same: -1 is green, 0 and 1 are red.
                        switch (new BigDecimal(data.getChengJiaoJia()).compareTo(new BigDecimal(datafor.getChengJiaoJia())))
                        {
                            case 0:
                                colors.add(context.getResources().getColor(R.color.colorRed));
                                break;
                            case -1:
                                colors.add(context.getResources().getColor(R.color.colorGreen));
                                break;
                            case 1:
                                colors.add(context.getResources().getColor(R.color.colorRed));
                                break;
                        }
                    }
                    maxChenjiao += dzhMin.getData().get(i).getChengJiaoLiang();
                    yVals.add(new CandleEntry(i - dzhMin.getJiHeJingJiaDianShu(), open, low, cjvalue, close));
                }
            }
        }
        String strLiang = StockUtil.coverUnit(maxChenjiao / 100);
        if (dzhMin != null)
            dzhMin.setSumChenJiao(maxChenjiao);
        String chenjiaoliang = String.format("成交量%s", strLiang) + "手";
        CandleDataSet cjSet = new CandleDataSet(yVals, chenjiaoliang);
        cjSet.setDrawValues(false);
        cjSet.setColors(colors);
        cjSet.setExtraData(extra);
        cjSet.setShadowColorSameAsCandle(true);
        cjSet.setShadowWidth(Float.parseFloat(context.getString(R.string.chart_shadow_width)));
        cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
        cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));

        cjSet.setDrawHorizontalHighlightIndicator(false);
        cjSet.setBarSpace(0.25f);
        dataSets.add(cjSet);
        return new CandleData(xVals, dataSets);
    }

    /**
     * Builds daily price candles from the K-line data, skipping element 0, so candle i shows
     * element i + 1 and n elements give n - 1 candles. Labels are element times in seconds,
     * multiplied by 1000 and formatted as yyyyMMdd in the device's default time zone. Rising
     * bodies are hollow red, falling bodies solid green and unchanged ones red. Missing or empty
     * data returns 100 numeric labels and one empty, unstyled set.
     */
    public static CandleData createCandleData(Context context, KLineBean kLineBean)
    {
        KLine kLine = kLineBean == null ? null : kLineBean.getKLine();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        CandleData data;
        if (kLine != null && kLine.getData() != null && kLine.getData().size() > 0)
        {
            List<Integer> colors = new ArrayList<Integer>();
            for (int i = 0; i < kLine.getData().size() - 1; i++)
            {
                xVals.add(new SimpleDateFormat("yyyyMMdd")
                        .format(kLine.getData().get(i + 1).getShiJian() * 1000L));
            }

            for (int i = 0; i < kLine.getData().size() - 1; i++)
            {

                // Values are passed to CandleEntry by position, whose order is shadow high, shadow
                // low, open, close. So getZuiGaoJia becomes the high shadow, getZuiDiJia the low
                // shadow, getKaiPanJia the open and getShouPanJia the close, whatever the local
                // names say.
                float low = kLine.getData().get(i + 1).getZuiDiJia();
                float open = kLine.getData().get(i + 1).getZuiGaoJia();
                float close = kLine.getData().get(i + 1).getKaiPanJia();
                float high = kLine.getData().get(i + 1).getShouPanJia();
                yVals.add(new CandleEntry(i, open, low, close, high));
            }
            CandleDataSet cjSet = new CandleDataSet(yVals, "");
            cjSet.setDrawValues(false);
            cjSet.setColors(colors);
            cjSet.setShadowColorSameAsCandle(true);
            cjSet.setShadowWidth(Float.parseFloat(context.getString(R.string.chart_shadow_width)));
            cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            cjSet.setDecreasingPaintStyle(Paint.Style.FILL);
            cjSet.setIncreasingPaintStyle(Paint.Style.STROKE);
            cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
            cjSet.setIncreasingColor(context.getResources().getColor(R.color.colorRed));
            cjSet.setDecreasingColor(context.getResources().getColor(R.color.colorGreen));
            cjSet.setNeutralColor(context.getResources().getColor(R.color.colorRed));
            cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
            cjSet.setBarSpace(0.25f);
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        } else
        {
            // The 100 placeholder labels give an empty chart an axis to draw; a one-element series
            // skips this and yields an empty styled set with no labels.
            for (int i = 0; i < 100; i++)
            {
                xVals.add(i + "");
            }
            CandleDataSet cjSet = new CandleDataSet(yVals, "");
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        }
        return data;
    }


    /**
     * Builds count daily candles on a calendar axis ending today and returns null when there is no
     * data. Elements are matched to slots by counting weekdays backward from the newest, not by
     * their dates, so the newest element always fills the newest weekday slot. Weekend slots, and
     * slots older than the data, get flat candles.
     */
    public static CandleData createCandleDataWithEnd(Context context, int count, KLineBean kLineBean)
    {
        KLine kLine = kLineBean == null ? null : kLineBean.getKLine();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        // Inserting each label at the front reverses the order, so slot count - 1 is today and
        // slot 0 is count - 1 days ago. With count 7 on a Wednesday, the labels run Thu, Fri, the
        // Saturday label, the Sunday label, Mon, Tue, Wed.
        for (int i = 0; i < count; i++)
        {
            xVals.add(0, getDateString(getDate(i), "MM/dd"));
        }
        CandleData data;
        if (kLine != null && kLine.getData() != null && kLine.getData().size() > 0)
        {
            List<Integer> colors = new ArrayList<Integer>();
            // i walks slots from newest to oldest, and index points at the newest element not yet
            // placed; entries are inserted at the front so the final list is in x order.
            for (int i = count - 1, index = kLine.getData().size() - 1; i >= 0; i--)
            {
                String date = xVals.get(i);
                float low;
                float open;
                float close;
                float high;
                // Weekday slots consume one element each. In the 7-slot Wednesday example with
                // three elements, Wed, Tue and Mon take elements 2, 1 and 0, and the four older
                // slots become flat.
                if (index >= 0 && !date.startsWith("周"))
                {
                    low = kLine.getData().get(index).getZuiDiJia();
                    open = kLine.getData().get(index).getZuiGaoJia();
                    close = kLine.getData().get(index).getKaiPanJia();
                    high = kLine.getData().get(index).getShouPanJia();
                    yVals.add(0, new CandleEntry(i, open, low, close, high));
                    index--;
                } else
                {
                    // A flat candle uses the close of the element still waiting to be placed,
                    // which is the one for the weekday just before it. Once data runs out, index
                    // is -1, so index + 1 reads element 0 and the flat candle sits at the oldest
                    // element's open.
                    if (index >= 0)
                    {
                        low = kLine.getData().get(index).getShouPanJia();
                    } else
                    {
                        low = kLine.getData().get(index + 1).getKaiPanJia();
                    }
                    open = low;
                    close = low;
                    high = low;
                    yVals.add(0, new CandleEntry(i, open, low, close, high));
                }
            }
            CandleDataSet cjSet = new CandleDataSet(yVals, "");
            cjSet.setDrawValues(false);
            cjSet.setColors(colors);
            cjSet.setShadowColorSameAsCandle(true);
            cjSet.setShadowWidth(Float.parseFloat(context.getString(R.string.chart_shadow_width)));
            cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            cjSet.setDecreasingPaintStyle(Paint.Style.FILL);
            cjSet.setIncreasingPaintStyle(Paint.Style.STROKE);
            cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
            cjSet.setIncreasingColor(context.getResources().getColor(R.color.colorRed));
            cjSet.setDecreasingColor(context.getResources().getColor(R.color.colorGreen));
            // Unlike the other price-candle builder, unchanged candles here are gray instead of
            // red.
            cjSet.setNeutralColor(context.getResources().getColor(R.color.colorGray));
            cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
            cjSet.setBarSpace(0.25f);
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        } else
        {
            data = null;
        }
        return data;
    }

    /**
     * Builds daily volume bars aligned with createCandleData for the same K-line: element 0 is
     * skipped and bar i shows element i + 1's volume from 0 up. Each bar is colored by comparing
     * that day's getShouPanJia with the previous element's: lower is green, equal is gray, higher
     * is red. Only higher days get a true extra flag. Missing data returns 100 numeric labels and
     * an empty set.
     */
    public static CandleData createCandleDataEx(Context context, KLineBean kLineBean)
    {
        KLine kLine = kLineBean == null ? null : kLineBean.getKLine();
        List<Integer> colors = new ArrayList<Integer>();
        List<Boolean> extra = new ArrayList<Boolean>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        CandleData data;
        long maxChenjiao = 0;
        if (kLine != null && kLine.getData() != null && kLine.getData().size() > 0)
        {
            for (int i = 0; i < kLine.getData().size() - 1; i++)
            {
                xVals.add(new SimpleDateFormat("yyyyMMdd")
                        .format(kLine.getData().get(i + 1).getShiJian() * 1000L));
            }
            for (int i = 0; i < kLine.getData().size() - 1; i++)
            {
                float high = kLine.getData().get(i + 1).getChengJiaoLiang();
                float open = kLine.getData().get(i + 1).getChengJiaoLiang();
                float low = 0;
                float close = 0;
                // Element i here is the day before bar i's day, so even the first bar has a real
                // predecessor: element 0, which is not drawn.
                switch (StockUtil.compareTo(kLine.getData().get(i + 1).getShouPanJia(), kLine.getData().get(i).getShouPanJia()))
                {
                    case -1:
                        extra.add(false);
                        colors.add(context.getResources().getColor(R.color.colorGreen));
                        break;
                    case 0:
                        extra.add(false);
                        colors.add(context.getResources().getColor(R.color.colorGray));
                        break;
                    case 1:
                        extra.add(true);
                        colors.add(context.getResources().getColor(R.color.colorRed));
                        break;
                }
                if (maxChenjiao < kLine.getData().get(i + 1).getChengJiaoLiang())
                    maxChenjiao = kLine.getData().get(i + 1).getChengJiaoLiang();
                // Passed by position, the volume is both the high shadow and the open, and 0 is
                // both the low shadow and the close, so the body runs from 0 up to the volume.
                yVals.add(new CandleEntry(i, high, low, open, close));
            }
            // The label shows only the newest element's volume divided by 100, not a total.
            String strLiang = StockUtil.coverUnit(kLine.getData().get(kLine.getData().size() - 1).getChengJiaoLiang() / 100);
            String chenjiaoliang = String.format("%s", strLiang) + "手";
            CandleDataSet cjSet = new CandleDataSet(yVals, chenjiaoliang);
            cjSet.setDrawValues(false);
            cjSet.setColors(colors);
            cjSet.setExtraData(extra);
            cjSet.setShadowColorSameAsCandle(true);
            cjSet.setShadowWidth(Float.parseFloat(context.getString(R.string.chart_shadow_width)));
            cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
            cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
            cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));

            cjSet.setDrawHorizontalHighlightIndicator(false);
            cjSet.setBarSpace(0.25f);
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        } else
        {
            for (int i = 0; i < 100; i++)
            {
                xVals.add(i + "");
            }
            CandleDataSet cjSet = new CandleDataSet(yVals, "");
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        }
        return data;
    }

    /**
     * Builds fund-flow bars from the L2 statistics, skipping element 0 like the K-line builders,
     * and returns null when there is no data. Positive getZhuLiZiJinE is red, negative green and
     * zero gray, with every extra flag false. The label is the newest element's value formatted by
     * coverUnit.
     */
    public static CandleData createCandleData(Context context, L2StatBean l2StatBean)
    {
        L2Stat l2Stat = null;
        if (l2StatBean != null)
        {
            l2Stat = l2StatBean.getL2Stat();
        }
        List<Integer> colors = new ArrayList<Integer>();
        List<Boolean> extra = new ArrayList<Boolean>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        CandleData data;
        if (l2Stat != null && l2Stat.getData() != null && l2Stat.getData().size() > 0)
        {
            for (int i = 0; i < l2Stat.getData().size() - 1; i++)
            {
                xVals.add(new SimpleDateFormat("yyyyMMdd")
                        .format(l2Stat.getData().get(i + 1).getShiJian() * 1000L));
            }
            for (int i = 0; i < l2Stat.getData().size() - 1; i++)
            {
                float cjvalue = l2Stat.getData().get(i + 1).getZhuLiZiJinE();
                if (l2Stat.getData().get(i + 1).getZhuLiZiJinE() > 0)
                {
                    extra.add(false);
                    colors.add(context.getResources().getColor(R.color.colorRed));
                } else if (l2Stat.getData().get(i + 1).getZhuLiZiJinE() < 0)
                {
                    extra.add(false);
                    colors.add(context.getResources().getColor(R.color.colorGreen));
                } else
                {
                    extra.add(false);
                    colors.add(context.getResources().getColor(R.color.colorGray));
                }

                // Positive values put the high end at the value and the low end at 0; other values
                // put the low end at the value and the high end at 0. Either way the body runs
                // from 0 to the value, so negative bars hang below zero.
                if (cjvalue > 0)
                {
                    yVals.add(new CandleEntry(i, cjvalue, 0, cjvalue, 0));
                } else
                {
                    yVals.add(new CandleEntry(i, 0, cjvalue, 0, cjvalue));
                }
            }
            String strLiang = StockUtil.coverUnit(l2Stat.getData().get(l2Stat.getData().size() - 1).getZhuLiZiJinE());
            String chenjiaoliang = String.format("%s", strLiang);
            CandleDataSet cjSet = new CandleDataSet(yVals, chenjiaoliang);
            cjSet.setDrawValues(false);
            cjSet.setColors(colors);
            cjSet.setExtraData(extra);
            cjSet.setShadowColorSameAsCandle(true);
            cjSet.setShadowWidth(Float.parseFloat(context.getString(R.string.chart_shadow_width)));
            cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
            cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
            cjSet.setDrawHorizontalHighlightIndicator(false);
            cjSet.setBarSpace(0.25f);
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        } else
        {
            data = null;
        }
        return data;
    }

    /**
     * Builds the MACD histogram from getM, skipping element 0, and returns null when there is no
     * data. prevMA starts at 0 and is never reassigned in the loop, so every bar is compared with
     * zero and drawn from zero to its value. Above zero is red, exactly zero deep gray and below
     * zero green.
     */
    public static CandleData createCandleData(Context context, MacdBean macdBean)
    {
        Macd macd = macdBean == null ? null : macdBean.getMacd();
        List<Integer> colors = new ArrayList<Integer>();
        List<Boolean> extra = new ArrayList<Boolean>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        CandleData data;
        if (macd != null && macd.getData() != null && macd.getData().size() > 0)
        {
            float prevMA = 0;
            for (int i = 0; i < macd.getData().size() - 1; i++)
            {
                xVals.add(new SimpleDateFormat("yyyyMMdd")
                        .format(macd.getData().get(i + 1).getShiJian() * 1000L));
            }
            for (int i = 0; i < macd.getData().size() - 1; i++)
            {
                float ma = macd.getData().get(i + 1).getM();
                switch (StockUtil.compareTo(ma, prevMA))
                {
                    case -1:
                        colors.add(context.getResources().getColor(R.color.colorGreen));
                        break;
                    case 0:
                        colors.add(context.getResources().getColor(R.color.colorGrayDeep));
                        break;
                    case 1:
                        colors.add(context.getResources().getColor(R.color.colorRed));
                        break;
                }
                // When the value is above zero, the value is the high end and 0 the low end;
                // otherwise the order is swapped so the body still runs from 0 to the value.
                if (StockUtil.compareTo(ma, prevMA) > 0)
                    yVals.add(new CandleEntry(i, ma, prevMA, ma, prevMA));
                else
                    yVals.add(new CandleEntry(i, prevMA, ma, prevMA, ma));
            }
            CandleDataSet cjSet = new CandleDataSet(yVals, "");
            cjSet.setDrawValues(false);
            cjSet.setColors(colors);
            cjSet.setExtraData(extra);
            cjSet.setShadowColorSameAsCandle(true);
            cjSet.setShadowWidth(Float.parseFloat(context.getString(R.string.chart_shadow_width)));
            cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
            cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
            cjSet.setDrawHorizontalHighlightIndicator(false);
            cjSet.setBarSpace(0.25f);
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        } else
        {
            data = null;
        }
        return data;
    }

    /**
     * Builds four moving-average lines from the first indicator output's getShuJu list, skipping
     * element 0 so the lines line up with the skip-first candle builders. Each point must have at
     * least four getJieGuo values, read in order 0 to 3 as MP5, MP10, MP20 and MP30, or get throws
     * IndexOutOfBoundsException. Labels are plain indices, and highlighting is off on all four
     * lines.
     */
    public static LineData createLineDataMA(Context context, Indicator indicator)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals5 = new ArrayList<Entry>();
        ArrayList<Entry> yVals10 = new ArrayList<Entry>();
        ArrayList<Entry> yVals20 = new ArrayList<Entry>();
        ArrayList<Entry> yVals30 = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineData data;
        if (indicator != null && indicator.getData() != null && indicator.getData().getRepDataZhiBiaoShuChu() != null
                && indicator.getData().getRepDataZhiBiaoShuChu().size() > 0)
        {
            for (int i = 0; i < indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() - 1; i++)
            {
                xVals.add(i + "");
            }
            for (int i = 0; i < indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() - 1; i++)
            {
                float value5 = indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(0);
                float value10 = indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(1);
                float value20 = indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(2);
                float value30 = indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(3);
                yVals5.add(new Entry(value5, i));
                yVals10.add(new Entry(value10, i));
                yVals20.add(new Entry(value20, i));
                yVals30.add(new Entry(value30, i));

            }
            dataSets.add(createLineDataSet(context, yVals5, "MP5", context.getResources().getColor(R.color.chart_ma5_color), false));
            dataSets.add(createLineDataSet(context, yVals10, "MP10", context.getResources().getColor(R.color.chart_ma10_color), false));
            dataSets.add(createLineDataSet(context, yVals20, "MP20", context.getResources().getColor(R.color.chart_ma20_color), false));
            dataSets.add(createLineDataSet(context, yVals30, "MP30", context.getResources().getColor(R.color.chart_ma30_color), false));
            data = new LineData(xVals, dataSets);
        } else
        {
            // The no-data branch returns 100 numeric labels and one empty, unstyled set so the
            // chart still has an axis.
            for (int i = 0; i < 100; i++)
            {
                xVals.add(i + "");
            }
            LineDataSet lineDataSet = new LineDataSet(yVals5, "");
            dataSets.add(lineDataSet);
            data = new LineData(xVals, dataSets);
        }
        return data;
    }

    /**
     * Builds the DIF and DEA lines for the MACD panel from the same series as the MACD bars,
     * skipping element 0, so line point i sits over bar i. Only macd itself is checked for null;
     * getData is used directly.
     */
    public static LineData createLineDataMACD(Context context, MacdBean macdBean)
    {
        Macd macd = macdBean == null ? null : macdBean.getMacd();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yValsDif = new ArrayList<Entry>();
        ArrayList<Entry> yValsDea = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineData data;
        if (macd != null && macd.getData().size() > 0)
        {
            for (int i = 0; i < macd.getData().size() - 1; i++)
            {
                xVals.add(i + "");
            }
            for (int i = 0; i < macd.getData().size() - 1; i++)
            {
                float valueDif = macd.getData().get(i + 1).getDif();
                float valueDea = macd.getData().get(i + 1).getDea();
                yValsDif.add(new Entry(valueDif, i));
                yValsDea.add(new Entry(valueDea, i));
            }
            dataSets.add(createLineDataSet(context, yValsDif, "DIF", context.getResources().getColor(R.color.chart_ma5_color), false));
            dataSets.add(createLineDataSet(context, yValsDea, "DEA", context.getResources().getColor(R.color.chart_ma10_color), false));
            data = new LineData(xVals, dataSets);
        } else
        {
            for (int i = 0; i < 100; i++)
            {
                xVals.add(i + "");
            }
            LineDataSet lineDataSet = new LineDataSet(yValsDif, "");
            dataSets.add(lineDataSet);
            data = new LineData(xVals, dataSets);
        }
        return data;
    }

    /**
     * Builds the K, D and J lines from the first three getJieGuo values of each point after
     * element 0. Unlike the average lines, labels are yyyyMMdd dates and highlighting is on.
     */
    public static LineData createLineDataKDJ(Context context, Indicator kdj)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yValsK = new ArrayList<Entry>();
        ArrayList<Entry> yValsD = new ArrayList<Entry>();
        ArrayList<Entry> yValsJ = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineData data;
        if (kdj != null && kdj.getData() != null && kdj.getData().getRepDataZhiBiaoShuChu() != null
                && kdj.getData().getRepDataZhiBiaoShuChu().size() > 0)
        {
            for (int i = 0; i < kdj.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() - 1; i++)
            {
                xVals.add(new SimpleDateFormat("yyyyMMdd")
                        .format(kdj.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getShiJian() * 1000L));
            }
            for (int i = 0; i < kdj.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() - 1; i++)
            {
                float valueK = kdj.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(0);
                float valueD = kdj.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(1);
                float valueJ = kdj.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(2);
                yValsK.add(new Entry(valueK, i));
                yValsD.add(new Entry(valueD, i));
                yValsJ.add(new Entry(valueJ, i));
            }
            dataSets.add(createLineDataSet(context, yValsK, "K", context.getResources().getColor(R.color.chart_ma5_color), true));
            dataSets.add(createLineDataSet(context, yValsD, "D", context.getResources().getColor(R.color.chart_ma10_color), true));
            dataSets.add(createLineDataSet(context, yValsJ, "J", context.getResources().getColor(R.color.chart_ma20_color), true));
            data = new LineData(xVals, dataSets);
        } else
        {
            for (int i = 0; i < 100; i++)
            {
                xVals.add(i + "");
            }
            LineDataSet lineDataSet = new LineDataSet(yValsK, "");
            dataSets.add(lineDataSet);
            data = new LineData(xVals, dataSets);
        }
        return data;
    }

    /**
     * Builds three RSI lines the same way as KDJ: skip element 0, take getJieGuo values 0 to 2,
     * use date labels and turn highlighting on.
     */
    public static LineData createLineDataRSI(Context context, Indicator rsi)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yValsRSI1 = new ArrayList<Entry>();
        ArrayList<Entry> yValsRSI2 = new ArrayList<Entry>();
        ArrayList<Entry> yValsRSI3 = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineData data;
        if (rsi != null && rsi.getData() != null && rsi.getData().getRepDataZhiBiaoShuChu() != null
                && rsi.getData().getRepDataZhiBiaoShuChu().size() > 0)
        {
            for (int i = 0; i < rsi.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() - 1; i++)
            {
                xVals.add(new SimpleDateFormat("yyyyMMdd")
                        .format(rsi.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getShiJian() * 1000L));
            }
            for (int i = 0; i < rsi.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() - 1; i++)
            {
                float valueRSI1 = rsi.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(0);
                float valueRSI2 = rsi.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(1);
                float valueRSI3 = rsi.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(2);

                yValsRSI1.add(new Entry(valueRSI1, i));
                yValsRSI2.add(new Entry(valueRSI2, i));
                yValsRSI3.add(new Entry(valueRSI3, i));
            }
            dataSets.add(createLineDataSet(context, yValsRSI1, "RSI1", context.getResources().getColor(R.color.chart_ma5_color), true));
            dataSets.add(createLineDataSet(context, yValsRSI2, "RSI2", context.getResources().getColor(R.color.chart_ma10_color), true));
            dataSets.add(createLineDataSet(context, yValsRSI3, "RSI3", context.getResources().getColor(R.color.chart_ma20_color), true));
            data = new LineData(xVals, dataSets);
        } else
        {
            for (int i = 0; i < 100; i++)
            {
                xVals.add(i + "");
            }
            LineDataSet lineDataSet = new LineDataSet(yValsRSI1, "");
            dataSets.add(lineDataSet);
            data = new LineData(xVals, dataSets);
        }
        return data;
    }

    /**
     * Builds the Mid, Up and Low lines from getJieGuo values 0, 1 and 2, skipping element 0 so
     * they sit over the candles built from the same day range. Labels are numeric and highlighting
     * is off.
     */
    public static LineData createLineDataBOLL(Context context, Indicator indicator)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yValsMid = new ArrayList<Entry>();
        ArrayList<Entry> yValsUp = new ArrayList<Entry>();
        ArrayList<Entry> yValsLow = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        LineData data;
        if (indicator != null && indicator.getData() != null && indicator.getData().getRepDataZhiBiaoShuChu() != null
                && indicator.getData().getRepDataZhiBiaoShuChu().size() > 0)
        {
            for (int i = 0; i < indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() - 1; i++)
            {
                xVals.add(i + "");
            }
            for (int i = 0; i < indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().size() - 1; i++)
            {
                float valueMid = indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(0);
                float valueUp = indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(1);
                float valueLow = indicator.getData().getRepDataZhiBiaoShuChu().get(0).getShuJu().get(i + 1).getJieGuo().get(2);
                yValsMid.add(new Entry(valueMid, i));
                yValsUp.add(new Entry(valueUp, i));
                yValsLow.add(new Entry(valueLow, i));
            }
            dataSets.add(createLineDataSet(context, yValsMid, "Mid", context.getResources().getColor(R.color.chart_ma5_color), false));
            dataSets.add(createLineDataSet(context, yValsUp, "Up", context.getResources().getColor(R.color.chart_ma10_color), false));
            dataSets.add(createLineDataSet(context, yValsLow, "Low", context.getResources().getColor(R.color.chart_ma20_color), false));
            data = new LineData(xVals, dataSets);
        } else
        {
            for (int i = 0; i < 100; i++)
            {
                xVals.add(i + "");
            }
            LineDataSet lineDataSet = new LineDataSet(yValsMid, "");
            dataSets.add(lineDataSet);
            data = new LineData(xVals, dataSets);
        }
        return data;
    }

    /**
     * Overlays daily candles and the moving-average lines. The combined axis uses numeric labels,
     * one per candle label, so dates from the candle data are not shown. Both builders skip
     * element 0, so the two layers line up when their inputs cover the same days; with no K-line
     * data, the candle fallback gives 100 slots.
     */
    public static CombinedData createCombinedData(Context context, KLineBean kLineBean, Indicator ma)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        CandleData candleData = createCandleData(context, kLineBean);
        LineData lineData = createLineDataMA(context, ma);
        for (int i = 0; i < candleData.getXValCount(); i++)
        {
            xVals.add(i + "");
        }
        CombinedData data = new CombinedData(xVals);
        data.setData(candleData);
        data.setData(lineData);
        return data;
    }

    /**
     * Picks the lower-panel content by index: 0 daily volume, 1 fund flow, 2 MACD bars with DIF
     * and DEA lines, 3 KDJ, 4 RSI, 5 candles with Bollinger lines. For 1 and 2 a null candle
     * result makes the whole method return null. Any other index returns a CombinedData with no
     * labels and no data.
     */
    public static CombinedData createCombinedData(Context context, int index, KLineBean kLineBean, L2StatBean l2StatBean, MacdBean macdBean, Indicator kdj, Indicator rsi, Indicator boll)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        // xVals is handed to the constructor empty and filled by addAll afterwards, so the labels
        // the result shows rely on CombinedData keeping this list object rather than a copy.
        CombinedData data = new CombinedData(xVals);
        switch (index)
        {
            case 0:
                CandleData candleData = ChartUtil.createCandleDataEx(context, kLineBean);
                if (candleData != null)
                {
                    xVals.addAll(candleData.getXVals());
                    data.setData(candleData);
                }
                break;
            case 1:
                candleData = ChartUtil.createCandleData(context, l2StatBean);
                if (candleData != null)
                {
                    xVals.addAll(candleData.getXVals());
                    data.setData(candleData);
                } else
                {
                    data = null;
                }
                break;
            case 2:
                candleData = ChartUtil.createCandleData(context, macdBean);
                LineData lineData = ChartUtil.createLineDataMACD(context, macdBean);
                if (candleData != null)
                {
                    xVals.addAll(candleData.getXVals());
                    data.setData(candleData);
                    if (lineData != null)
                    {
                        data.setData(lineData);
                    }
                } else
                {
                    data = null;
                }
                break;
            case 3:
                lineData = ChartUtil.createLineDataKDJ(context, kdj);
                if (lineData != null)
                {
                    xVals.addAll(lineData.getXVals());
                    data.setData(lineData);
                }
                break;
            case 4:
                lineData = ChartUtil.createLineDataRSI(context, rsi);
                if (lineData != null)
                {
                    xVals.addAll(lineData.getXVals());
                    data.setData(lineData);
                }
                break;
            case 5:
                candleData = ChartUtil.createCandleData(context, kLineBean);
                lineData = ChartUtil.createLineDataBOLL(context, boll);
                if (candleData != null)
                {
                    xVals.addAll(candleData.getXVals());
                    data.setData(candleData);
                    if (lineData != null)
                    {
                        data.setData(lineData);
                    }
                } else
                {
                    data = null;
                }
                break;
        }

        return data;
    }

    /**
     * Fund-flow panel on a calendar axis of count slots ending today; returns null when the L2
     * bean has no data. The labels built here match those of createCandleData(Context, int,
     * L2StatBean), since both produce count labels from count - 1 days ago through today.
     */
    public static CombinedData createCombinedData(Context context, int count, L2StatBean l2StatBean)
    {
        ArrayList<String> xVals = new ArrayList<String>();
        CombinedData data = new CombinedData(xVals);
        CandleData candleData = createCandleData(context, count, l2StatBean);
        for (int i = count - 1; i >= 0; i--)
        {
            // Walking i down from count - 1 inserts today first and each older day in front of it,
            // so slot 0 ends up count - 1 days ago and slot count - 1 is today.
            xVals.add(0, getDateString(getDate(count - i - 1), "MM/dd"));
        }
        if (candleData != null)
        {
            data.setData(candleData);
        } else
        {
            data = null;
        }
        return data;
    }

    /**
     * 创建题材指数日线图
     *
     * @param context
     * @param count     x轴坐标数
     * @param kLineBean
     * @return
     */
    public static LineData createLineData(Context context, int count, KLineBean kLineBean)
    {
        // Returns a filled line set even with no data, unlike the candle builders that return
        // null; only the labels are set in that case.
        KLine kLine = kLineBean == null ? null : kLineBean.getKLine();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        for (int i = count - 1; i >= 0; i--)
        {
            xVals.add(0, getDateString(getDate(count - i - 1), "MM/dd"));
        }
        if (kLine != null && kLine.getData() != null && kLine.getData().size() > 0)
        {
            // Walks slots from today backward while index tracks the newest element not yet
            // matched to a slot.
            for (int i = count - 1, index = kLine.getData().size() - 1; i >= 0; i--)
            {
                // Each slot shows the close of the pending element, which is the last one at or
                // before that slot's day, so weekends and other slots without data repeat the
                // previous trading close. With count 3 on a Monday and data ending on Friday, all
                // three slots show Friday's close. After the data runs out, Math.max keeps reading
                // element 0.
                float value = kLine.getData().get(Math.max(index, 0)).getShouPanJia() + 0;
                // checkDate compares the element's day with the day count - 1 - i days before
                // today, not with the label text. The label only excludes weekends.
                if (index >= 0 && checkDate(count - 1 - i, kLine.getData().get(index).getShiJian() * 1000L, xVals.get(i)))
                {
                    index--;
                }
                yVals.add(0, new Entry(value, i));
            }
        }
        // Line width comes from chart_line_width, and the later setDrawFilled(true) overrides the
        // earlier false, so the area under the line is filled with the fade_kline drawable.
        LineDataSet cjSet = new LineDataSet(yVals, "题材指数(点)");
        cjSet.setColor(context.getResources().getColor(R.color.colorKline));
        cjSet.setDrawCircles(false);
        cjSet.setDrawStepped(false);
        cjSet.setDrawCubic(false);
        cjSet.setDrawCircleHole(false);
        cjSet.setDrawValues(false);
        cjSet.setDrawFilled(false);
        cjSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_line_width)));
        cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));
        cjSet.setDrawHorizontalHighlightIndicator(false);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.fade_kline);

        cjSet.setFillDrawable(drawable);
        cjSet.setDrawFilled(true);
        dataSets.add(cjSet);
        return new LineData(xVals, dataSets);
    }

    /**
     * Fund-flow bars on a calendar axis of count slots ending today, or null when there is no
     * data. As in createCandleDataWithEnd, elements are placed by counting weekday slots back from
     * the newest, not by date. Weekend slots and slots older than the data get a zero-height gray
     * bar.
     */
    public static CandleData createCandleData(Context context, int count, L2StatBean l2StatBean)
    {
        L2Stat l2Stat = null;
        if (l2StatBean != null)
        {
            l2Stat = l2StatBean.getL2Stat();
        }
        List<Integer> colors = new ArrayList<Integer>();
        List<Boolean> extra = new ArrayList<Boolean>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        for (int i = 0; i < count; i++)
        {
            xVals.add(0, getDateString(getDate(i), "MM/dd"));
        }
        CandleData data;
        if (l2Stat != null && l2Stat.getData() != null && l2Stat.getData().size() > 0)
        {
            for (int i = count - 1, index = l2Stat.getData().size() - 1; i >= 0; i--)
            {
                float cjvalue = 0;
                String date = xVals.get(i);
                // Labels starting with the weekend prefix from getDateString are skipped without
                // using up an element.
                if (index >= 0 && !date.startsWith("周"))
                {

                    cjvalue = l2Stat.getData().get(index).getZhuLiZiJinE();
                    index--;
                }

                if (cjvalue > 0)
                {
                    extra.add(0, false);
                    colors.add(0, context.getResources().getColor(R.color.colorRed));
                } else if (cjvalue < 0)
                {
                    // Every extra flag is false, so appending this one at the end instead of the
                    // front still leaves a list of count false values.
                    extra.add(false);
                    colors.add(0, context.getResources().getColor(R.color.colorGreen));
                } else
                {
                    extra.add(0, false);
                    colors.add(0, context.getResources().getColor(R.color.colorGray));
                }
                if (cjvalue > 0)
                {
                    // The trailing true is stored as the entry's data object; the four values
                    // again make a body from 0 to the value.
                    yVals.add(0, new CandleEntry(i, cjvalue, 0, cjvalue, 0, true));
                } else
                {
                    yVals.add(0, new CandleEntry(i, 0, cjvalue, 0, cjvalue, true));
                }
            }
            String chenjiaoliang = String.format("资金流向(万)");
            CandleDataSet cjSet = new CandleDataSet(yVals, chenjiaoliang);
            cjSet.setDrawValues(false);
            cjSet.setColors(colors);
            cjSet.setExtraData(extra);
            cjSet.setShadowColorSameAsCandle(true);
            // The later setShadowWidth(0.5f) replaces this 0, so the shadow width in effect is
            // 0.5.
            cjSet.setShadowWidth(0);
            cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
            cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
            cjSet.setDrawHorizontalHighlightIndicator(false);
            cjSet.setHighlightEnabled(true);
            cjSet.setBarSpace(0.25f);
            cjSet.setShadowWidth(0.5f);
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        } else
        {
            data = null;
        }
        return data;
    }

    /**
     * Builds a cumulative-change line over count calendar slots ending today, each point being
     * (slot close - base) / base as a ratio: a base of 100 and a close of 105 give 0.05. The first
     * pass finds the base element, and the second computes the points using the same
     * slot-to-element matching as createLineData(Context, int, KLineBean).
     */
    public static LineData createLineDataEx(Context context, int count, KLineBean kLineBean)
    {
        KLine kLine = kLineBean == null ? null : kLineBean.getKLine();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        for (int i = count - 1; i >= 0; i--)
        {
            xVals.add(0, getDateString(getDate(count - i - 1), "MM/dd"));
        }
        if (kLine != null && kLine.getData() != null && kLine.getData().size() > 0)
        {
            int index = 0;
            // Runs the checkDate matching over every slot without building points. Afterwards
            // index is the newest element left unmatched, which is the last close before the
            // window when the data reaches back that far, or -1 when every element was matched.
            for (int i = count - 1, klineIndex = kLine.getData().size() - 1; i >= 0; i--)
            {
                if (klineIndex >= 0 && checkDate(count - 1 - i, kLine.getData().get(klineIndex).getShiJian() * 1000L, xVals.get(i)))
                    klineIndex--;
                index = klineIndex;
            }
            for (int i = count - 1, klineIndex = kLine.getData().size() - 1; i >= 0; i--)
            {
                // Slots read the pending element, the last one at or before the slot's day, and
                // Math.max keeps reading element 0 once the data runs out.
                float cjvalue = kLine.getData().get(Math.max(klineIndex, 0)).getShouPanJia();
                float tempValue = kLine.getData().get(Math.max(klineIndex, 0)).getKaiPanJia();
                // With a base element the divisor is its close. Without one (index -1), each slot
                // divides by the open of the element it reads, so the value becomes that day's
                // change from its own open.
                if (index >= 0)
                {
                    tempValue = kLine.getData().get(index).getShouPanJia();
                }
                // Float division: a zero base gives infinity or NaN instead of throwing.
                float value = (cjvalue - tempValue) / tempValue;
                if (klineIndex >= 0 && checkDate(count - 1 - i, kLine.getData().get(klineIndex).getShiJian() * 1000L, xVals.get(i)))
                    klineIndex--;
                yVals.add(0, new Entry(value, i));
            }
        }
        LineDataSet cjSet = new LineDataSet(yVals, "累计涨幅(%)");
        cjSet.setColor(context.getResources().getColor(R.color.colorKline));
        cjSet.setDrawCircles(false);
        cjSet.setDrawStepped(false);
        cjSet.setDrawCubic(false);
        cjSet.setDrawCircleHole(false);
        cjSet.setDrawValues(false);
        cjSet.setDrawFilled(false);
        cjSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_line_width)));
        cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));
        cjSet.setDrawHorizontalHighlightIndicator(false);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.fade_kline);
        cjSet.setFillDrawable(drawable);
        cjSet.setDrawFilled(true);
        dataSets.add(cjSet);
        return new LineData(xVals, dataSets);
    }

    /**
     * Sector fund-flow bars over count calendar slots ending today, or null when there is no data.
     * Unlike the L2 calendar builder, an element is placed only on the slot whose day checkDate
     * matches to its time, so an element dated on a weekend or outside the window is never placed,
     * and every unmatched slot gets a zero gray bar. Positive getZiJinJingE is red, negative
     * green, with all extra flags false.
     */
    public static CandleData createCandleData(Context context, int count, BlockStatBean blockStatBean)
    {
        BlockStat blockStat = null;
        if (blockStatBean != null)
        {
            blockStat = blockStatBean.getBlockStat();
        }
        List<Integer> colors = new ArrayList<Integer>();
        List<Boolean> extra = new ArrayList<Boolean>();
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<CandleEntry> yVals = new ArrayList<CandleEntry>();
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        for (int i = count - 1; i >= 0; i--)
        {
            xVals.add(0, getDateString(getDate(count - i - 1), "MM/dd"));
        }
        CandleData data;
        if (blockStat != null && blockStat.getData() != null && blockStat.getData().size() > 0)
        {
            for (int i = count - 1, index = blockStat.getData().size() - 1; i >= 0; i--)
            {
                float cjvalue = 0;
                // A failed match leaves index unchanged, so the same element is tried against the
                // next older slot until its day is reached.
                if (index >= 0 && checkDate(count - 1 - i, blockStat.getData().get(index).getShiJian() * 1000L, xVals.get(i)))
                {
                    cjvalue = blockStat.getData().get(index).getZiJinJingE();
                    index--;
                }
                if (cjvalue > 0)
                {
                    extra.add(0, false);
                    colors.add(0, context.getResources().getColor(R.color.colorRed));
                } else if (cjvalue < 0)
                {
                    extra.add(false);
                    colors.add(0, context.getResources().getColor(R.color.colorGreen));
                } else
                {
                    extra.add(0, false);
                    colors.add(0, context.getResources().getColor(R.color.colorGray));
                }
                if (cjvalue > 0)
                {
                    yVals.add(0, new CandleEntry(i, cjvalue, 0, cjvalue, 0, true));
                } else
                {
                    yVals.add(0, new CandleEntry(i, 0, cjvalue, 0, cjvalue, true));
                }
            }
            String chenjiaoliang = String.format("资金流向(万)");
            CandleDataSet cjSet = new CandleDataSet(yVals, chenjiaoliang);
            cjSet.setDrawValues(false);
            cjSet.setColors(colors);
            cjSet.setExtraData(extra);
            cjSet.setShadowColorSameAsCandle(true);
            cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
            cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
            cjSet.setDrawHorizontalHighlightIndicator(false);
            cjSet.setHighlightEnabled(true);
            cjSet.setBarSpace(0.25f);
            cjSet.setShadowWidth(0.5f);
            dataSets.add(cjSet);
            data = new CandleData(xVals, dataSets);
        } else
        {
            data = null;
        }
        return data;
    }

    /**
     * Shared styling for indicator lines: no circles, values, fill or steps, width from
     * chart_maline_width, and vertical-only highlight lines. The highlight flag decides whether
     * touch highlighting follows this line.
     */
    public static LineDataSet createLineDataSet(Context context, ArrayList<Entry> entry, String lable, int color, boolean highlight)
    {
        LineDataSet dataSet = new LineDataSet(entry, lable);
        dataSet.setColor(color);
        dataSet.setDrawStepped(false);
        dataSet.setDrawCircles(false);
        dataSet.setDrawCircleHole(false);
        dataSet.setDrawValues(false);
        dataSet.setDrawFilled(false);
        dataSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_maline_width)));
        dataSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        dataSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));
        dataSet.setDrawHorizontalHighlightIndicator(false);
        dataSet.setHighlightEnabled(highlight);
        return dataSet;
    }

    /**
     * Builds a horizontal reference line with its label in the OpenSans-Regular.ttf asset font at
     * left-center. enableDashed draws 10-pixel dashes with 10-pixel gaps. frame picks the frame
     * width and color; otherwise the thinner dash width and grid color are used. The typeface is
     * loaded from assets on every call, and createFromAsset throws if the file is missing.
     */
    public static LimitLine createLimitLine(Context context, float value, String text, boolean enableDashed, boolean frame)
    {
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
        LimitLine limitLine = new LimitLine(value, text);
        limitLine.setTypeface(tf);
        limitLine.setTextColor(context.getResources().getColor(R.color.text_2));
        limitLine.setTextSize(Float.parseFloat(context.getResources().getString(R.string.chart_text_size)));
        limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_CENTER);
        if (enableDashed)
        {
            limitLine.enableDashedLine(10f, 10f, 0f);
        }

        if (frame)
        {
            limitLine.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_line_width)));
            limitLine.setLineColor(context.getResources().getColor(R.color.chart_line_color));
        } else
        {
            limitLine.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_dashline_width)));
            limitLine.setLineColor(context.getResources().getColor(R.color.chart_gridline_color));
        }
        return limitLine;
    }

    /**
     * Returns a fixed weekend label for Saturday and Sunday, whatever the pattern, and the time
     * formatted with the given pattern otherwise. Callers detect weekends by the shared first
     * character or by exact comparison, so changing these labels changes slot matching across the
     * builders.
     */
    public static String getDateString(long time, String formate)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(time));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so after subtracting 1, 0 is
        // Sunday and 6 is Saturday, in the device's default time zone.
        int week = cal.get(Calendar.DAY_OF_WEEK) - 1;

        if (week == 0)
            return "周日";
        else if (week == 6)
            return "周六";
        else
            return new SimpleDateFormat(formate).format(time);

    }

    public static long getDate(int index)
    {
        // 当前日期往前 index 天的零点
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so 3 days before March 1 lands correctly
        // in February; a negative index gives a future day.
        calendar.add(Calendar.DAY_OF_MONTH, -index);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Returns true only when the label is not a weekend label and the element time, cut to local
     * midnight, equals midnight index days before today. The element time must be in milliseconds;
     * callers multiply seconds by 1000 before passing it.
     */
    private static boolean checkDate(int index, long time, String date)
    {
        boolean res = false;
        long curDate = getDate(index);
        long itemTime = transTime(time);
        // A weekend slot never matches, even if an element falls on that day.
        if (date.equals("周六") || date.equals("周日"))
        {
            return res;
        }
        else if (getDate(index) != transTime(time))
        {
            long t = System.currentTimeMillis();
            return res;
        } else
        {
            res = true;
            return res;
        }
    }

    /**
     * Truncates a millisecond time to midnight of its day in the default time zone, so it can be
     * compared exactly with getDate results.
     */
    private static long transTime(long time)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * Builds five-day volume bars over 1205 slots, 241 per day, with today in the rightmost block.
     * Labels, extra flags and colors are preset for every slot; createDayMinBar then overwrites
     * the colors for the slots it fills, while empty slots keep red but get no entry. The label
     * shows the five days' total volume divided by 100.
     */
    public static CombinedData createMinBarData(Context context, MinBean minBean)
    {
        int pxpdColor = context.getResources().getColor(R.color.colorRed);
        int count = 241 * 5;
        int[] colors = new int[count];
        String[] xVals = new String[count];
        Boolean[] extra = new Boolean[count];
        for (int i = 0; i < count; i++)
        {
            xVals[i] = i + "";
            extra[i] = false;
            colors[i] = pxpdColor;
        }
        ArrayList<CandleEntry> yVals = new ArrayList<>(count);
        ArrayList<ICandleDataSet> dataSets = new ArrayList<ICandleDataSet>();
        long maxChenjiao = 0;
        // Entries are appended in call order, so today's block (x 964 to 1204) comes first in
        // yVals, followed by the older days from right to left; the list is therefore not sorted
        // by x.
        maxChenjiao += createDayMinBar(context, minBean, 0, extra, colors, yVals, dataSets);
        maxChenjiao += createDayMinBar(context, minBean, -1, extra, colors, yVals, dataSets);
        maxChenjiao += createDayMinBar(context, minBean, -2, extra, colors, yVals, dataSets);
        maxChenjiao += createDayMinBar(context, minBean, -3, extra, colors, yVals, dataSets);
        maxChenjiao += createDayMinBar(context, minBean, -4, extra, colors, yVals, dataSets);

        String strLiang = StockUtil.coverUnit(maxChenjiao / 100);
        String chenjiaoliang = String.format("成交量%s", strLiang) + "手";
        CandleDataSet cjSet = new CandleDataSet(yVals, chenjiaoliang);
        cjSet.setDrawValues(false);
        cjSet.setColors(colors);
        cjSet.setExtraData(Arrays.asList(extra));
        cjSet.setShadowColorSameAsCandle(true);
        cjSet.setHighlightEnabled(true);
        cjSet.setShadowWidth(Float.parseFloat(context.getString(R.string.chart_shadow_width)));
        cjSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getString(R.string.chart_hightline_width)));
        cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));

        cjSet.setDrawHorizontalHighlightIndicator(false);
        cjSet.setBarSpace(0.25f);
        dataSets.add(cjSet);
        CombinedData combinedData = new CombinedData(xVals);
        combinedData.setData(new CandleData(xVals, dataSets));
        return combinedData;
    }

    /**
     * Adds one day's volume bars into the shared arrays and entry list and returns that day's
     * total volume. dayNumber 0 is today from getMin; dayNumber -k is getDayList element size - k,
     * read only when that index is above 0. A past day with fewer than 241 points adds nothing and
     * returns 0; today may be partial.
     */
    static long createDayMinBar(Context context, MinBean minBean, int dayNumber, Boolean[] extra, int[] colors, ArrayList<CandleEntry> yVals, ArrayList<ICandleDataSet> dataSets)
    {
        long maxChenjiao = 0;
        // x offset of this day: 241 points per day, 5 days in total
        int xCandle = (dayNumber + 4) * 241;

        DzhMin dzhMin = minBean == null ? null : minBean.getMin();
        List<DzhMin.MinData> minDataList = (dzhMin != null) ? dzhMin.getData() : new ArrayList<DzhMin.MinData>();

        // For past days the model is replaced by the day-list entry, so the skipped count,
        // getZuoShou and the setSumChenJiao target below all come from that day.
        if (dayNumber != 0 && dayNumber < 0)
        {
            dzhMin = null;
            minDataList = new ArrayList<DzhMin.MinData>();
            int dayListCount = minBean == null ? 0 : ((MinBean) minBean).getDayList().size();
            if (dayListCount + dayNumber > 0)
            {
                dzhMin = minBean.getDayList().get(dayListCount + dayNumber);
                minDataList = dzhMin.getData();
            }
            if (minDataList.size() < 241)
                return 0;
        }
        // Bars follow the same rules as the single-day builders: the first getJiHeJingJiaDianShu
        // points are skipped, the first kept slot uses element 11 when more than 11 are skipped,
        // zero volume is gray and falling price green.
        if (dzhMin != null && minDataList.size() > dzhMin.getJiHeJingJiaDianShu())
        {
            // low and close are never changed from 0, so each body runs from 0 up to the volume.
            float close = 0;
            float open = 0;
            float high = 0;
            float low = 0;
            int pxpdColor = context.getResources().getColor(R.color.colorGray);
            for (int i = dzhMin.getJiHeJingJiaDianShu(); i < minDataList.size(); i++)
            {

                int castleIndex = (xCandle + i - dzhMin.getJiHeJingJiaDianShu());
                if (i == dzhMin.getJiHeJingJiaDianShu() && dzhMin.getJiHeJingJiaDianShu() > 11)
                {
                    high = minDataList.get(11).getChengJiaoLiang();
                    open = minDataList.get(11).getChengJiaoLiang();

                    if (new BigDecimal(high).compareTo(new BigDecimal(0)) == 0)
                    {
                        pxpdColor = context.getResources().getColor(R.color.colorGray);
                    } else
                    {

                        switch (new BigDecimal(minDataList.get(i).getChengJiaoJia()).compareTo(new BigDecimal(dzhMin.getZuoShou().floatValue())))
                        {
                            case -1:
                                pxpdColor = context.getResources().getColor(R.color.colorGreen);
                                break;
                            case 0:
                                pxpdColor = context.getResources().getColor(R.color.colorRed);
                                break;
                            case 1:
                                pxpdColor = context.getResources().getColor(R.color.colorRed);
                                break;
                        }
                    }

                    maxChenjiao += minDataList.get(11).getChengJiaoLiang();
                } else
                {
                    high = minDataList.get(i).getChengJiaoLiang();
                    open = minDataList.get(i).getChengJiaoLiang();
                    if (new BigDecimal(high).compareTo(new BigDecimal(0)) == 0)
                    {
                        pxpdColor = context.getResources().getColor(R.color.colorGray);
                    } else
                    {
                        // dzhMin.getData() is the same list as minDataList for both today and past
                        // days, since minDataList was taken from this dzhMin.
                        DzhMin.MinData data = dzhMin.getData().get(i);
                        DzhMin.MinData datafor = data;
                        if (i > 0)
                        {
                            datafor = dzhMin.getData().get(i - 1);
                        }
                        switch (new BigDecimal(data.getChengJiaoJia()).compareTo(new BigDecimal(datafor.getChengJiaoJia())))
                        {
                            case -1:
                                pxpdColor = context.getResources().getColor(R.color.colorGreen);
                                break;
                            case 0:
                                pxpdColor = context.getResources().getColor(R.color.colorRed);
                                break;
                            case 1:
                                pxpdColor = context.getResources().getColor(R.color.colorRed);
                                break;
                        }
                    }
                    maxChenjiao += minDataList.get(i).getChengJiaoLiang();
                }

                // The color goes to the slot's absolute position, matching the entry's x rather
                // than its position in yVals.
                colors[castleIndex] = pxpdColor;
                CandleEntry entry = new CandleEntry(castleIndex, high, low, open, close);
                yVals.add(entry);
            }
            dzhMin.setSumChenJiao(maxChenjiao);
        }
        return maxChenjiao;
    }

    /**
     * Builds five-day price and average lines over 1205 slots, 241 per day with today on the
     * right. Each day gets its own pair of sets, so lines are not joined across day boundaries.
     * Today always adds a pair, even empty; a past day missing from the day list or with fewer
     * than 241 points adds none.
     */
    public static CombinedData createMinLineData(Context context, MinBean minBean)
    {
        int count = 241 * 5;
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++)
        {
            xVals.add(i + "");
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        createDayMinLine(context, minBean, dataSets, 0);
        createDayMinLine(context, minBean, dataSets, -1);
        createDayMinLine(context, minBean, dataSets, -2);
        createDayMinLine(context, minBean, dataSets, -3);
        createDayMinLine(context, minBean, dataSets, -4);

        LineData data = new LineData(xVals, dataSets);
        CombinedData combinedData = new CombinedData(xVals);
        combinedData.setData(data);
        return combinedData;
    }

    /**
     * Appends a price set and an average set for one day, positioned at (dayNumber + 4) * 241. Day
     * selection, the 241-point minimum for past days, the skip and the element-11 rule match
     * createDayMinBar. Values are plotted as read, so zero readings show as 0 rather than
     * repeating the previous value as the single-day createLineData does.
     */
    static void createDayMinLine(Context context, MinBean minBean, ArrayList<ILineDataSet> dataSets, int dayNumber)
    {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        ArrayList<Entry> yJVals = new ArrayList<Entry>();

        int xLine = (dayNumber + 4) * 241;
        DzhMin dzhMin = minBean == null ? null : minBean.getMin();
        List<DzhMin.MinData> minDataList = (dzhMin != null) ? dzhMin.getData() : new ArrayList<DzhMin.MinData>();

        if (dayNumber != 0 && dayNumber < 0)
        {
            dzhMin = null;
            minDataList = new ArrayList<DzhMin.MinData>();
            int dayListCount = minBean == null ? 0 : ((MinBean) minBean).getDayList().size();
            if (dayListCount + dayNumber > 0)
            {
                dzhMin = minBean.getDayList().get(dayListCount + dayNumber);
                minDataList = dzhMin.getData();
            }
            if (minDataList.size() < 241)
                return;
        }

        // Needs more points than the skipped count; otherwise the two sets are still added, empty.
        if (dzhMin != null && minDataList.size() > dzhMin.getJiHeJingJiaDianShu())
        {
            for (int i = dzhMin.getJiHeJingJiaDianShu(); i < minDataList.size(); i++)
            {
                if (i == dzhMin.getJiHeJingJiaDianShu() && dzhMin.getJiHeJingJiaDianShu() > 11)
                {
                    yVals.add(new Entry(minDataList.get(11).getChengJiaoJia(), xLine + i - dzhMin.getJiHeJingJiaDianShu()));
                    yJVals.add(new Entry(minDataList.get(11).getJunJia(), xLine + i - dzhMin.getJiHeJingJiaDianShu()));
                } else
                {
                    yVals.add(new Entry(minDataList.get(i).getChengJiaoJia(), xLine + i - dzhMin.getJiHeJingJiaDianShu()));
                    yJVals.add(new Entry(minDataList.get(i).getJunJia(), xLine + i - dzhMin.getJiHeJingJiaDianShu()));
                }
            }
        }
        LineDataSet cjSet = new LineDataSet(yVals, "DataSet cj");
        cjSet.setColor(context.getResources().getColor(R.color.cj_line_color));
        cjSet.setDrawCircles(false);
        cjSet.setDrawCircleHole(false);
        cjSet.setDrawValues(false);
        cjSet.setDrawFilled(false);
        cjSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_cjline_width)));
        cjSet.setHighLightColor(context.getResources().getColor(R.color.chart_highLight_color));
        cjSet.setHighlightLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_hightline_width)));
        cjSet.setFillColor(context.getResources().getColor(R.color.colorFill));
        cjSet.setDrawFilled(false);
        LineDataSet jjSet = new LineDataSet(yJVals, "DataSet jj");
        jjSet.setColor(context.getResources().getColor(R.color.jj_line_color));
        jjSet.setDrawStepped(false);
        jjSet.setDrawCircles(false);
        jjSet.setDrawCircleHole(false);
        jjSet.setDrawValues(false);
        jjSet.setDrawFilled(false);
        jjSet.setLineWidth(Float.parseFloat(context.getResources().getString(R.string.chart_jjline_width)));
        jjSet.setHighlightEnabled(false);
        // The price set is added before the average set here, the reverse of the single-day
        // createLineData, so indexes into dataSets differ between the two layouts.
        dataSets.add(cjSet);
        dataSets.add(jjSet);
    }
}
