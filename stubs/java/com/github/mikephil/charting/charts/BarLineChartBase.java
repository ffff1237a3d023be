// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.BarLineChartBase (library not served by any registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ICandleDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;

import java.util.List;

/**
 * A chart with an x axis of indexes and a left and a right value axis. It draws line sets as
 * straight lines and candle sets as candles, the limit lines, the axis labels and the highlight,
 * and pans and zooms along x by touch. A bound chart takes every touch pan and zoom too.
 */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDrawGridBackground = true;
    private boolean mAutoScaleMinMaxEnabled = false;
    private float mMinOffset = 15f;
    private float[] mCustomViewPortOffsets;
    private ScaleMode mScaleMode = ScaleMode.focus;
    private BarLineChartBase mBinderChart;
    private final ChartTouchListener mTouchListener;

    private float mXChartMin = 0f;
    private float mDeltaX = 1f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public BarLineChartBase(Context context) {
        super(context);
        mTouchListener = new ChartTouchListener(this);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchListener = new ChartTouchListener(this);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchListener = new ChartTouchListener(this);
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return mDoubleTapToZoomEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    /** Kept as set; the stand-in zooms along x only. */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public boolean isScaleXEnabled() {
        return mScaleXEnabled;
    }

    /** Kept as set; the stand-in zooms along x only. */
    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setScaleMode(ScaleMode mode) {
        mScaleMode = mode;
    }

    public ScaleMode getScaleMode() {
        return mScaleMode;
    }

    /** Fixed offsets of the content area from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPortOffsets = new float[]{left, top, right, bottom};
        calculateOffsets();
    }

    /** The least offset of the content area from the view's edges, in dp. */
    public void setMinOffset(float minOffset) {
        mMinOffset = minOffset;
        calculateOffsets();
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /** Fits the y axes to the visible x range instead of all data. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        mAutoScaleMinMaxEnabled = enabled;
    }

    /** Binds another chart: every touch pan and zoom here is applied to it too. */
    public void setBinderChar(BarLineChartBase chart) {
        mBinderChart = chart;
    }

    /** Applies a touch pan or zoom to this chart and its bound chart. */
    public void applyTouchMatrix(Matrix matrix) {
        mViewPortHandler.refresh(matrix, this, true);
        if (mBinderChart != null) {
            mBinderChart.getViewPortHandler().refresh(new Matrix(mViewPortHandler.getMatrixTouch()), mBinderChart, true);
        }
    }

    @Override
    public void calculateOffsets() {
        // The room for y labels is the width of one fixed sample text (or the axis's border label
        // format) plus the x offset, whereas MPAndroidChart measures the axis's longest label.
        float[] o = mCustomViewPortOffsets;
        if (o == null) {
            float min = dp(mMinOffset);
            o = new float[]{min + yLabelRoom(mAxisLeft), min, min + yLabelRoom(mAxisRight), min + xLabelRoom()};
        }
        mViewPortHandler.restrainViewPort(o[0], o[1], o[2], o[3]);
    }

    /**
     * The highlight for a touch point: the x index under it, in the highlight-enabled data set
     * whose entry there lies nearest to y. Null where no such data set has an entry.
     */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) {
            return null;
        }
        calcMinMax();
        int xIndex = Math.round(pixelToX(x));
        if (xIndex < 0 || xIndex >= mData.getXValCount()) {
            return null;
        }
        int best = -1;
        float bestDistance = Float.MAX_VALUE;
        List<? extends IDataSet> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            IDataSet set = sets.get(i);
            Entry e = set.isHighlightEnabled() ? set.getEntryForXIndex(xIndex) : null;
            if (e == null) {
                continue;
            }
            float distance = Math.abs(yToPixel(valueOf(e), axisOf(set)) - y);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best < 0 ? null : new Highlight(xIndex, best);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || !isTouchEnabled()) {
            return false;
        }
        return mTouchListener.onTouch(this, event);
    }

    /** The data sets in the order they are drawn. */
    protected List<? extends IDataSet> getDataSetsToDraw() {
        return mData.getDataSets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            return;
        }
        calcMinMax();
        RectF c = getContentRect();
        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(c, mPaint);
        }
        drawYAxisLines(canvas, mAxisLeft, c.left);
        drawYAxisLines(canvas, mAxisRight, c.right);
        // Only the x axis line is drawn here, and the x axis adds no vertical grid lines, though
        // MPAndroidChart draws them whenever that axis's grid lines are on, as they are by
        // default.
        if (mXAxis.isEnabled() && mXAxis.isDrawAxisLineEnabled()) {
            setLinePaint(mXAxis.getAxisLineColor(), mXAxis.getAxisLineWidth(), null);
            XAxis.XAxisPosition pos = mXAxis.getPosition();
            if (pos != XAxis.XAxisPosition.BOTTOM && pos != XAxis.XAxisPosition.BOTTOM_INSIDE) {
                canvas.drawLine(c.left, c.top, c.right, c.top, mPaint);
            }
            if (pos != XAxis.XAxisPosition.TOP && pos != XAxis.XAxisPosition.TOP_INSIDE) {
                canvas.drawLine(c.left, c.bottom, c.right, c.bottom, mPaint);
            }
        }

        canvas.save();
        canvas.clipRect(c);
        drawLimitLines(canvas);
        // Sets that are neither candle nor line sets, such as bar or scatter sets, are skipped,
        // and no set's values are drawn as text, unlike MPAndroidChart.
        for (IDataSet set : getDataSetsToDraw()) {
            if (set instanceof ICandleDataSet) {
                drawCandles(canvas, (ICandleDataSet) set);
            } else if (set instanceof ILineDataSet) {
                drawLine(canvas, (ILineDataSet) set);
            }
        }
        drawHighlight(canvas);
        canvas.restore();

        drawYLabels(canvas, mAxisLeft);
        drawYLabels(canvas, mAxisRight);
        drawXLabels(canvas);
    }

    private void calcMinMax() {
        boolean candles = false;
        for (IDataSet set : mData.getDataSets()) {
            candles |= set instanceof ICandleDataSet;
        }
        mXChartMin = candles ? -0.5f : 0f;
        float xMax = mData.getXValCount() - 1 + (candles ? 0.5f : 0f);
        mDeltaX = Math.max(1f, xMax - mXChartMin);

        int from = Integer.MIN_VALUE;
        int to = Integer.MAX_VALUE;
        if (mAutoScaleMinMaxEnabled) {
            from = (int) Math.floor(pixelToX(getContentRect().left));
            to = (int) Math.ceil(pixelToX(getContentRect().right));
        }
        calcAxis(mAxisLeft, from, to);
        calcAxis(mAxisRight, from, to);
    }

    /** Fits an axis to its data sets' entries from x index from to to; to all sets when none depends on it. */
    private void calcAxis(YAxis axis, int from, int to) {
        boolean any = false;
        for (IDataSet set : mData.getDataSets()) {
            any |= set.getAxisDependency() == axis.getAxisDependency();
        }
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (IDataSet set : mData.getDataSets()) {
            if (any && set.getAxisDependency() != axis.getAxisDependency()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                if (e.getXIndex() < from || e.getXIndex() > to) {
                    continue;
                }
                if (e instanceof CandleEntry) {
                    CandleEntry ce = (CandleEntry) e;
                    min = Math.min(min, Math.min(Math.min(ce.getHigh(), ce.getLow()), Math.min(ce.getOpen(), ce.getClose())));
                    max = Math.max(max, Math.max(Math.max(ce.getHigh(), ce.getLow()), Math.max(ce.getOpen(), ce.getClose())));
                } else {
                    min = Math.min(min, e.getVal());
                    max = Math.max(max, e.getVal());
                }
            }
        }
        if (min > max) {
            min = 0f;
            max = 0f;
        }
        axis.calculate(min, max);
    }

    private float xToPixel(float x) {
        RectF c = getContentRect();
        float base = c.left + (x - mXChartMin) / mDeltaX * c.width();
        return base * mViewPortHandler.getScaleX() + mViewPortHandler.getTransX();
    }

    private float pixelToX(float px) {
        RectF c = getContentRect();
        if (c.width() <= 0f) {
            return mXChartMin;
        }
        float base = (px - mViewPortHandler.getTransX()) / mViewPortHandler.getScaleX();
        return mXChartMin + (base - c.left) / c.width() * mDeltaX;
    }

    private float yToPixel(float y, YAxis axis) {
        RectF c = getContentRect();
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return c.bottom - (y - axis.getAxisMinimum()) / range * c.height();
    }

    private YAxis axisOf(IDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    private static float valueOf(Entry e) {
        return e instanceof CandleEntry ? ((CandleEntry) e).getClose() : e.getVal();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private void setLinePaint(int color, float widthDp, DashPathEffect effect) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        mPaint.setPathEffect(effect);
    }

    private void setTextPaint(float sizeDp, int color, android.graphics.Typeface typeface) {
        mTextPaint.setTextSize(dp(sizeDp));
        mTextPaint.setColor(color);
        mTextPaint.setTypeface(typeface);
    }

    private float yLabelRoom(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled() || axis.getLabelPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0f;
        }
        setTextPaint(axis.getTextSize(), axis.getTextColor(), axis.getTypeface());
        String sample = axis.getBorderLableFormat() != null ? axis.getBorderLableFormat() : "0000.00";
        return mTextPaint.measureText(sample) + dp(axis.getXOffset());
    }

    private float xLabelRoom() {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled()) {
            return 0f;
        }
        setTextPaint(mXAxis.getTextSize(), mXAxis.getTextColor(), mXAxis.getTypeface());
        return mTextPaint.getFontSpacing();
    }

    private void drawYAxisLines(Canvas canvas, YAxis axis, float x) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF c = getContentRect();
        if (axis.isDrawGridLinesEnabled()) {
            setLinePaint(axis.getGridColor(), axis.getGridLineWidth(), axis.getGridDashPathEffect());
            for (float v : axis.getLabelValues()) {
                float y = yToPixel(v, axis);
                mPath.reset();
                mPath.moveTo(c.left, y);
                mPath.lineTo(c.right, y);
                canvas.drawPath(mPath, mPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            setLinePaint(axis.getAxisLineColor(), axis.getAxisLineWidth(), null);
            canvas.drawLine(x, c.top, x, c.bottom, mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas) {
        RectF c = getContentRect();
        for (LimitLine l : mXAxis.getLimitLines()) {
            float x = xToPixel(l.getLimit());
            drawLimitLine(canvas, l, x, c.top, x, c.bottom);
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            for (LimitLine l : axis.getLimitLines()) {
                float y = yToPixel(l.getLimit(), axis);
                drawLimitLine(canvas, l, c.left, y, c.right, y);
            }
        }
    }

    private void drawLimitLine(Canvas canvas, LimitLine l, float x0, float y0, float x1, float y1) {
        setLinePaint(l.getLineColor(), l.getLineWidth(), l.getDashPathEffect());
        mPath.reset();
        mPath.moveTo(x0, y0);
        mPath.lineTo(x1, y1);
        canvas.drawPath(mPath, mPaint);
        if (TextUtils.isEmpty(l.getLabel())) {
            return;
        }
        setTextPaint(l.getTextSize(), l.getTextColor(), l.getTypeface());
        if (l.getLabelPosition() == LimitLine.LimitLabelPosition.LEFT_CENTER) {
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(l.getLabel(), x0 + dp(2f), (y0 + y1) / 2f + mTextPaint.getTextSize() / 3f, mTextPaint);
        } else {
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(l.getLabel(), x1 - dp(2f), y1 - dp(2f), mTextPaint);
        }
    }

    private void drawLine(Canvas canvas, ILineDataSet set) {
        if (set.getEntryCount() == 0) {
            return;
        }
        YAxis axis = axisOf(set);
        setLinePaint(set.getColor(), set.getLineWidth(), null);
        // Each line set becomes one straight path through its entries: circles, fill, cubic curves
        // and dashing are never drawn, whatever the set asks for, unlike MPAndroidChart.
        mPath.reset();
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xToPixel(e.getXIndex());
            float y = yToPixel(e.getVal(), axis);
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }

    private void drawCandles(Canvas canvas, ICandleDataSet set) {
        YAxis axis = axisOf(set);
        float step = xToPixel(1f) - xToPixel(0f);
        float half = step * (0.5f - set.getBarSpace());
        for (int i = 0; i < set.getEntryCount(); i++) {
            CandleEntry e = (CandleEntry) set.getEntryForIndex(i);
            float x = xToPixel(e.getXIndex());
            int color = set.getCandleColor(e.getOpen(), e.getClose(), e.getXIndex());
            setLinePaint(color, set.getShadowWidth(), null);
            canvas.drawLine(x, yToPixel(e.getHigh(), axis), x, yToPixel(e.getLow(), axis), mPaint);
            float open = yToPixel(e.getOpen(), axis);
            float close = yToPixel(e.getClose(), axis);
            if (open == close) {
                canvas.drawLine(x - half, open, x + half, open, mPaint);
                continue;
            }
            mPaint.setStrokeWidth(dp(1f));
            mPaint.setStyle(set.getCandleStyle(e.getOpen(), e.getClose()));
            canvas.drawRect(x - half, Math.min(open, close), x + half, Math.max(open, close), mPaint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        Highlight h = mHighlight;
        if (h == null || mData.getDataSetCount() == 0) {
            return;
        }
        IDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) {
            set = mData.getDataSetByIndex(0);
        }
        RectF c = getContentRect();
        float x = xToPixel(h.getXIndex());
        setLinePaint(set.getHighLightColor(), set.getHighlightLineWidth(), null);
        canvas.drawLine(x, c.top, x, c.bottom, mPaint);
        Entry e = mData.getEntryForHighlight(h);
        if (e != null && set.isHorizontalHighlightIndicatorEnabled()) {
            float y = yToPixel(valueOf(e), axisOf(set));
            canvas.drawLine(c.left, y, c.right, y, mPaint);
        }
        if (mDrawHighlightLable) {
            setTextPaint(mXAxis.getTextSize(), set.getHighLightColor(), mXAxis.getTypeface());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(xLabel(h.getXIndex()), x + dp(2f), c.bottom - dp(2f), mTextPaint);
        }
    }

    private String xLabel(int index) {
        String original = mData.getXVals().get(index);
        if (mXAxis.getValueFormatter() != null) {
            return mXAxis.getValueFormatter().getXValue(original, index, mViewPortHandler);
        }
        return original;
    }

    private void drawYLabels(Canvas canvas, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return;
        }
        RectF c = getContentRect();
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float offset = dp(axis.getXOffset());
        float x = left ? (inside ? c.left + offset : c.left - offset) : (inside ? c.right - offset : c.right + offset);
        setTextPaint(axis.getTextSize(), axis.getTextColor(), axis.getTypeface());
        mTextPaint.setTextAlign(left == inside ? Paint.Align.LEFT : Paint.Align.RIGHT);
        float size = mTextPaint.getTextSize();
        for (float v : axis.getLabelValues()) {
            mTextPaint.setColor(axis.getTextColor(v));
            float y = Math.max(c.top + size, Math.min(c.bottom - dp(2f), yToPixel(v, axis) + size / 3f));
            canvas.drawText(axis.getFormattedLabel(v), x, y, mTextPaint);
        }
    }

    /**
     * With a value formatter, every visible index whose label is not empty; without one, the
     * border labels when they are on.
     */
    private void drawXLabels(Canvas canvas) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawLabelsEnabled() || mData.getXValCount() == 0) {
            return;
        }
        RectF c = getContentRect();
        int first = Math.max(0, (int) Math.ceil(pixelToX(c.left)));
        int last = Math.min(mData.getXValCount() - 1, (int) Math.floor(pixelToX(c.right)));
        setTextPaint(mXAxis.getTextSize(), mXAxis.getTextColor(), mXAxis.getTypeface());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float y = c.bottom + mTextPaint.getFontSpacing() - mTextPaint.descent();
        // Visible labels are not thinned out to keep them from overlapping, as MPAndroidChart does
        // with its label skipping; each label is only shifted to stay inside the content area.
        for (int i = first; i <= last; i++) {
            boolean border = i == first || i == last;
            if (mXAxis.getValueFormatter() == null && !(border && mXAxis.isDrawBorderLableEnabled())) {
                continue;
            }
            String label = xLabel(i);
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            float half = mTextPaint.measureText(label) / 2f;
            float x = Math.max(c.left + half, Math.min(c.right - half, xToPixel(i)));
            canvas.drawText(label, x, y, mTextPaint);
        }
    }
}
