/*
 * Sizes image files to fit inside given bounds by decoding only their dimensions, with
 * inJustDecodeBounds, so no pixels are loaded. getScaledSize returns the fitted width and height.
 * calculateScale returns the divisor and swaps the bounds for rotations that are not a multiple of
 * 180.
 */
package com.renvivex.eclass.studentzone.exercise.ui.activity

import android.graphics.BitmapFactory

class BoardBitmapUtil {

    companion object {
        /**
         * Example: a 4000x3000 image with bounds 2000x2000 gives width scale 2 and height scale
         * 1.5. The larger value, 2, is used, so the result is [2000, 1500] and fits both bounds. A
         * scale below 1 enlarges: 1000x500 gives 0.5, so the result is [2000, 1000].
         */
        fun getScaledSize(path: String, maxWidth: Int, maxHeight: Int): IntArray {
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inJustDecodeBounds = true
            // Decode
            BitmapFactory.decodeFile(path, bitmapOptions)

            // Scale down
            val widthScale = bitmapOptions.outWidth / maxWidth.toFloat()
            val heightScale = bitmapOptions.outHeight / maxHeight.toFloat()
            val destScale: Float = if (widthScale > heightScale) widthScale else heightScale

            val scaledSize = intArrayOf(
                (bitmapOptions.outWidth / destScale).toInt(), (bitmapOptions.outHeight / destScale).toInt()
            )

            // Restore
            bitmapOptions.inJustDecodeBounds = false

            return scaledSize
        }

        fun calculateScale(
            path: String, maxWidth: Int, maxHeight: Int, rotation: Int = 0
        ): Float {
            // Rotations of 0 or 180 compare width with maxWidth. Other rotations swap the bounds:
            // for 90, a 4000x3000 image with bounds 2000x1000 gives 4000/1000 = 4 and 3000/2000 =
            // 1.5, so the method returns 4.
            val isVertical = rotation % 180 == 0
            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inJustDecodeBounds = true

            // Decode
            BitmapFactory.decodeFile(path, bitmapOptions)

            // Scale down
            val widthScale = bitmapOptions.outWidth / (if (isVertical) maxWidth else maxHeight).toFloat()
            val heightScale = bitmapOptions.outHeight / (if (isVertical) maxHeight else maxWidth).toFloat()
            val destScale: Float = if (widthScale > heightScale) widthScale else heightScale

            // Restore
            bitmapOptions.inJustDecodeBounds = false

            return destScale
        }
    }
}
