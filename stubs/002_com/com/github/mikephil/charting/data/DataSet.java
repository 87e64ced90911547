/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries with its colours and bounds. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    protected List<T> mValues;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<>();
    private boolean mVisible = true;
    private boolean mHighlightEnabled = true;
    private float mFormLineWidth = 1f;

    public DataSet(List<T> values, String label) {
        mValues = values == null ? new ArrayList<T>() : values;
        mLabel = label;
        mColors.add(Color.rgb(140, 234, 255));
    }

    @Override public int getEntryCount() { return mValues.size(); }

    @Override public T getEntryForIndex(int index) {
        return index < 0 || index >= mValues.size() ? null : mValues.get(index);
    }

    @Override public int getEntryIndex(T e) { return mValues.indexOf(e); }

    @Override public T getEntryForXValue(float x, float closestToY) {
        T best = null;
        for (T e : mValues) {
            if (e == null) continue;
            if (best == null) { best = e; continue; }
            float d = Math.abs(e.getX() - x), bd = Math.abs(best.getX() - x);
            if (d < bd || (d == bd && !Float.isNaN(closestToY)
                    && Math.abs(e.getY() - closestToY) < Math.abs(best.getY() - closestToY))) best = e;
        }
        return best;
    }

    @Override public float getXMin() { float m = Float.MAX_VALUE; for (T e : mValues) m = Math.min(m, e.getX()); return m; }

    @Override public float getXMax() { float m = -Float.MAX_VALUE; for (T e : mValues) m = Math.max(m, e.getX()); return m; }

    @Override public float getYMin() { float m = Float.MAX_VALUE; for (T e : mValues) m = Math.min(m, e.getY()); return m; }

    @Override public float getYMax() { float m = -Float.MAX_VALUE; for (T e : mValues) m = Math.max(m, e.getY()); return m; }

    @Override public String getLabel() { return mLabel; }

    @Override public List<Integer> getColors() { return mColors; }

    @Override public int getColor() { return mColors.get(0); }

    @Override public int getColor(int index) { return mColors.get(index % mColors.size()); }

    public void setColor(int color) {
        mColors = new ArrayList<>();
        mColors.add(color);
    }

    public void setColors(List<Integer> colors) { mColors = new ArrayList<>(colors); }

    @Override public YAxis.AxisDependency getAxisDependency() { return YAxis.AxisDependency.LEFT; }

    @Override public boolean isVisible() { return mVisible; }

    public void setVisible(boolean visible) { mVisible = visible; }

    @Override public boolean isHighlightEnabled() { return mHighlightEnabled; }

    public void setHighlightEnabled(boolean enabled) { mHighlightEnabled = enabled; }

    public void setFormLineWidth(float width) { mFormLineWidth = width; }

    public float getFormLineWidth() { return mFormLineWidth; }
}
