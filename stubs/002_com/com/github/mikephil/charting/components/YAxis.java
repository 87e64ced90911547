/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency mAxisDependency;
    private boolean mDrawZeroLine;
    private int mZeroLineColor = Color.GRAY;
    private float mZeroLineWidth = 1f;

    public YAxis() { this(AxisDependency.LEFT); }

    public YAxis(AxisDependency position) { mAxisDependency = position; }

    public AxisDependency getAxisDependency() { return mAxisDependency; }

    public void setDrawZeroLine(boolean enabled) { mDrawZeroLine = enabled; }

    public boolean isDrawZeroLineEnabled() { return mDrawZeroLine; }

    public int getZeroLineColor() { return mZeroLineColor; }

    public float getZeroLineWidth() { return mZeroLineWidth; }
}
