// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.charts.Chart (library not served by any registry).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart view: its data, x axis, legend, the highlighted value and the listeners. Without data
 * it shows the no-data text and its description.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    /** Where an x zoom is anchored: at the touch focus, or at the right edge of the content. */
    public enum ScaleMode {
        focus, right
    }

    protected T mData;
    protected Highlight mHighlight;
    protected final XAxis mXAxis = new XAxis();
    protected final Legend mLegend = new Legend();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected boolean mDrawHighlightLable = false;

    private String mDescription = "Description";
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private int mNoDataTextDescriptionColor = Color.GRAY;
    private boolean mHighlightPerTapEnabled = true;
    private boolean mTouchEnabled = true;
    private boolean mDragDecelerationEnabled = true;
    private OnChartValueSelectedListener mSelectionListener;
    private OnChartGestureListener mGestureListener;
    private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Sets the data (null shows the no-data text) and clears the highlight. */
    public void setData(T data) {
        mData = data;
        mHighlight = null;
        calculateOffsets();
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Works out the content area from the chart size and settings. */
    public abstract void calculateOffsets();

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setNoDataTextDescriptionColor(int color) {
        mNoDataTextDescriptionColor = color;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        mHighlightPerTapEnabled = enabled;
    }

    public boolean isHighlightPerTapEnabled() {
        return mHighlightPerTapEnabled;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    /** Kept as set; the stand-in stops a drag when the finger lifts. */
    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    /** Draws the x label of the highlighted index beside the highlight line. */
    public void setDrawHighlightLable(boolean enabled) {
        mDrawHighlightLable = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        mGestureListener = l;
    }

    public OnChartGestureListener getOnChartGestureListener() {
        return mGestureListener;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public RectF getContentRect() {
        return mViewPortHandler.getContentRect();
    }

    /**
     * Highlights h (null clears). An index outside the x labels clears too. With callListener the
     * selection listener hears of the highlighted entry, or of nothing when there is no entry at h.
     */
    public void highlightValue(Highlight h, boolean callListener) {
        if (h != null && (mData == null || h.getXIndex() < 0 || h.getXIndex() >= mData.getXValCount())) {
            h = null;
        }
        mHighlight = h;
        Entry e = h == null ? null : mData.getEntryForHighlight(h);
        if (callListener && mSelectionListener != null) {
            if (e == null) {
                mSelectionListener.onNothingSelected();
            } else {
                mSelectionListener.onValueSelected(e, h.getDataSetIndex(), h);
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setChartDimens(w, h);
        calculateOffsets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData != null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(12f * density);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
        if (!TextUtils.isEmpty(mNoDataTextDescription)) {
            mInfoPaint.setColor(mNoDataTextDescriptionColor);
            canvas.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + 16f * density, mInfoPaint);
        }
    }
}
