package com.scwang.smartrefresh.layout.util;

import android.content.res.Resources;

/** Replacement for SmartRefreshLayout 1.x: dp and px by the system's display density. */
public class DensityUtil {
    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().density;
    }
}
