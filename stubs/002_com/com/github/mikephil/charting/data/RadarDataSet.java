/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import java.util.List;

/** The values of one radar web. */
public class RadarDataSet extends LineRadarDataSet<RadarEntry> implements IRadarDataSet {
    private boolean mDrawHighlightCircleEnabled;

    public RadarDataSet(List<RadarEntry> values, String label) { super(values, label); }

    public void setDrawHighlightCircleEnabled(boolean enabled) { mDrawHighlightCircleEnabled = enabled; }

    public boolean isDrawHighlightCircleEnabled() { return mDrawHighlightCircleEnabled; }
}
