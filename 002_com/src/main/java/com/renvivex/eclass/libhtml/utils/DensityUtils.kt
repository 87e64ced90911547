/*
 * Converts dp to whole pixels by scaling with display density, adding 0.5 and truncating, so 3 dp
 * at density 1.5 gives 5.
 */
package com.renvivex.eclass.libhtml.utils

import android.content.Context

object DensityUtils {
    private var roundingOffset = 0.5F

    // dp -> px
    fun dpToPx(pContext: Context, dp: Float) =
        (dp * pContext.resources.displayMetrics.density + roundingOffset).toInt()
}
