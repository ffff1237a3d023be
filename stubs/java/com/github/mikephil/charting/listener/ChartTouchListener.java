// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.listener.ChartTouchListener (library not served by any registry).
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.Chart;

/**
 * Turns touches on a chart into taps, long presses, flings, drags and x zooms, tells the chart's
 * gesture listener, and pans or zooms the chart where it allows it.
 */
public class ChartTouchListener extends GestureDetector.SimpleOnGestureListener
        implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {

    public enum ChartGesture {
        NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING
    }

    private final BarLineChartBase mChart;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private MotionEvent mEvent;

    public ChartTouchListener(BarLineChartBase chart) {
        mChart = chart;
        mGestureDetector = new GestureDetector(chart.getContext(), this);
        mScaleDetector = new ScaleGestureDetector(chart.getContext(), this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mEvent = event;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mLastGesture = ChartGesture.NONE;
            if (l != null) {
                l.onChartGestureStart(mChart, event, mLastGesture);
            }
        }
        // Pinches change x only, and only while x scaling is on; MPAndroidChart's listener can
        // also zoom y.
        if (mChart.isScaleXEnabled()) {
            mScaleDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && l != null) {
            l.onChartGestureEnd(mChart, event, mLastGesture);
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        mLastGesture = ChartGesture.SINGLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartSingleTapped(mChart, e);
        }
        if (mChart.isHighlightPerTapEnabled()) {
            mChart.highlightValue(mChart.getHighlightByTouchPoint(e.getX(), e.getY()), true);
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        mLastGesture = ChartGesture.LONG_PRESS;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartLongPressed(mChart, e);
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        mLastGesture = ChartGesture.DOUBLE_TAP;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartDoubleTapped(mChart, e);
        }
        if (mChart.isDoubleTapToZoomEnabled()) {
            // Zooms x alone by 1.4, even with x scaling off; MPAndroidChart zooms each axis whose
            // scaling is on by 1.4.
            zoom(1.4f, e.getX());
        }
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mLastGesture = ChartGesture.FLING;
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartFling(mChart, e1, e2, velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!mChart.isDragEnabled() || mScaleDetector.isInProgress()) {
            return false;
        }
        mLastGesture = ChartGesture.DRAG;
        Matrix m = new Matrix(mChart.getViewPortHandler().getMatrixTouch());
        // The drag pans along x only and drops distanceY; MPAndroidChart also pans y.
        m.postTranslate(-distanceX, 0f);
        mChart.applyTouchMatrix(m);
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            l.onChartTranslate(mChart, e2, -distanceX, -distanceY);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        mLastGesture = ChartGesture.X_ZOOM;
        float factor = detector.getScaleFactor();
        zoom(factor, detector.getFocusX());
        OnChartGestureListener l = mChart.getOnChartGestureListener();
        if (l != null) {
            // scaleY is always 1 here because only x is zoomed.
            l.onChartScale(mChart, mEvent, factor, 1f);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /** Zooms x by factor about x, or about the right content edge in ScaleMode.right. */
    private void zoom(float factor, float x) {
        float px = mChart.getScaleMode() == Chart.ScaleMode.right ? mChart.getContentRect().right : x;
        Matrix m = new Matrix(mChart.getViewPortHandler().getMatrixTouch());
        m.postScale(factor, 1f, px, 0f);
        mChart.applyTouchMatrix(m);
    }
}
