/*
 * Chooses a camera preview size for a view of size w by h, and reads a hidden permission flag from
 * a Camera by reflection. getOptimalPreviewSize first looks for a size whose aspect ratio matches
 * the view's, and falls back to getOptimalSize, which compares heights only.
 */
package com.renvivex.libscreencamera.utils;

import android.hardware.Camera;

import java.lang.reflect.Field;
import java.util.List;

public class CameraUtil {
    /**
     * 返回屏幕长宽比一样的分辨率，如果没有则返回高度最接近的分辨率。
     * 长宽比与4:3或16:9相差不到0.1时，按4:3或16:9处理
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        // Tolerance for how closely a size's ratio must match; the snap to 4:3 or 16:9 below uses
        // a wider 0.1 band.
        final double ASPECT_TOLERANCE = 0.01;
        // Putting the long side over the short keeps targetRatio at 1 or more whatever the view's
        // orientation, e.g. 1080x1920 gives 1920/1080 ≈ 1.78.
        int longSide = w;
        int shortSide = h;
        if (h > w) {
            longSide = h;
            shortSide = w;
        }

        double targetRatio = (double) longSide / shortSide;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        // Snaps near-standard ratios, e.g. 1.30 is within 0.1 of 1.333 and becomes exactly 4/3.
        // The two bands cannot both match, since 4/3 and 16/9 are 0.44 apart.
        if (Math.abs(targetRatio - 4 / 3.0) < 0.1) {
            targetRatio = 4 / 3.0;
        }

        if (Math.abs(targetRatio - 16 / 9.0) < 0.1) {
            targetRatio = 16 / 9.0;
        }

        // Closeness is measured against the raw h as passed, not against the short side.
        int targetHeight = h;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // A size is taken only if its height is strictly closer than the best so far, so on a
            // tie the earlier size in the list wins.
            if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE
                    && Math.abs(size.height - targetHeight) < minDiff) {
                // 跳过宽和高都超过目标的分辨率
                if (size.width <= w || size.height <= h) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }

        // Reached when no size fits the ratio or the list is empty; for an empty list the fallback
        // also returns null.
        if (optimalSize == null) {
            return getOptimalSize(sizes, targetHeight);
        }
        return optimalSize;
    }

    /**
     * 不考虑长宽比，返回高度最接近的分辨率
     */
    private static Camera.Size getOptimalSize(List<Camera.Size> presetSizes, int targetHeight) {
        // The strict < keeps the first of several equally near heights; an empty list gives null.
        double minDiff = Double.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : presetSizes) {
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        return optimalSize;
    }

    /**
     * 根据设置的分辨率，计算NV12泛层的大小
     * @param frameWidth 宽
     * @param frameHeight 高
     * @return
     */
    public static int getYuvBuffer(int frameWidth, int frameHeight) {
        // stride = ALIGN(width, 16)
        int stride = (int) Math.ceil(frameWidth / 16.0) * 16;
        // y_size = stride * height
        int yPlaneSize = stride * frameHeight;
        // c_stride = ALIGN(stride/2, 16)
        int cStride = (int) Math.ceil(frameWidth / 32.0) * 16;
        // c_size = c_stride * height/2
        int cPlaneSize = cStride * frameHeight / 2;
        // size = y_size + c_size * 2
        return yPlaneSize + cPlaneSize * 2;
    }


    /**
     * Any exception, such as a missing field or a null camera, is swallowed, and the method then
     * reports true.
     */
    public static boolean isCameraPermissionOpen(Camera camera) {
        boolean value = true;
        try {
            Class<?> claxx = camera.getClass();
            Field field = claxx.getDeclaredField("mHasPermission");
            field.setAccessible(true);
            value = (boolean) field.get(camera);
        } catch (Exception e) {
            //can not detect just return which value is true .
        }
        return value;
    }

}
