/*
 * Overrides display metrics so that the chosen screen dimension spans maxValue layout units. It
 * uses AutoSizeConfig's cached screen size, refreshing that cache when the orientation has
 * changed. The derived density, dpi, scaled density and xdpi are written into both the given
 * context's metrics and the application's metrics, limited to the units the config supports.
 */
package com.renvivex.eclass.client.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.utils.Preconditions;

public class ScreenUtils {

	public static void adaptScreen(Context activity, float maxValue, boolean widthBase) {
		Preconditions.checkNotNull(activity, "context == null");

		AutoSizeConfig mAutoSizeConfig = AutoSizeConfig.getInstance();

		boolean isVertical = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		// The cached width and height are refreshed only when the current orientation differs from
		// the flag stored in the config. Otherwise the last measured size is reused.
		if (isVertical != mAutoSizeConfig.isVertical()) {
			mAutoSizeConfig.setVertical(isVertical);
			int[] size = me.jessyan.autosize.utils.ScreenUtils.getScreenSize(activity.getApplicationContext());
			mAutoSizeConfig.setScreenWidth(size[0]);
			mAutoSizeConfig.setScreenHeight(size[1]);
		}

		float designSize = widthBase ?
				mAutoSizeConfig.getScreenWidth() :
				mAutoSizeConfig.getScreenHeight();
		// Pixels per unit: a width of 1080 with maxValue 360 gives a density of 3.0. Multiplying
		// by the default density of 160 then gives a densityDpi of 480.
		designSize = 1.0f * designSize / maxValue;
		int densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * designSize);
		// Keeps the initial ratio of scaled density to density, so the user's font scale survives.
		// A ratio of 1.15 turns density 3.0 into a scaled density of 3.45.
		float scaledDensity = designSize * (mAutoSizeConfig.getInitScaledDensity() * 1.0f / mAutoSizeConfig.getInitDensity());
		// This is the same pixels-per-unit figure as the density. It is converted to a physical
		// subunit when applied below.
		float xDpi = (widthBase ?
				mAutoSizeConfig.getScreenWidth() :
				mAutoSizeConfig.getScreenHeight()) * 1.0f / maxValue;
		applyDisplayDensityToContext(activity, designSize, densityDpi, scaledDensity, xDpi);
	}

	private static void applyDisplayDensityToContext(Context context, float density, int densityDpi, float displayScaledDensity, float xDpi) {
		DisplayMetrics applicationDisplayMetrics = context.getResources().getDisplayMetrics();
		DisplayMetrics appDisplayMetrics = AutoSizeConfig.getInstance().getApplication().getResources().getDisplayMetrics();

		// Both the given context and the application receive the same values, so resources
		// resolved through either one agree.
		applyDisplayMetricsToDisplay(applicationDisplayMetrics, density, densityDpi, displayScaledDensity, xDpi);
		applyDisplayMetricsToDisplay(appDisplayMetrics, density, densityDpi, displayScaledDensity, xDpi);
	}

	private static void applyDisplayMetricsToDisplay(DisplayMetrics displayMetrics, float density, int densityDpi, float displayScaledDensity, float xDpi) {
		// Only the units the config marks as supported are overwritten. The rest keep their
		// current values.
		if (AutoSizeConfig.getInstance().getUnitsManager().isSupportDP()) {
			displayMetrics.density = density;
			displayMetrics.densityDpi = densityDpi;
		}

		if (AutoSizeConfig.getInstance().getUnitsManager().isSupportSP()) {
			displayMetrics.scaledDensity = displayScaledDensity;
		}

		// Treats one unit as an inch and scales it to the subunit. With 3.0 pixels per unit, PT
		// gives an xdpi of 216 and MM gives 76.2. Any other subunit leaves xdpi unchanged.
		switch (AutoSizeConfig.getInstance().getUnitsManager().getSupportSubunits()) {
		case PT:
			displayMetrics.xdpi = xDpi * 72.0f;
			break;
		case MM:
			displayMetrics.xdpi = xDpi * 25.4f;
			break;
		case IN:
			displayMetrics.xdpi = xDpi;
			break;
		}
	}
}
