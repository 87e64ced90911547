/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import java.util.ArrayList;
import java.util.List;

/** The entries of one line, with its circles and fill. */
public class LineDataSet extends LineRadarDataSet<Entry> implements ILineDataSet {
    public enum Mode { LINEAR, STEPPED }

    private Mode mMode = Mode.LINEAR;
    private List<Integer> mCircleColors = new ArrayList<>();
    private int mCircleHoleColor = Color.WHITE;
    private float mCircleRadius = 8f;
    private float mCircleHoleRadius = 4f;
    private boolean mDrawCircles = true;
    private boolean mDrawCircleHole = true;
    private DashPathEffect mDashPathEffect;
    /** Fills down to the bottom of the axis, or to 0 when the axis reaches below it. */
    private IFillFormatter mFillFormatter = (dataSet, chart) -> Math.max(chart.getYChartMin(), Math.min(0f, chart.getYChartMax()));

    @SuppressWarnings("unchecked")
    public LineDataSet(List<? extends Entry> values, String label) {
        super((List<Entry>) values, label);
        mCircleColors.add(Color.rgb(140, 234, 255));
    }

    @Override public Mode getMode() { return mMode; }

    public void setMode(Mode mode) { mMode = mode; }

    @Override public boolean isDashedLineEnabled() { return mDashPathEffect != null; }

    @Override public DashPathEffect getDashPathEffect() { return mDashPathEffect; }

    @Override public IFillFormatter getFillFormatter() { return mFillFormatter; }

    @Override public boolean isDrawCirclesEnabled() { return mDrawCircles; }

    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }

    @Override public int getCircleColorCount() { return mCircleColors.size(); }

    @Override public int getCircleColor(int index) { return mCircleColors.get(index % mCircleColors.size()); }

    public void setCircleColors(List<Integer> colors) { mCircleColors = new ArrayList<>(colors); }

    @Override public float getCircleRadius() { return mCircleRadius; }

    public void setCircleRadius(float radius) { mCircleRadius = radius; }

    @Override public float getCircleHoleRadius() { return mCircleHoleRadius; }

    public void setCircleHoleRadius(float radius) { mCircleHoleRadius = radius; }

    @Override public int getCircleHoleColor() { return mCircleHoleColor; }

    @Override public boolean isDrawCircleHoleEnabled() { return mDrawCircleHole; }
}
