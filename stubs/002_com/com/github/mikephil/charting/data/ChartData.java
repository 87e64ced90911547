/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/** The data sets of a chart, with their common value text settings and bounds. */
public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;
    private boolean mDrawValues = true;
    private float mValueTextSize = 10f;
    private int mValueTextColor = Color.BLACK;

    public ChartData(List<T> sets) { mDataSets = sets == null ? new ArrayList<T>() : sets; }

    public List<T> getDataSets() { return mDataSets; }

    public int getDataSetCount() { return mDataSets.size(); }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
    }

    public Entry getEntryForHighlight(Highlight highlight) {
        T set = getDataSetByIndex(highlight.getDataSetIndex());
        return set == null ? null : set.getEntryForXValue(highlight.getX(), highlight.getY());
    }

    public int getEntryCount() {
        int n = 0;
        for (T set : mDataSets) n += set.getEntryCount();
        return n;
    }

    public float getXMin() { float m = Float.MAX_VALUE; for (T s : mDataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getXMin()); return m == Float.MAX_VALUE ? 0f : m; }

    public float getXMax() { float m = -Float.MAX_VALUE; for (T s : mDataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getXMax()); return m == -Float.MAX_VALUE ? 0f : m; }

    public float getYMin() { float m = Float.MAX_VALUE; for (T s : mDataSets) if (s.getEntryCount() > 0) m = Math.min(m, s.getYMin()); return m == Float.MAX_VALUE ? 0f : m; }

    public float getYMax() { float m = -Float.MAX_VALUE; for (T s : mDataSets) if (s.getEntryCount() > 0) m = Math.max(m, s.getYMax()); return m == -Float.MAX_VALUE ? 0f : m; }

    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }

    public boolean isDrawValuesEnabled() { return mDrawValues; }

    public void setValueTextSize(float size) { mValueTextSize = size; }

    public float getValueTextSize() { return mValueTextSize; }

    public void setValueTextColor(int color) { mValueTextColor = color; }

    public int getValueTextColor() { return mValueTextColor; }
}
