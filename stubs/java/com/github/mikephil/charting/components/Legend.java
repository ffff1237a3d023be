// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.components.Legend (library not served by any registry).
package com.github.mikephil.charting.components;

import java.util.List;

/**
 * The legend settings: position, form size and custom entries (colours and labels, one to one).
 * The stand-in keeps them; it draws no legend.
 */
public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT, ABOVE_CHART_LEFT
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mFormSize = 8f;
    private List<Integer> mCustomColors;
    private List<String> mCustomLabels;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setCustom(List<Integer> colors, List<String> labels) {
        mCustomColors = colors;
        mCustomLabels = labels;
    }
}
