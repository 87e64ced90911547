/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import java.util.List;

public class RadarData extends ChartData<IRadarDataSet> {
    public RadarData(List<IRadarDataSet> dataSets) { super(dataSets); }

    /** The largest entry count of its data sets: the number of spokes. */
    public int getMaxEntryCount() {
        int n = 0;
        for (IRadarDataSet set : mDataSets) n = Math.max(n, set.getEntryCount());
        return n;
    }
}
