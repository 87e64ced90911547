/*
 * Picks camera preview and picture sizes from a list of supported Camera.Size values, using an
 * aspect-ratio tolerance and how close each height is to the target. It also sizes a YUV frame
 * buffer with 16-aligned strides. getOptimalPreviewSize falls back to the private getOptimalSize
 * when no size fits its ratio and bounds; the other methods stand alone and keep no state.
 */
package com.renvivex.eclass.studentzone.common.utils

import android.hardware.Camera
import kotlin.math.abs

object CameraUtil {

    fun getOptimalPreviewSize(sizes: List<Camera.Size>?, w: Int, h: Int): Camera.Size? {
        val newW: Int
        val newH: Int
        // Orders the sides so newH is the longer one, which keeps ratio at least 1; for example
        // w=1080, h=1920 gives 1920/1080 ≈ 1.78.
        if (h > w) {
            newW = w
            newH = h
        } else {
            newW = h
            newH = w
        }
        val ratio = newH.toDouble() / newW.toDouble()

        if (sizes == null) return null
        // Snaps to 4:3 only when the ratio is within 0.1 of 1.33, so 1.78 targets 16:9.
        val newRatio: Double = if (abs(ratio - 4.0 / 3.0) < 0.1) {
            4.0 / 3.0
        } else {
            16.0 / 9.0
        }

        var optimalSize: Camera.Size? = null
        var minDiff = java.lang.Double.MAX_VALUE
        for (size in sizes) {
            val ratio1 = size.width.toDouble() / size.height.toDouble()
            if (abs(ratio1 - newRatio) > 0.1)
            // ratio differs from the target aspect ratio
            {
                continue
            }

            if (abs(size.height - h) < minDiff) {
                // The fit check uses the raw w and h, not the reordered sides; among the sizes
                // that fit, the widest one seen is kept.
                if (size.width <= w && size.height <= h) {
                    if (optimalSize != null && optimalSize.width >= size.width) continue

                    optimalSize = size
                }
            }
        }
        // When nothing matches, falls back to the size whose height is closest to h, with no ratio
        // test.
        return optimalSize ?: getOptimalSize(sizes, h)
    }

    fun getOptimalPictureSize(sizes: List<Camera.Size>?, w: Int, h: Int): Camera.Size? {
        // Unlike the preview path, the sides are not reordered. For example w=1920, h=1080 targets
        // 1.78, so a 4000x3000 size (1.33) falls outside the 0.2 tolerance.
        val ratio = w.toDouble() / h.toDouble()
        if (sizes == null) return null
        var optimalSize: Camera.Size? = null
        var minDiff = java.lang.Double.MAX_VALUE
        for (size in sizes) {
            val calculateRatio = size.width.toDouble() / size.height.toDouble()

            if (abs(calculateRatio - ratio) > 0.2) continue

            if (1080 > size.height) continue

            if (abs(size.height - h) < minDiff) {
                optimalSize = size
                minDiff = abs(size.height - h).toDouble()
            }
        }

        // The second pass drops the ratio test; if no size is at least 1080 high, the result stays
        // null.
        if (optimalSize == null) {
            minDiff = java.lang.Double.MAX_VALUE
            for (size in sizes) {
                if (1080 > size.height) continue

                if (abs(size.height - h) < minDiff) {
                    optimalSize = size
                    minDiff = abs(size.height - h).toDouble()
                }
            }
        }

        return optimalSize
    }

    private fun getOptimalSize(sizes: List<Camera.Size>, h: Int): Camera.Size {
        var minDiff = java.lang.Double.MAX_VALUE
        var optimalSize: Camera.Size? = null


        for (size in sizes) {
            if (abs(size.height - h) < minDiff) {
                optimalSize = size
                minDiff = abs(size.height - h).toDouble()
            }
        }
        // Reached only when sizes is empty, and then sizes[0] throws IndexOutOfBoundsException.
        if (optimalSize == null) {
            optimalSize = sizes[0]
        }
        return optimalSize
    }

    /**
     * Worked example: width 100, height 50 gives yStride 112 and ySize 5600, then uvStride 64 and
     * uvSize 1600, so the total is 5600 + 2*1600 = 8800.
     */
    fun getYuvBuffer(width: Int, height: Int): Int {
        // stride = ALIGN(width, 16)
        val yStride = Math.ceil(width / 16.0).toInt() * 16
        // y_size = stride * height
        val ySize = yStride * height
        // c_stride = ALIGN(stride/2, 16)
        val uvStride = Math.ceil(width / 32.0).toInt() * 16
        // c_size = c_stride * height/2
        val uvSize = uvStride * height / 2
        // size = y_size + c_size * 2
        return ySize + uvSize * 2
    }

    /**
     * 通过反射读取相机的 mHasPermission 标记, 读取失败时视为权限已打开
     */
    fun isCameraPermissionOpen(camera: Camera): Boolean {
        try {
            val field = camera.javaClass.getDeclaredField("mHasPermission")
            field.isAccessible = true
            return field.get(camera) as Boolean
        } catch (e: Exception) {
        }

        return true
    }
}
