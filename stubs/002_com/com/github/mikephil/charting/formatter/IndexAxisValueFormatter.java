/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Labels x values by index into a list of names (none here: subclasses give the names). */
public class IndexAxisValueFormatter implements IAxisValueFormatter {
    private String[] mValues = new String[0];

    public IndexAxisValueFormatter() {
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        return index < 0 || index >= mValues.length ? "" : mValues[index];
    }
}
