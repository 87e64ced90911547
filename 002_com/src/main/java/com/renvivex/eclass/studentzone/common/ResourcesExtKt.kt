/*
 * Resources extensions that forward to ResourcesCompat with a null theme, so colors, color state
 * lists and drawables resolve without theme attributes.
 */
package com.renvivex.eclass.studentzone.common

import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.res.ResourcesCompat

fun Resources.getColorCompat(@ColorRes id: Int): Int = ResourcesCompat.getColor(this, id, null)

/**
 * The nullable return types follow what ResourcesCompat declares.
 */
fun Resources.getColorStateListCompat(@ColorRes id: Int): ColorStateList? =
        ResourcesCompat.getColorStateList(this, id, null)

fun Resources.getDrawableCompat(@DrawableRes id: Int): Drawable? =
        ResourcesCompat.getDrawable(this, id, null)
