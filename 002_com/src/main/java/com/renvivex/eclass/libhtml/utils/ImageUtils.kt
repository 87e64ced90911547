package com.renvivex.eclass.libhtml.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable

object ImageUtils {
    /** Draws the drawable at its own size (1×1 at least) into a new bitmap. */
    fun toBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(Math.max(1, drawable.intrinsicWidth), Math.max(1, drawable.intrinsicHeight), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
