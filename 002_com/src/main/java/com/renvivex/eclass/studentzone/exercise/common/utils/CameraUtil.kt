/*
 * Picks a camera size from a supported list for a target width and height. findOptimalSize prefers
 * the widest size with a 4:3 or 16:9 aspect that fits inside the target, and falls back to the
 * size with the nearest height. findFullHdSize picks the size nearest in height among those at
 * least 1080 high, first among similar aspects and then among any aspect.
 */
package com.renvivex.eclass.studentzone.exercise.common.utils

import android.hardware.Camera

object CameraUtil {

    fun findOptimalSize(list: List<Camera.Size>?, width: Int, height: Int): Camera.Size? {
        // fh 取较短边，fv 取较长边
        val fh = if (height > width) width else height
        val fv = if (height > width) height else width
        val ratio = fv.toDouble() / fh

        if (list == null) return null
        var optimalRatio = 4.toDouble() / 3

        // The target's long-to-short ratio chooses the aspect. A ratio within 0.1 of 4:3 keeps
        // 4:3, and any other ratio uses 16:9. For example, 1920x1080 gives 1.778, which is 0.444
        // away from 1.333, so 16:9 is used.
        if (!(Math.abs(ratio - 4.toDouble() / 3) < 0.1)) {
            optimalRatio = 16.toDouble() / 9
        }

        // 找出比例相符且宽度最大的尺寸
        var result: Camera.Size? = null
        for (size in list) {
            if (Math.abs(size.width.toDouble() / size.height - optimalRatio) > 0.1) continue
            if (Math.abs(size.height - height) < Double.MAX_VALUE) {
                if (size.width > width || size.height > height) continue // 不能超过给定尺寸
                // For a 1920x1080 target, 1280x720 matches 16:9 and fits, then 1920x1080 replaces
                // it because it is wider. When widths are equal, the first size seen is kept.
                if (result != null && result.width >= size.width) continue
                result = size
            }
        }

        if (result != null) return result

        result = findClosestHeightSize(list, height)

        return result
    }

    fun findFullHdSize(list: List<Camera.Size>?, width: Int, height: Int): Camera.Size? {
        val ratio = width.toDouble() / height
        if (list == null) return null

        // 大于 1080 的最接近的尺寸
        var result: Camera.Size? = null
        var minDiff1 = Double.MAX_VALUE
        var minDiff2 = Double.MAX_VALUE
        // 避免变形过大
        for (size in list) {
            val ratio2 = size.width.toDouble() / size.height
            // For a 1920x1080 target (ratio 1.778), a 1440x1080 size (ratio 1.333) is skipped
            // here. Sizes shorter than 1080 are skipped in both passes.
            if (Math.abs(ratio2 - ratio) > 0.2) continue
            if (1080 > size.height) continue
            if (Math.abs(size.height - height) < minDiff2) {
                minDiff2 = Math.abs(size.height - height).toDouble()
                result = size
            }
        }

        // 大于 1080 的最接近的尺寸，不限比例
        if (result == null) {
            for (size in list) {
                if (1080 > size.height) continue
                if (Math.abs(size.height - height) < minDiff1) {
                    minDiff1 = Math.abs(size.height - height).toDouble()
                    result = size
                }
            }
        }
        return result
    }

    private fun findClosestHeightSize(list: List<Camera.Size>, height: Int): Camera.Size {
        var closestHeightSize: Camera.Size? = null
        var minDiff = Double.MAX_VALUE
        for (size in list) {
            if (Math.abs(size.height - height) < minDiff) {
                minDiff = Math.abs(size.height - height).toDouble()
                closestHeightSize = size
            }
        }

        if (closestHeightSize == null) {
            closestHeightSize = list[0]
        }
        return closestHeightSize
    }

    fun hasPermission(camera: Camera): Boolean {
        return try {
            val field = camera.javaClass.getDeclaredField("mHasPermission")
            field.isAccessible = true
            field.get(camera) as Boolean
        } catch (e: Exception) {
            // Any exception while reading the private mHasPermission field yields true, including
            // when the field is absent or its value is not a Boolean.
            true
        }
    }

}
