/*
 * Picks a camera output size near a requested aspect ratio, preferring sizes at least
 * DIMENSION_4K_HIGH tall whose height is closest to the requested one.
 */
package com.renvivex.eclass.client.utils;

import android.util.Size;

import java.util.List;

public class CameraUtil {
    /**
     * 比例误差
     */
    private static final double ALLOWED_OFFSET = 0.2;
    private final static int DIMENSION_4K_HIGH = 1080;


    /**
     * The first pass keeps only sizes within ALLOWED_OFFSET of width/height. For 1920x1080 (ratio
     * 1.778), 1440x1080 (1.333) is skipped and 1920x1080 wins with offset 0; on ties the earlier
     * entry is kept. If nothing qualifies, a second pass ignores ratio. Null choices, or no size
     * at least DIMENSION_4K_HIGH tall, give null.
     */
    public static Size chooseOptimalSize(List<Size> choices, int width, int height) {

        double optimalRatio = (double) width / (double)height;

        if (choices != null) {
            //优先获取match ratio + match height

            double minHeightOffset = Double.MAX_VALUE;

            Size matchSize = null;
            for (Size option : choices) {
                double ratio = (double) option.getWidth() / (double)option.getHeight();
                if (Math.abs(ratio - optimalRatio) > ALLOWED_OFFSET) {
                    continue;
                }
                if (option.getHeight() >= DIMENSION_4K_HIGH
                        && Math.abs(option.getHeight() - height) < minHeightOffset) {
                    minHeightOffset = Math.abs(option.getHeight() - height);
                    matchSize = option;
                }
            }

            if (matchSize == null) {
                //次优化获取match height
                double minHeightOffset2 =  Double.MAX_VALUE;
                for (Size option : choices) {
                    if (option.getHeight() >= DIMENSION_4K_HIGH
                        && Math.abs(option.getHeight() - height) < minHeightOffset2) {
                        minHeightOffset2 = Math.abs(option.getHeight() - height);
                        matchSize = option;
                    }
                }
            }

            return matchSize;
        }

        return null;
    }

}
