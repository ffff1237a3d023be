// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.listener.OnChartGestureListener, in the form the
// callers implement (each call names the chart touched); library not served by any registry.
package com.github.mikephil.charting.listener;

import android.view.MotionEvent;

import com.github.mikephil.charting.charts.Chart;

/**
 * Told about the touch gestures on a chart.
 */
public interface OnChartGestureListener {

    void onChartGestureStart(Chart chart, MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(Chart chart, MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(Chart chart, MotionEvent me);

    void onChartDoubleTapped(Chart chart, MotionEvent me);

    void onChartSingleTapped(Chart chart, MotionEvent me);

    void onChartFling(Chart chart, MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void onChartScale(Chart chart, MotionEvent me, float scaleX, float scaleY);

    void onChartTranslate(Chart chart, MotionEvent me, float dX, float dY);
}
