package com.lantara.xizhi_common.utils

import com.blankj.utilcode.util.Utils

object DensityUtil {
    /** dp in pixels on this screen, rounded. */
    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Utils.getApp().resources.displayMetrics.density + 0.5f).toInt()
}
