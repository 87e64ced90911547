/*
 * Stand-in for AndroidAutoSize's AutoSizeCompat (me.jessyan:autosize, not served by a registry):
 * sets a Resources' density so that the design size in dp fills the screen's width (or height).
 */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /** Adapts to the manifest's design size, across the screen's width; nothing without one. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.getDesignWidthInDp() > 0) {
            autoConvertDensity(resources, config.getDesignWidthInDp(), true);
        } else if (config.getDesignHeightInDp() > 0) {
            autoConvertDensity(resources, config.getDesignHeightInDp(), false);
        }
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        if (sizeInDp <= 0) {
            return;
        }
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screen = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        float density = screen / sizeInDp;
        DisplayMetrics metrics = resources.getDisplayMetrics();
        metrics.density = density;
        metrics.scaledDensity = density * (config.getInitScaledDensity() / config.getInitDensity());
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
