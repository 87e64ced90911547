/*
 * Sets text size from a dimension resource in pixels, because getDimension already returns
 * density-scaled pixels.
 */
package com.renvivex.eclass.studentzone.common.kotlin.extension

import android.support.annotation.DimenRes
import android.util.TypedValue
import android.widget.TextView

fun TextView.setTextSizeDimen(@DimenRes dimen: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(dimen))
}
