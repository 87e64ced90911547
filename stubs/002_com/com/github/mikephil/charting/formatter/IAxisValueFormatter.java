/* Replacement for MPAndroidChart v3.0.x (JitPack only, not on Maven Central): the members the student app calls, written from its callers. */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** The text of an axis label for a value. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
