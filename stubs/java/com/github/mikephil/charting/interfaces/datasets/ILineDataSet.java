// Stand-in for MPAndroidChart 2.x com.github.mikephil.charting.interfaces.datasets.ILineDataSet (library not served by any registry).
package com.github.mikephil.charting.interfaces.datasets;

/**
 * A data set drawn as a line.
 */
public interface ILineDataSet extends IDataSet {

    float getLineWidth();
}
