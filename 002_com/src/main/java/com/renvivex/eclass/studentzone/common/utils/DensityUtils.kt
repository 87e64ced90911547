/*
 * Converts dp and sp sizes to pixels using the display metrics of the given context.
 */
package com.renvivex.eclass.studentzone.common.utils

import android.content.Context

/**
 *
 * dp、sp转换为px的工具类
 */
object DensityUtils {

    private var roundingOffset: Float = 0.5f

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dp2px(pContext: Context, dp: Float): Int {
        val scale = pContext.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28.
        return (dp * scale + roundingOffset).toInt()
    }

    /**
     * dp转px,float格式
     */
    fun dp2pxFloat(pContext: Context, dp: Float): Float {
        val scale = pContext.resources.displayMetrics.density
        // Not truncated, so the result stays 0.5 above the exact product.
        return dp * scale + roundingOffset
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    fun sp2px(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }
}
