/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import java.util.List;

public interface IDataSet<T extends Entry> {
    int getEntryCount();

    T getEntryForIndex(int index);

    int getEntryIndex(T e);

    /** The entry whose x is nearest to x; among equal x, the one nearest to closestToY (NaN: the first). */
    T getEntryForXValue(float x, float closestToY);

    float getXMin();

    float getXMax();

    float getYMin();

    float getYMax();

    String getLabel();

    List<Integer> getColors();

    int getColor();

    int getColor(int index);

    YAxis.AxisDependency getAxisDependency();

    boolean isVisible();

    boolean isHighlightEnabled();
}
